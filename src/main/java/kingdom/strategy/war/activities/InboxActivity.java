/*
 * Shows the inbox with notifications and messages tabs, a header button that opens the blocked
 * users list, and unread count badges. refreshPage fetches msg/page. The first reply creates both
 * tabs, and later replies broadcast the REFRESH action so the existing tabs can reload. Each reply
 * stores its date_time as the last time and updates both badges. onResponseOK repeats this
 * handling for replies delivered through the service path, matched by URL.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.NewsDto;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.PreferenceUtil;

import org.json.JSONObject;

public class InboxActivity extends BaseTabActivity
{
    /**
     * Used as the action of the refresh broadcast sent on every reply after the first.
     */
    public static final String PERMISSION = "kingdom.strategy.war.activities.intent.action.REFRESH";
    /**
     * Keeps a second reply from adding the tabs again; later replies broadcast instead.
     */
    private boolean isTabsCreated = false;
    public NewsDto newsDto;
    private VolleyResponseListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        className = getClass().getName();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.inbox);

        new WkImageView(this);

        WkImageView imageView1 = new WkImageView(this);
        imageView1.setImageResource(R.drawable.navbarbutton_user);
        imageView1.setContentDescription(LanguageUtil.getValue(database.db, "label.blocked_users", getString(R.string.blocked_users)));
        imageView1.wkWidth = "7h";
        imageView1.wkHeight = "7h";
        imageView1.wkMarginRight = "1h";

        imageView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(InboxActivity.this, BlockedUsersActivity.class);
                startActivity(intent);
            }
        });

        addHeader(LanguageUtil.getValue(database.db, "label.inbox", getString(R.string.inbox)), imageView1);

        listener = new VolleyResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                super.onResponse(response);

                newsDto = JsonUtil.getObject(NewsDto.class, response.toString());
                // Saves the reply's date_time through PreferenceUtil as the last time.
                PreferenceUtil.setLastTime(InboxActivity.this, newsDto.date_time);
                if(!isTabsCreated)
                {
                    addTab(InboxNotificationsTabActivity.class, "notifications", LanguageUtil.getValue(database.db, "label.notifications", getString(R.string.notifications)), R.id.guide1);
                    addTab(InboxMessagesTabActivity.class, "messages", LanguageUtil.getValue(database.db, "label.messages", getString(R.string.messages)), R.id.guide2);
                    isTabsCreated = true;
                }
                else
                {
                    Intent intent = new Intent(PERMISSION);
                    getApplicationContext().sendBroadcast(intent);
                }

                // Badge 0 is the notifications tab and badge 1 the messages tab, matching the
                // order the tabs were added; counts are passed as strings.
                setNumberBadget("" + newsDto.getNotificationsCount(), 0);
                setNumberBadget("" + newsDto.getMessagesCount(), 1);
            }
        };

        refreshPage();
    }

    public void refreshPage()
    {
        // Sends a GET with no body; the reply goes to listener, so refreshPage must not run before
        // onCreate assigns it.
        startVolleyRequest(Request.Method.GET, null, "msg/page", listener);
    }

    @Override
    protected void onResponseOK(Object object, WkService service)
    {
        // startsWith also matches msg/page URLs that carry a suffix.
        if(service.url.startsWith("msg/page"))
        {
            newsDto = (NewsDto) object;
            PreferenceUtil.setLastTime(InboxActivity.this, newsDto.date_time);
            if(!isTabsCreated)
            {
                addTab(InboxNotificationsTabActivity.class, "notifications", LanguageUtil.getValue(database.db, "label.notifications", getString(R.string.notifications)), R.id.guide1);
                addTab(InboxMessagesTabActivity.class, "messages", LanguageUtil.getValue(database.db, "label.messages", getString(R.string.messages)), R.id.guide2);
                isTabsCreated = true;
            }
            else
            {
                Intent intent = new Intent(PERMISSION);
                getApplicationContext().sendBroadcast(intent);
            }

            setNumberBadget("" + newsDto.getNotificationsCount(), 0);
            setNumberBadget("" + newsDto.getMessagesCount(), 1);
        }
    }

    @Override
    protected void onResponseError()
    {

    }

    @Override
    protected void timerClick()
    {

    }
}
