/*
 * A base class for the tab screens. onCreate opens a database that stays open until onDestroy, and
 * the connection-error text is read from it. onPostCreate paints backgroundRes behind the root
 * view. Subclasses call addHeader to put a navigation bar on top, and addTab once per tab. Each
 * addTab call also appends a badge, so badge indexes follow tab order. startVolleyRequest sends a
 * JSON request. Its answer goes to a VolleyResponseListener, which handles the fields any answer
 * may carry: a flash message, the end of the game, an expired session, the user id, the guide and
 * a ban.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkBadgeView;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.NumberBadgeUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.ServiceUtil;
import kingdom.strategy.war.utils.VolleySingleton;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// The twin of BaseActivity for the screens made of tabs: each tab is an activity of its own, which
// reaches this screen with getParent(). A tab can carry a number badge.
public abstract class BaseTabActivity extends TabActivity
{
    public String className = null;
    /**
     * Opened in onCreate and closed in onDestroy; the error listener of startVolleyRequest reads
     * its db for the translated error text.
     */
    public WkDatabase database = null;
    /**
     * 0 means no background; a subclass must set it before onPostCreate runs for the image to be
     * drawn.
     */
    public int backgroundRes = 0;
    /**
     * Stays null until the first addTab call.
     */
    public TabHost tabHost;
    /**
     * One badge per addTab call, in the same order, so index i is the badge of the i-th tab added.
     */
    public List<WkBadgeView> badges = new ArrayList<WkBadgeView>();
    /**
     * Built on the first addHeader call; later calls reuse it and only change its title.
     */
    protected RelativeLayout navigationBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        database = new WkDatabase(this);
        database.open();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // RootView is tried first, then TopRootView; a layout with neither gets no background, and
        // no error is raised.
        View root = findViewById(R.id.RootView);
        if (root == null)
        {
            root = findViewById(R.id.TopRootView);
        }
        if (backgroundRes != 0 && root != null)
        {
            // The bitmap is requested at the screen's width and height, not at the resource's own
            // size.
            Point screenSize = ScreenUtil.getScreenSize(this);
            root.setBackground(new BitmapDrawable(getResources(), BaseActivity.decodeSampledBitmapFromResource(getResources(), backgroundRes, screenSize.x, screenSize.y)));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Guards against a screen whose onCreate ended before the database was assigned.
        if (database != null)
        {
            database.close();
        }
        super.onDestroy();
    }

    protected void addHeader(String text)
    {
        addHeader(text, null);
    }

    /**
     * The customView is used only on the first call, when the bar is built; when the bar already
     * exists, only the title changes.
     */
    protected void addHeader(String title, WkImageView customView)
    {
        if (navigationBar == null)
        {
            navigationBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null, false);
            navigationBar.findViewById(R.id.headerback).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            View homeView = navigationBar.findViewById(R.id.headerhome);
            homeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // CLEAR_TOP lets a PanelActivity already in the task come to the front and
                    // drops the screens above it.
                    Intent myIntent = new Intent(BaseTabActivity.this, PanelActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            });
            if (customView != null)
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE. The custom view is centred vertically and placed just
                // left of the home button.
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule(RelativeLayout.LEFT_OF, homeView.getId());
                customView.setLayoutParams(lp);
                navigationBar.addView(customView);
                BaseActivity.addWord(navigationBar, customView);
            }
            ((ViewGroup) findViewById(R.id.TopViewL)).addView(navigationBar, 0);
        }
        ((WkTextView) navigationBar.findViewById(R.id.headerText)).setText(title);
    }

    /**
     * The id given is set on the tab's indicator layout, and the badge is attached to that layout.
     */
    protected void addTab(Class<?> activity, String tag, String label, int id)
    {
        tabHost = getTabHost();
        Intent intent = new Intent().setClass(this, activity);
        RelativeLayout tabIndicator = new RelativeLayout(this);
        tabIndicator.setId(id);

        TextView temp = new TextView(this);
        temp.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        temp.setTextAppearance(this, R.style.ContentTextStyle);
        temp.setGravity(Gravity.CENTER);
        temp.setText(label);
        temp.setTextColor(getResources().getColor(R.color.default_text_color));
        temp.setBackgroundResource(R.drawable.tabs);
        // Small screens keep the font from ContentTextStyle; other sizes switch to the custom
        // font.
        if (ScreenUtil.getScreenSizeName(this) != ScreenUtil.SMALL)
            temp.setCustomFont(this, "ccyoublockhead.ttf");

        tabIndicator.addView(temp);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setContent(intent).setIndicator(tabIndicator);

        tabHost.setup();
        tabHost.addTab(tabSpec);
        // The badge is appended after the tab, which keeps badges.get(i) aligned with the tab at
        // index i.
        badges.add(NumberBadgeUtil.addBadgeToView(this, tabIndicator));
    }

    /**
     * The index must be an index already filled by addTab, or badges.get throws
     * IndexOutOfBoundsException. A number of "0" hides the badge instead of showing it.
     */
    public void setNumberBadget(String number, int index)
    {
        NumberBadgeUtil.setBadgeNumber(badges.get(index), number);
    }

    /**
     * Only contextEnd, the short path, is stored on the listener, not the full URL that
     * ServiceUtil.arrangeUrl builds.
     */
    public void startVolleyRequest(int type, List<NameValuePair> parameters, String contextEnd, VolleyResponseListener listener)
    {
        String url = ServiceUtil.arrangeUrl(contextEnd, false, parameters, this);
        listener.setUrl(contextEnd);
        // The cast to JSONObject picks the constructor that takes a request body; passing null
        // sends no body.
        JsonObjectRequest request = new JsonObjectRequest(type, url, (JSONObject) null, listener, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any network or HTTP failure shows a toast and closes this screen; the translated
                // text falls back to the string resource when the key is missing.
                Toast.makeText(BaseTabActivity.this, LanguageUtil.getValue(database.db, "error.connection_error", getString(R.string.connection_error)), Toast.LENGTH_LONG).show();
                finish();
            }
        });
        // The timeout is 5000 ms with Volley's default single retry and backoff multiplier of 1.
        // The retry therefore waits 5000 + 5000 × 1 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * These are hooks each tab screen supplies; no code in this class calls them.
     */
    protected abstract void onResponseOK(Object result, WkService service);

    protected abstract void onResponseError();

    protected abstract void timerClick();

    /**
     * An inner class, so it can show toasts and start or finish screens on the enclosing activity.
     */
    public class VolleyResponseListener implements Response.Listener<JSONObject>
    {
        private String url;

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            Log.d("new_service_response", response.toString());
            // optString gives "" for a missing key and "null" for a JSON null, so both are treated
            // as no message.
            String flash = response.optString("flash");
            if (flash.length() > 0 && !flash.equals("null"))
            {
                Toast.makeText(BaseTabActivity.this, flash, Toast.LENGTH_LONG).show();
            }

            // At the end of the game, three messages are shown in one toast and the app goes back
            // to MainActivity. The return skips every later check, including the session check.
            if (response.optBoolean("game_finish", false))
            {
                Toast.makeText(BaseTabActivity.this, response.optString("conquered_message") + "\n\n" + response.optString("rule_message") + "\n\n" + response.optString("redirect_message") + "\n\n", Toast.LENGTH_LONG).show();
                startMainActivity();
                return;
            }

            String top_notifications = response.optString("top_notifications");
            if (!top_notifications.equals("") && !top_notifications.equals("null"))
            {
                Toast.makeText(BaseTabActivity.this, top_notifications, Toast.LENGTH_LONG).show();
            }

            String logged_user_id = response.optString("logged_user_id");
            // A missing or null user id counts as an expired session: the app returns to
            // MainActivity before the id or the request time is stored.
            if (logged_user_id.equals("") || logged_user_id.equals("null"))
            {
                // session expired
                startMainActivity();
                return;
            }
            PreferenceUtil.setUserId(BaseTabActivity.this, logged_user_id);

            String lastRequestTime = response.optString("lastRequestTime");
            // Only an empty string is skipped here; any other value replaces the stored time.
            if (!lastRequestTime.equals(""))
            {
                PreferenceUtil.setLastRequestTime(BaseTabActivity.this, lastRequestTime);
            }

            String ios_task_finished = response.optString("ios_task_finished");
            if (!ios_task_finished.equals("") && !ios_task_finished.equals("null"))
            {
                // The guide indicator is set to -1 and the tasks screen is opened on top of this
                // one.
                PreferenceUtil.setGuideIndicator(BaseTabActivity.this, -1);
                startActivity(new Intent(BaseTabActivity.this, TasksActivity.class));
            }

            // A banned user's screen closes with RESULT_CANCELED. This is the last step, so no
            // return is needed.
            if (response.optString("user_status").equals("banned"))
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK brings MainActivity forward, clearing the screens above it. This
     * screen itself is not finished here.
     */
    private void startMainActivity()
    {
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }
}
