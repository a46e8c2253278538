/*
 * Renders a forum thread as chat-style bubbles, where each row's alignment, top padding, username
 * header and bubble background depend on whether the logged-in user wrote it and whether the
 * previous row had the same writer. Rows by the alliance leader or a listed moderator get a badge.
 * Rows the viewer may delete get a delete control that sends a request through the hosting
 * activity. The view fields are reassigned on every getView call, so they only point at the row
 * currently being bound. The activity must be a ForumTitleShowActivity, because name colours and
 * the delete listener are read from it by cast.
 */
package kingdom.strategy.war.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;
import kingdom.strategy.war.activities.ForumTitleShowActivity;
import kingdom.strategy.war.activities.ViewKingdomActivity;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.dtos.ForumTitleShowDto;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.message.BasicNameValuePair;

public class ForumEntryAdapter extends BaseAdapter {
    private BaseActivity activity;
    private List<ForumTitleShowDto.ForumEntryDto> recs;
    private TextView username, body, date;
    private LinearLayout rootviewLayout, wrapperLayout, usernameLayout;
    /**
     * Reference time supplied by the caller; each row's date is shown relative to it.
     */
    private String date_now;
    /**
     * When true the viewer may delete any entry; otherwise only entries whose user_id matches the
     * logged-in id.
     */
    private boolean authorized;
    private String logged_user_id;
    private String leaderId;
    private List<String> moderators;
    /**
     * Bubble text is capped at 60% of the screen width, e.g. 0.6 * 720 = 432 px on a 720 px wide
     * screen.
     */
    private int messageMaxWidth = 0;
    /**
     * Used to scale row top padding with screen height.
     */
    private Point screenSize;
    private Typeface face;
    /**
     * Compared against each row's user_id to pick alignment; while null, every row renders as
     * another writer's message.
     */
    private String loggedUserId = null;

