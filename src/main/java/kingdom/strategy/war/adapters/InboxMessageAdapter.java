/*
 * Binds conversation summaries into inbox rows that show the subject, the other user's name with a
 * relative time, and a read or unread icon. Unread rows (read == 0) use black text and the unread
 * icon, and all other values of read use the default and gray colours. CON_ID and
 * IS_SYSTEM_MESSAGE are public key strings, and ACTIVITY_RESULT_FOR_DELETE_CONVERSATION is a
 * public request code, exposed for other classes.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.NewsDto.ConversationDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class InboxMessageAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<ConversationDto> recs;
    /**
     * Reassigned on each getView call to the views of the row being bound.
     */
    private WkTextView messageTitle;
    private WkTextView messageDate;
    private ImageView messageImage;
    public static final String CON_ID = "id";
    public static final String IS_SYSTEM_MESSAGE = "is_sys_message";
    public static final int ACTIVITY_RESULT_FOR_DELETE_CONVERSATION = 50;

    public InboxMessageAdapter(BaseActivity activity, int textViewResourceId, List<ConversationDto> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.recs = objects;
    }

    @Override
    public int getCount() {
        return recs.size();
    }

    @Override
    public ConversationDto getItem(int index) {
        return recs.get(index);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.inboxmessage_row, parent, false);
        }

        messageTitle = (WkTextView) v.findViewById(R.id.wktv_message_title);
        messageDate = (WkTextView) v.findViewById(R.id.wktv_message_date);
        messageImage = (ImageView) v.findViewById(R.id.wkiv_message_image);

        ConversationDto conversationDto = getItem(position);
        // The age of the last reply is measured from the stored last time, not the device clock.
        String time = TextConvertUtil.getSinceDateFromNow(activity, PreferenceUtil.getLastTime(activity), conversationDto.reply_date);
        // HTML entities in the subject are decoded, e.g. "&amp;" becomes "&"; a null subject stays
        // null.
        String subject = StringEscapeUtils.unescapeHtml4(conversationDto.subject);
        // A null or empty subject falls back to the label.no_subject text from the language
        // database, with the bundled string resource passed as the default.
        if (subject == null || subject.length() == 0)
            messageTitle.setText(LanguageUtil.getValue(activity.database.db, "label.no_subject", activity.getString(R.string.no_subject)));
        else
            messageTitle.setText(subject);
        messageDate.setText(conversationDto.with_user_name + ", " + time);
        // Both branches set the icon and both text colours, so a recycled row never keeps the read
        // state of its previous conversation.
        if (conversationDto.read == 0) {
            messageImage.setImageResource(R.drawable.messages_unread);
            messageTitle.setTextColor(activity.getResources().getColor(R.color.black));
            messageDate.setTextColor(activity.getResources().getColor(R.color.black));
        } else {
            messageImage.setImageResource(R.drawable.messages_read);
            messageTitle.setTextColor(activity.getResources().getColor(R.color.default_text_color));
            messageDate.setTextColor(activity.getResources().getColor(R.color.gray_1));
        }
        return v;
    }
}
