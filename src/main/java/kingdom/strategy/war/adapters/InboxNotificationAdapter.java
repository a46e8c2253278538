/*
 * Binds notifications into inbox rows showing their text and a time relative to the stored last
 * time. getCount treats a null list as empty, so the list shows no rows instead of failing.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.NewsDto.NotificationDto;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class InboxNotificationAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<NotificationDto> recs;

    public InboxNotificationAdapter(BaseActivity activity, int textViewResourceId, List<NotificationDto> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.recs = objects;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getItem is never asked for a row.
        if (recs == null) {
            return 0;
        } else {
            return recs.size();
        }
    }

    @Override
    public NotificationDto getItem(int index) {
        return recs.get(index);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.inboxnotification_row, parent, false);
        }
        // Views are looked up as locals on each call rather than kept in fields.
        WkTextView messageTitle = (WkTextView) v.findViewById(R.id.wktv_message_title);
        WkTextView messageDate = (WkTextView) v.findViewById(R.id.wktv_message_date);
        NotificationDto notificationDto = getItem(position);

        // Relative time uses the same stored reference as the conversation rows, so both inbox
        // lists agree on "now".
        String time = TextConvertUtil.getSinceDateFromNow(activity, PreferenceUtil.getLastTime(activity), notificationDto.date);
        messageTitle.setText(notificationDto.text);
        messageDate.setText(time);
        return v;
    }
}
