package kingdom.strategy.war.utils;

import android.content.Context;
import android.view.View;

import kingdom.strategy.war.customViews.WkBadgeView;

// The number badges of the panel's buttons and of the tabs: a count of 0 shows no badge.
public class NumberBadgeUtil {

    public static WkBadgeView addBadgeToView(Context context, View target) {
        return new WkBadgeView(context, target);
    }

    public static void setBadgeNumber(WkBadgeView badge, String number) {
        if ("0".equals(number)) {
            hideBadgeNumber(badge);
        } else if (badge != null) {
            badge.show(number);
        }
    }

    public static void hideBadgeNumber(WkBadgeView badge) {
        if (badge != null) {
            badge.hide();
        }
    }
}
