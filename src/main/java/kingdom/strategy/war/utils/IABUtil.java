package kingdom.strategy.war.utils;

import android.content.Context;

// Purchases consumed in the store but not yet confirmed by the game server, kept in
// PreferenceUtil's purchase queue as "orderId-wkiap-signature-wkiap-data" until the server confirms them.
public class IABUtil {
    private static final String SEPARATOR = "-wkiap-";

    public static void addConsumedPurchaseInfo(Context context, String orderId, String signature, String data) {
        PreferenceUtil.addPurchaseInfo(context, orderId + SEPARATOR + signature + SEPARATOR + data);
    }

    public static String getConsumedPurchaseInfo(Context context) {
        return PreferenceUtil.getPurchaseInfo(context);
    }

    public static boolean isAnyConsumedPurchaseExist(Context context) {
        return PreferenceUtil.isPurchaseInfoExist(context);
    }

    public static void removeConsumedPurchaseInfo(Context context, String orderId) {
        String purchaseInfo = PreferenceUtil.getPurchaseInfo(context);
        if (purchaseInfo != null && purchaseInfo.startsWith(orderId + SEPARATOR)) {
            PreferenceUtil.deletePurchaseInfo(context);
        }
    }
}
