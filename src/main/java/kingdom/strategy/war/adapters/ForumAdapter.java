/*
 * Lists forum titles, each row showing a name, age, writer and scroll icon, and lets the user open
 * or delete a title. Tapping a row starts ForumTitleShowActivity with the title id under TITLE_ID.
 * The delete icon is shown to authorized users and to the title's writer; it stores the id in
 * deleteTitleId and opens a confirmation dialog. The dialog's shared listener sends the delete
 * request on yes or clears the id on no. Writer names come from a separate list matched by title
 * id.
 */
package kingdom.strategy.war.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ForumActivity;
import kingdom.strategy.war.activities.ForumTitleShowActivity;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.dtos.ForumDto;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForumAdapter extends BaseAdapter {

	/**
	 * Intent extra key under which the opened title's id is passed.
	 */
	public static final String TITLE_ID = "title_id";

	private List<ForumDto.ForumTitleDto> recs;
	private List<ForumDto.ForumTitleUser> title_usernames;
	private BaseActivity activity;
	private WkTextView forum_title;
	private WkTextView forum_date;
	private WkTextView forum_writer;
	private ImageView active;
	private ImageView delbutton;
	private String date_now;
	private boolean authorized;
	/**
	 * Holds the title awaiting confirmation between the delete tap and the dialog answer.
	 */
	private String deleteTitleId = "";
	private DialogInterface.OnClickListener dialogClickListenerDelete = null;
	private String logged_user_id;


	public ForumAdapter(BaseActivity activity, int row, List<ForumDto.ForumTitleDto> recs,
			String date_now, boolean authorized, String logged_user_id,
			List<ForumDto.ForumTitleUser> title_usernames) {
		super(activity, row, recs);
		this.activity = activity;
		this.recs = recs;
		this.date_now = date_now;
		this.authorized = authorized;
		this.logged_user_id = logged_user_id;
		this.title_usernames = title_usernames;

		// A single listener serves every row's dialog, which is why the pending id is kept in a
		// field rather than captured per row.
		dialogClickListenerDelete = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteTitle(deleteTitleId);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					deleteTitleId = "";
					break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		// recs must be non-null here.
		return recs.size();
	}

	@Override
	public ForumDto.ForumTitleDto getItem(int position) {
		return recs.get(position);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		View v = row;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.forum_row, parent, false);
		}

		final ForumDto.ForumTitleDto rec = getItem(position);
		final String id = rec.id;
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row without an id closes the activity instead of opening a title.
				if( id != null ){
					Intent i = new Intent(activity, ForumTitleShowActivity.class);
					i.putExtra(TITLE_ID, id);
					activity.startActivity(i);
				} else {
					activity.finish();
				}
				
			}
		});

		forum_title = (WkTextView) v.findViewById(R.id.textView1);
		forum_date = (WkTextView) v.findViewById(R.id.textView2);
		forum_writer = (WkTextView) v.findViewById(R.id.textView3);
		active = (ImageView) v.findViewById(R.id.imageView1);

		// A non-empty title_id gives the inactive scroll with gray date and writer. Otherwise the
		// row is drawn as active in black.
		if (rec.title_id != null && !rec.title_id.equals("")) {
			active.setImageResource(R.drawable.scroll_inactive);
			forum_title.setTextColor(activity.getResources().getColor(
					R.color.default_text_color));
			forum_date.setTextColor(activity.getResources().getColor(
					R.color.gray_1));
			forum_writer.setTextColor(activity.getResources().getColor(
					R.color.gray_1));
		} else {
			active.setImageResource(R.drawable.scroll_active);
			forum_title.setTextColor(activity.getResources().getColor(
					R.color.black));
			forum_date.setTextColor(activity.getResources().getColor(
					R.color.black));
			forum_writer.setTextColor(activity.getResources().getColor(
					R.color.black));
		}

		delbutton = (ImageView) v.findViewById(R.id.imageView2);
		// logged_user_id must be non-null, since equals is called on it.
		if (authorized || logged_user_id.equals(rec.from_id)) {
			delbutton.setVisibility(View.VISIBLE);
			delbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( id != null ){
						deleteTitleId = id;
	
						// Dialog texts are looked up through LanguageUtil by key, with the app's
						// string resource passed alongside.
						new AlertDialog.Builder(activity)
								.setMessage(
										LanguageUtil
												.getValue(
														activity.database.db,
														"info.are_you_sure",
														activity.getString(R.string.are_you_sure)))
								.setPositiveButton(
										LanguageUtil.getValue(
												activity.database.db,
												"label.ok",
												activity.getString(R.string.yes)),
										dialogClickListenerDelete)
								.setNegativeButton(
										LanguageUtil.getValue(
												activity.database.db,
												"label.cancel",
												activity.getString(R.string.no)),
										dialogClickListenerDelete)
								.setTitle(
										LanguageUtil.getValue(
												activity.database.db,
												"label.delete",
												activity.getString(R.string.delete)))
								.show();
					} else {
						activity.finish();
					}
					
				}
			});
		} else {
			delbutton.setVisibility(View.GONE);
		}

		forum_title.setText(rec.name);
		forum_date.setText(TextConvertUtil.getSinceDateFromNow(activity, date_now, rec.date));
		forum_writer.setText(findForumTitleUsernameByForumId(rec.id));
		return v;
	}

	private void deleteTitle(String title_id) {
		
		// A null id sends nothing.
		if (title_id == null) {
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The request sends confirm_box=1 to forum/delete_title/<id>. Its response goes to the
		// activity's listener, so the activity must be a ForumActivity or the cast fails.
		params.add(new BasicNameValuePair("confirm_box", "1"));
		
		String api_url = "forum/delete_title/" + title_id;
		activity.startVolleyRequest(Request.Method.GET, params, api_url,
				((ForumActivity) activity).listener);
	}

	private String findForumTitleUsernameByForumId(String id) {

		// A linear search that returns the username of the first entry whose id matches. It
		// returns null when nothing matches or the list is null or empty.
		if (title_usernames != null && title_usernames.size() != 0) {
			for (int i = 0; i < title_usernames.size(); i++) {
				if (title_usernames.get(i).id.equals(id))
					return title_usernames.get(i).username;
			}
		}
		return null;
	}
}
