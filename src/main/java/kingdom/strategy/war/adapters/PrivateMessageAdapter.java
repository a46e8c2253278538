/*
 * Renders each private message as a chat bubble row, using the logged-in user id and a width cap
 * that the constructor reads once. getView inflates a row only when no recycled view is passed in,
 * then looks up the row's views and binds them every time. Messages from other users sit on the
 * left in a brown bubble, or in a purple one with clickable web links when isFromWK is set. The
 * user's own messages sit on the right in blue.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.PrivateMessageDto.Message;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

public class PrivateMessageAdapter extends BaseAdapter {
	public List<Message> recs;

	private BaseActivity activity;

	private TextView body;
	private WkTextView date;

	private LinearLayout rootviewLayout, wrapperLayout;

	/**
	 * Set once in the constructor to 60% of the screen width, so a screen 1080 pixels wide gives
	 * (int)(1080 * 0.6) = 648.
	 */
	private int messageMaxWidth = 0;

	private boolean isFromWK = false;
	
	private String loggedUserId = null;

	public PrivateMessageAdapter(BaseActivity context, int resource,
			List<Message> recs, boolean isFromWK, boolean isFromAlliance) {
		super(context, resource, recs);

		this.activity = context;
		this.recs = recs;
		this.isFromWK = isFromWK;
		
		// Read only once; if it is null, every message keeps the blue default and its gravity is
		// whatever the recycled row last had.
		loggedUserId = PreferenceUtil.getUserId(this.activity);
		
		messageMaxWidth = (int) (ScreenUtil.getScreenSize(this.activity).x * 0.6);
	}

	@Override
	public int getCount() {
		return this.recs.size();
	}

	@Override
	public Message getItem(int arg0) {
		return recs.get(arg0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Message rec = getItem(arg0);
		View v = arg1;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.privatemessage_row_2, arg2, false);
		}

		body = (TextView) v.findViewById(R.id.textView5);
		body.setMaxWidth(messageMaxWidth);

		date = (WkTextView)v.findViewById(R.id.textView6);

		rootviewLayout = (LinearLayout) v.findViewById(R.id.RootView);
		wrapperLayout = (LinearLayout) v.findViewById(R.id.layout1);
		
		int resID = R.drawable.message_bubble_blue;

		// Both branches set the gravity, so a recycled row does not keep the side of the message
		// it showed before.
		if (loggedUserId != null) {
			if (!rec.user_id.equals(loggedUserId)){
				resID = R.drawable.message_bubble_brown;
				rootviewLayout.setGravity(Gravity.LEFT);
				if (isFromWK) {
					Linkify.addLinks(body, Linkify.WEB_URLS);
					resID = R.drawable.message_bubble_purple;
				}
			} else {
				rootviewLayout.setGravity(Gravity.RIGHT);
			}
		}
		
		wrapperLayout.setBackgroundResource(resID);

		body.setText(TextConvertUtil.decodeUtf8(rec.body));
		// Concatenating with an empty string turns the date into text whatever its type, and a
		// null date shows as "null".
		date.setText(rec.date + "");

		return v;
	}

}