    public ForumEntryAdapter(BaseActivity activity, int textViewResourceId, List<ForumTitleShowDto.ForumEntryDto> objects, String date_now, boolean authorized, String logged_user_id, String leaderId, List<String> moderators) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.recs = objects;
        this.date_now = date_now;
        this.authorized = authorized;
        this.logged_user_id = PreferenceUtil.getUserId(activity);
        this.leaderId = leaderId;
        this.moderators = moderators;
        loggedUserId = PreferenceUtil.getUserId(this.activity);
        messageMaxWidth = (int) (0.6 * ScreenUtil.getScreenSize(this.activity).x);
        screenSize = ScreenUtil.getScreenSize(this.activity);
        // Loaded once per adapter and applied to every username view, instead of reloading the
        // asset for each row.
        face = Typeface.createFromAsset(this.activity.getAssets(),
                "fonts/ccyoublockhead.ttf");
    }

    @Override
    public int getCount() {
        return recs.size();
    }

    @Override
    public ForumTitleShowDto.ForumEntryDto getItem(int index) {
        return recs.get(index);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row keeps whatever its previous item set, so every property below is set on
        // each branch rather than only when it differs from the layout default.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.forumentry_row2, parent, false);
        }

        final ForumTitleShowDto.ForumEntryDto currentRowDto = getItem(position);
        ForumTitleShowDto.ForumEntryDto earlierRowDto = null;

        // The first row has no predecessor, so earlierRowDto stays null and sameWriter reports
        // false, giving it the full header spacing.
        if (position > 0)
            earlierRowDto = getItem(position - 1);

        username = (TextView) v.findViewById(R.id.textView1); //USERNAME
        username.setTypeface(face);
        body = (TextView) v.findViewById(R.id.textView2);
        body.setMaxWidth(messageMaxWidth);
        date = (TextView) v.findViewById(R.id.textView3);//TIME

        rootviewLayout = (LinearLayout) v.findViewById(R.id.RootView);
        wrapperLayout = (LinearLayout) v.findViewById(R.id.layout1);
        usernameLayout = (LinearLayout) v.findViewById(R.id.tll1);
        final boolean sameWriterAsEarlier = (sameWriter(currentRowDto,
                earlierRowDto));
        // Both values are chosen in the branches below and applied together once the badge and
        // delete controls are set up.
        int visibility = View.VISIBLE;
        int resource = 0;
        username.setText(currentRowDto.username);
        if (loggedUserId != null && currentRowDto.user_id.equals(loggedUserId)) {
            rootviewLayout.setGravity(Gravity.RIGHT);
            // Consecutive entries by one writer sit closer: height/240 instead of height/80, e.g.
            // 5 px versus 15 px on a 1200 px tall screen.
            if (sameWriterAsEarlier) {
                rootviewLayout.setPadding(0, screenSize.y / 240, 0, 0);
            } else {
                rootviewLayout.setPadding(0, screenSize.y / 80, 0, 0);
            }
            // own messages never show the username header
            visibility = View.GONE;
            resource = R.drawable.forum_right_bubble;

        } else {
            // For other writers the username header is hidden only when the row continues a run by
            // the same writer.
            if (sameWriterAsEarlier) {
                rootviewLayout.setPadding(0, screenSize.y / 240, 0, 0);
                visibility = View.GONE;
            } else {
                rootviewLayout.setPadding(0, screenSize.y / 80, 0, 0);
            }

            rootviewLayout.setGravity(Gravity.LEFT);
            resource = R.drawable.forum_left_bubble;
        }

        //ALLIANCE LEADER CHECK
        if (currentRowDto.user_id.equals(leaderId)) {
            // The leader check runs first, so a leader who is also in moderators gets the leader
            // badge; the dark red set here is later overwritten by the colour from getNameColor.
            username.setTextColor(Color.argb(255, 128, 0, 0));
            WkImageView iv1 = (WkImageView) v.findViewById(R.id.imageView2);
            iv1.setImageDrawable(activity.getResources()
                    .getDrawable(R.drawable.alliance_leader));
            iv1.setVisibility(View.VISIBLE);

        } else if (checkModerators(currentRowDto.user_id)) {
            username.setTextColor(Color.argb(255, 128, 0, 0));
            WkImageView iv1 = (WkImageView) v.findViewById(R.id.imageView2);
            iv1.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.alliance_leaderassistant));
            iv1.setVisibility(View.VISIBLE);

        } else {
            // The badge must be hidden explicitly because a recycled row may still show one from
            // an earlier leader or moderator row.
            WkImageView iv1 = (WkImageView) v.findViewById(R.id.imageView2);
            iv1.setVisibility(View.GONE);

        }

        // The delete control used depends on the header: imageView3 when the username header is
        // hidden, imageView1 when it is shown.
        if (authorized || logged_user_id.equals(currentRowDto.user_id)) {
            if (visibility == View.GONE) {
                View view = v.findViewById(R.id.imageView3);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without an entry id there is nothing to delete, so the click closes the
                        // activity instead.
                        if (currentRowDto != null && currentRowDto.id != null) {
                            deleteEntry(currentRowDto.id);
                        } else {
                            activity.finish();
                        }

                    }
                });
                view.setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.imageView3).setVisibility(View.GONE);
                View view = v.findViewById(R.id.imageView1);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (currentRowDto != null && currentRowDto.id != null) {
                            deleteEntry(currentRowDto.id);
                        } else {
                            activity.finish();
                        }
                    }
                });
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Neither delete control is shown for entries the viewer may not delete.
            v.findViewById(R.id.imageView1).setVisibility(View.GONE);
            v.findViewById(R.id.imageView3).setVisibility(View.GONE);
        }

        // Color.parseColor throws IllegalArgumentException if the returned string is not a colour
        // it recognises.
        String color = ((ForumTitleShowActivity) this.activity).getNameColor(currentRowDto.user_id, currentRowDto.username);
        username.setTextColor(Color.parseColor(color));

        usernameLayout.setVisibility(visibility);
        wrapperLayout.setBackgroundResource(resource);

        // The kingdom name is handed to ViewKingdomActivity through preferences rather than an
        // intent extra, so it is written before startActivity.
        username.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (currentRowDto != null && currentRowDto.username != null) {
                    final Intent mapsIntent = new Intent(activity, ViewKingdomActivity.class);
                    PreferenceUtil.setMapKingdomName(activity, currentRowDto.username);
                    activity.startActivity(mapsIntent);
                } else {
                    activity.finish();
                }
            }
        });

        body.setText(currentRowDto.body);
        // The row date is formatted relative to date_now rather than the device clock.
        date.setText(TextConvertUtil.getSinceDateFromNow(activity, date_now, currentRowDto.date));
        return v;
    }

    /**
     * Sends GET forum/delete_entry/<id> with confirm_box=1; the response goes to
     * ForumTitleShowActivity's deleteEntryListener, not to this adapter.
     */
    private void deleteEntry(String entryId) {
        final List list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("confirm_box", "1"));
        activity.startVolleyRequest(Request.Method.GET, list, "forum/delete_entry/" + entryId, ((ForumTitleShowActivity) activity).deleteEntryListener);
    }

    /**
     * Linear scan of the moderator ids; a null list means no moderators, so the method returns
     * false.
     */
    private boolean checkModerators(String userId) {
        if (moderators == null)
            return false;
        else {
            for (int i = 0; i < moderators.size(); i++)
                if (moderators.get(i).equals(userId))
                    return true;
        }
        return false;
    }

    /**
     * Only the immediately preceding row is compared; a null earlier row is never the same writer,
     * and ne.user_id must be non-null.
     */
    private boolean sameWriter(ForumTitleShowDto.ForumEntryDto ne, ForumTitleShowDto.ForumEntryDto earlier) {
        if (earlier == null)
            return false;
        return ne.user_id.equals(earlier.user_id);
    }
}
