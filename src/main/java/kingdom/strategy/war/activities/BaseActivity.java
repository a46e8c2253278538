/*
 * Base screen for the game: it opens the local database, keeps a progress dialog, and talks to the
 * server in two ways. In the first, services queued with addService each run in a ServiceTask.
 * BaseHandler on the UI thread then either passes a reply to onResponseOK or retries it through
 * onResponseErrorInner, calling onResponseError once the retries run out. In the second, Volley
 * CustomRequests return JSON to VolleyResponseListener, which applies the session, notification
 * and redirect rules. The class also draws the tutorial guide highlight and arrow, loads a
 * background bitmap scaled to the screen on resume, and runs a one-second timer that calls
 * timerClick.
 */
package kingdom.strategy.war.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.war.R;
import kingdom.strategy.war.adapters.BaseAdapter;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.db.WkDatabase;
import kingdom.strategy.war.ds.WkGuide;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.BaseDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.utils.GuideUtil;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.MediaService;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.ServiceUtil;
import kingdom.strategy.war.utils.VolleySingleton;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so that each screen supplies its own reply, error and timer handling. Every field below
 * belongs to one screen instance, except the static wait and loading labels, which all screens
 * share.
 */
public abstract class BaseActivity extends Activity
{
    /**
     * When true, showPd and hidePd return at once, so a screen hosted inside a tab never opens or
     * closes a dialog of its own.
     */
    public boolean isTabChild = false;
    /**
     * Reset in onCreate and set by VolleyResponseListener just before it sends the user back to
     * MainActivity because the reply has no user id.
     */
    public boolean isSessionExpired = false;
    /**
     * Set by onStart and onStop, and overwritten by every request start from its dialog argument.
     * The request paths build a new progress dialog only while it is true.
     */
    public boolean active = false;
    /**
     * A drawable id that initDrawables decodes as the background, used only while backgroundAsset
     * is null and this value is non-zero.
     */
    public int backgroundRes = 0;
    /**
     * The decoded background bitmap. While it is non-null, initDrawables does nothing, so the
     * decoding happens once per instance rather than on every resume.
     */
    public Bitmap pan_back = null;
    /**
     * A path inside the assets folder. When set, it takes precedence over backgroundRes.
     */
    public String backgroundAsset = null;

    /**
     * Read only by the guide lookup, which matches adapter item types to rows of areaDynamic or of
     * this list.
     */
    public BaseAdapter adapter;
    public ListView list;

    public LinearLayout areaHeader;
    public LinearLayout areaDynamic;
    public LinearLayout areaFooter;
    public Animation fadeAnim;
    public Animation arrowAnim;
    public Animation arrowAnim2;
    /**
     * The single progress dialog. Each request path dismisses the one showing and replaces it with
     * a new Dialog, so only the latest one is tracked.
     */
    public Dialog pd;
    /**
     * Overwritten in onCreate with translated labels, so every screen sees whichever values the
     * most recent onCreate loaded.
     */
    public static String wait = "Please Wait";
    public static String loading = "Loading...";
    public static final int SELECT_WORLD = 50;
    public static final int PANEL = 51;
    public static final int REGISTER = 52;
    /**
     * Raw body of the most recent ServiceTask reply, written from the background thread. With
     * several services queued, it holds whichever reply was written last.
     */
    public String resultString;
    protected ServiceTask serviceTask;
    /**
     * Calls queued by addService. An index into this list is also the key into activityResultList
     * and activityCompleteds, and it travels as arg1 of each handler message.
     */
    protected List<WkService> activityServiceList = new ArrayList<>();
    /**
     * One slot per service, prefilled with a placeholder Object by startServiceRequest. A
     * successful task overwrites its own slot with the parsed reply.
     */
    private List<Object> activityResultList = new ArrayList<>();
    /**
     * Retry budget shared by every service in the batch rather than kept per service. It is reset
     * after the third retry fails, and by clearServices.
     */
    private int activityTryCounts = 0;
    private List<Boolean> activityCompleteds = new ArrayList<>();
    /**
     * Set when the device is offline or a call returns null, and never cleared during a batch. It
     * decides whether the final failure also shows the connection error toast.
     */
    private boolean conn_error = false;
    /**
     * Set only inside isTasksCompleted. While it is true, BaseHandler dismisses the dialog before
     * handling each message.
     */
    protected boolean isServiceRequestsCompleted = false;
    /**
     * Inflated by the first addHeader call. Later calls only change its title text.
     */
    protected RelativeLayout navigationBar = null;
    /**
     * Opened in onCreate and again on every onResume, and closed in onDestroy. LanguageUtil
     * lookups read its db field.
     */
    public WkDatabase database = null;
    /**
     * Read by the guide code whenever the guide has no type, so a subclass that shows such guides
     * needs to set it before gaining focus.
     */
    public String className = null;
    /**
     * Set on the first focus gain that has an active guide, so the highlight is attempted at most
     * once per instance.
     */
    private boolean windowAdded = false;
    /**
     * Alpha range of the pulsing highlight: it fades between a quarter opacity and fully opaque.
     */
    private float fadeMax = 1.0f, fadeMin = 0.25f;
    /**
     * Values of Message.what that ServiceTask sends to BaseHandler.
     */
    private static final int RUNNABLE_OK = 0;
    private static final int RUNNABLE_ERROR = 1;
    /**
     * Number of the guide shown on this screen, or -1 until one is shown. onResume compares it
     * with the stored guide indicator.
     */
    private int guideNo = -1;
    /**
     * Highlight and arrow built for the current guide. showGuide(false) stops and blanks them but
     * leaves them attached to their parent.
     */
    private ImageView notifierImage, arrowImage;
    /**
     * A separate arrow placed by addArrowToView and taken down by removeArrow, unrelated to the
     * guide overlay.
     */
    private ImageView arrowImage2;
    /**
     * Both created lazily by startTimer and discarded together by stopTimer.
     */
    private Timer timer;
    private BaseTimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The dialog opened here stays up until a request reply, hidePd or onDestroy dismisses it.
        WkApplication.trackTime();
        showPd();
        super.onCreate(savedInstanceState);
        isSessionExpired = false;
        // An existing database instance is reused. open runs on every create regardless.
        if (database == null)
        {
            database = new WkDatabase(this);
        }
        database.open();
        // The handlers exist only from here on. A ServiceTask that finishes before this point
        // finds guiHandler null, and its message is dropped.
        guiHandler = new BaseHandler(this);
        guiVolleyHandler = new BaseVolleyHandler(this);

        // The translated labels fall back to the string resources when the database has no value
        // for the key.
        BaseActivity.wait = LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
        BaseActivity.loading = LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));
        WkApplication.trackTime();
    }

    /**
     * Shortcut that uses the configured server rather than the default one, shows the dialog and
     * hides the guide.
     */
    public void startVolleyRequest(int type, List<NameValuePair> parameters, String contextEnd, VolleyResponseListener listener)
    {
        startVolleyRequest(type, parameters, contextEnd, listener, false, true, true);
    }

    /**
     * Sends one Volley request. The reply goes to the given listener, and any failure dismisses
     * the dialog, shows a toast and closes this screen.
     */
    public void startVolleyRequest(int type, List<NameValuePair> parameters, String contextEnd, VolleyResponseListener listener, boolean fromDefaultServer, boolean showPd, boolean showGuide)
    {
        // The guide highlight is blanked so that it does not sit over the screen while the request
        // runs.
        if (showGuide)
        {
            showGuide(false);
        }
        // Taking active from showPd means a silent request leaves it false until onStart or
        // another request sets it again.
        active = showPd;
        try
        {
            // The old dialog is dismissed first so that dialogs do not stack. dismiss can throw
            // IllegalArgumentException when the dialog's window is no longer attached, and that is
            // ignored here.
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
        }
        catch (IllegalArgumentException e)
        {
        }

        LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
        LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));

        if (this.active == true)
        {
            try
            {
                // This dialog cannot be cancelled, unlike those in the other paths, so the user
                // waits for the reply. BaseVolleyHandler dismisses it.
                pd = new Dialog(this);
                pd.setContentView(R.layout.custom_progress);
                pd.setCancelable(false);
                pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
                pd.show();
            }
            catch (Exception e)
            {
            }
        }
        // For GET the parameters are placed into the URL by arrangeUrl. Any other type is sent as
        // POST, with the parameters as the form body.
        if (type == Request.Method.GET)
        {
            String url = ServiceUtil.arrangeUrl(contextEnd, fromDefaultServer, parameters, this);
            // The listener records the path suffix passed in, not the full URL that arrangeUrl
            // built.
            listener.setUrl(contextEnd);

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // BaseVolleyHandler ignores the message code and only dismisses the dialog.
                    // After the toast, finish closes the screen, so any network failure leaves it.
                    guiVolleyHandler.sendEmptyMessage(-1);
                    showCustomToast(LanguageUtil.getValue(database.db, "error.connection_error", getString(R.string.connection_error)));
                    finish();
                }

            });

            // This replaces the policy set in the CustomRequest constructor: a 5000 ms initial
            // timeout, Volley's default retry count and its default backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
        }
        else
        {
            String url = ServiceUtil.arrangeUrl(contextEnd, fromDefaultServer, null, this);
            listener.setUrl(contextEnd);

            Map<String, String> paramList = null;
            // paramList stays null for a null or empty list, so getParams returns null. For
            // duplicate names the later pair wins: pairs (a,1) and (a,2) send a=2.
            if (parameters != null && parameters.size() > 0)
            {
                paramList = new HashMap<String, String>();
                for (int i = 0; i < parameters.size(); i++)
                {
                    NameValuePair parameter = parameters.get(i);
                    paramList.put(parameter.getName(), parameter.getValue());

                }
            }

            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, paramList, listener, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                    guiVolleyHandler.sendEmptyMessage(-1);
                    showCustomToast(LanguageUtil.getValue(database.db, "error.connection_error", getString(R.string.connection_error)));

                    finish();
                }
            });

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);

        }

    }

    /**
     * Shorthand for a request that shows the dialog.
     */
    public void startServiceRequest()
    {
        startServiceRequest(true);
    }

    /**
     * The argument only decides whether the guide is blanked. The full overload below is always
     * called with the dialog enabled, the configured server and active set to true.
     */
    public void startServiceRequest(boolean showPd)
    {
        if (showPd)
        {
            showGuide(false);
        }

        startServiceRequest(true, false, true);
    }

    /**
     * The first flag decides whether the dialog is replaced, and the third sets active, which
     * decides whether a new one is built. fromDefaultServer applies only to the first attempt of
     * each service.
     */
    public void startServiceRequest(boolean showPd, boolean fromDefaultServer, boolean showPd2)
    {
        // Batch state is cleared before any task starts, because the tasks write to it as they
        // finish.
        isServiceRequestsCompleted = false;
        conn_error = false;
        active = showPd2;

        // Fresh lists sized to the number of services let each task write its slot with
        // set(index). With no services queued, nothing is started and nothing later dismisses a
        // dialog.
        if (activityServiceList != null)
        {
            activityResultList = new ArrayList<Object>();
            activityCompleteds = new ArrayList<Boolean>();
            for (int i = 0; i < activityServiceList.size(); i++)
            {
                activityResultList.add(new Object());
                activityCompleteds.add(false);
            }

            if (showPd)
            {
                try
                {
                    if (pd != null && pd.isShowing())
                    {
                        pd.dismiss();
                    }
                }
                catch (IllegalArgumentException e)
                {
                }

                LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
                LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));

                if (this.active)
                {
                    try
                    {
                        pd = new Dialog(this);
                        pd.setContentView(R.layout.custom_progress);
                        // Unlike the Volley path, this dialog can be cancelled with the back key.
                        pd.setCancelable(true);
                        pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
                        pd.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            // One ServiceTask per queued service, each started with execute. The serviceTask field
            // ends up holding only the last one started.
            for (int i = 0; i < activityServiceList.size(); i++)
            {
                serviceTask = new ServiceTask(i, fromDefaultServer);
                serviceTask.execute();
            }
        }
    }

    /**
     * Starts a new batch. addService appends, so without this call new services are added after
     * the old ones. activityCompleteds is rebuilt by the next startServiceRequest.
     */
    public void clearServices()
    {
        activityResultList = new ArrayList<Object>();
        activityTryCounts = 0;
        activityServiceList = new ArrayList<WkService>();
    }

    /**
     * Builds a WkService from the arguments and queues it. A null parameter list adds no
     * parameters, and the pairs are read once here.
     */
    public void addService(HTTPRequestType methodType, List<NameValuePair> parameters, Class<?> returnDto, String url)
    {
        WkService service = new WkService();
        service.methodType = methodType;
        service.returnDto = returnDto;
        service.url = url;
        if (parameters != null)
        {
            for (NameValuePair parameter : parameters)
            {
                service.addParameter(parameter.getName(), parameter.getValue());
            }
        }
        activityServiceList.add(service);
    }

    /**
     * Does nothing for tab children or while a dialog is already showing, so repeated calls do not
     * stack dialogs.
     */
    public void showPd()
    {
        if (this.isTabChild) { return; } // no visual
        if (pd != null && pd.isShowing()) { return; }
        pd = new Dialog(this);
        pd.setContentView(R.layout.custom_progress);
        pd.setCancelable(true);
        pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
        pd.show();
    }

    public void hidePd()
    {
        if (this.isTabChild) { return; } // no visual
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }

    /**
     * Runs timerClick at once and then every 1000 ms, on the Timer's own background thread, so UI
     * work in timerClick must be posted to the UI thread. Scheduling a task that is already
     * scheduled throws IllegalStateException, which is swallowed, so a second call without
     * stopTimer changes nothing.
     */
    public void startTimer()
    {
        if (timerTask == null)
        {
            timerTask = new BaseTimerTask();
        }
        if (timer == null)
        {
            timer = new Timer();
        }
        try
        {
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A cancelled Timer and its task cannot be scheduled again, so both fields are cleared and the
     * next startTimer builds new ones. onStop calls this.
     */
    public void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge(); // Removes cancelled tasks from the queue
        }
        timer = null;
        timerTask = null;
    }

    /**
     * Performs one queued call. doInBackground runs off the UI thread, and onPostExecute reports
     * the outcome to BaseHandler on the UI thread.
     */
    public class ServiceTask extends AsyncTask<Void, Long, Integer>
    {
        private WkService activityService;
        private int order;
        private boolean fromDefaultServer = false;

        /**
         * The WkService is captured when the task is built, so replacing activityServiceList later
         * does not change the call in flight. serviceOrder must be a valid index in every batch
         * list.
         */
        public ServiceTask(int serviceOrder, boolean fromDefaultServer)
        {
            activityService = activityServiceList.get(serviceOrder);
            order = serviceOrder;
            this.fromDefaultServer = fromDefaultServer;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {

                // Being offline counts as a failed call, so it goes through the same retry path as
                // a server error.
                if (!isOnline())
                {
                    conn_error = true;
                    return RUNNABLE_ERROR;
                }

                String result = ServiceUtil.call(BaseActivity.this, activityService.url, activityService.params, activityService.methodType, activityService.returnDto, fromDefaultServer);
                resultString = result;

                if (result != null)
                {
                    // The slot is written from the background thread. If JsonUtil returns null,
                    // BaseHandler later sends this index to the error path.
                    activityResultList.set(order, JsonUtil.getObject(activityService.returnDto, result));
                    return RUNNABLE_OK;
                }
                else
                {
                    // A null reply marks a connection error. An exception is only logged and
                    // leaves conn_error unchanged.
                    conn_error = true;
                }
            }
            catch (Exception e)
            {
                Log.e("ServiceTask", e.getMessage(), e);
            }
            // Reached for a null reply and for any exception.
            return RUNNABLE_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // what carries the outcome and arg1 carries the index into the batch lists.
            Message msg = new Message();
            msg.what = result;
            msg.arg1 = order;
            if (guiHandler != null)
            {
                guiHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Receives every message from the Volley paths and ignores its code. Its only job is to
     * dismiss the dialog.
     */
    private static class BaseVolleyHandler extends WeakReferenceHandler<BaseActivity>
    {

        public BaseVolleyHandler(BaseActivity ref)
        {
            super(ref);
        }

        @Override
        protected void handleMessage(final BaseActivity activity, Message msg)
        {
            try
            {
                // A null dialog throws here and is caught, so the call does nothing.
                if (activity.pd.isShowing())
                {
                    activity.pd.dismiss();
                }
            }
            catch (Exception e)
            {

            }

        }

    }

    private BaseHandler guiHandler;
    private BaseVolleyHandler guiVolleyHandler;

    /**
     * Handles each ServiceTask outcome on the UI thread. A success passes the shared reply checks
     * before the subclass sees it, and an error goes to the retry logic.
     */
    private static class BaseHandler extends WeakReferenceHandler<BaseActivity>
    {

        public BaseHandler(BaseActivity ref)
        {
            super(ref);
        }

        @Override
        protected void handleMessage(final BaseActivity activity, Message msg)
        {
            if (activity.isServiceRequestsCompleted && activity.pd != null)
            {
                try
                {
                    if (activity.pd.isShowing())
                    {
                        activity.pd.dismiss();
                    }
                }
                catch (Exception e)
                {

                }
            }

            switch (msg.what)
            {
                // The service is marked done and the dialog closes, even if other services in the
                // batch have not answered yet.
                case RUNNABLE_OK:

                    activity.activityCompleteds.set(msg.arg1, true);

                    if (activity.pd != null)
                    {
                        try
                        {
                            if (activity.pd.isShowing())
                            {
                                activity.pd.dismiss();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    try
                    {
                        // Each check sits in its own try, so a result that is not a BaseDto, such
                        // as the placeholder, skips only that check. Only one toast appears: flash
                        // wins over top_notifications.
                        String flash = ((BaseDto) activity.activityResultList.get(msg.arg1)).flash;
                        if (flash != null && flash.length() > 0)
                        {
                            Toast.makeText(activity, flash, Toast.LENGTH_LONG).show();

                        }
                        else
                        {
                            String top_notifications = ((BaseDto) activity.activityResultList.get(msg.arg1)).top_notifications;
                            if (top_notifications != null && top_notifications.length() > 0)
                            {
                                Toast.makeText(activity, top_notifications, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        // The user id is stored only when non-empty, so a blank value keeps the
                        // previous one.
                        String logged_user_id = ((BaseDto) activity.activityResultList.get(msg.arg1)).logged_user_id;
                        if (logged_user_id != null && logged_user_id.length() > 0)
                        {
                            PreferenceUtil.setUserId(activity, logged_user_id);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        String lastRequestTime = ((BaseDto) activity.activityResultList.get(msg.arg1)).lastRequestTime;
                        if (lastRequestTime != null && lastRequestTime.length() > 0)
                        {
                            PreferenceUtil.setLastRequestTime(activity, lastRequestTime);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        // A finished game shows three messages separated by blank lines and opens
                        // MainActivity, but handling continues, so onResponseOK still receives the
                        // reply.
                        if (((BaseDto) activity.activityResultList.get(msg.arg1)).game_finish != null && ((BaseDto) activity.activityResultList.get(msg.arg1)).game_finish)
                        {
                            Toast.makeText(activity, ((BaseDto) activity.activityResultList.get(msg.arg1)).conquered_message + "\n\n" + ((BaseDto) activity.activityResultList.get(msg.arg1)).rule_message + "\n\n" + ((BaseDto) activity.activityResultList.get(msg.arg1)).redirect_message, Toast.LENGTH_LONG
                            ).show();

                            Intent myIntent = new Intent(activity, MainActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(myIntent);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        // A reply without a user id sends every screen except MainActivity back
                        // there. A result that is not a BaseDto throws and is caught, so it causes
                        // no redirect.
                        if (((BaseDto) activity.activityResultList.get(msg.arg1)).logged_user_id == null && !(activity instanceof MainActivity))
                        {
                            Intent myIntent = new Intent(activity, MainActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(myIntent);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        // Any non-null ios_task_finished value resets the guide indicator to -1
                        // and opens TasksActivity on top of this screen.
                        if (((BaseDto) activity.activityResultList.get(msg.arg1)).ios_task_finished != null)
                        {
                            PreferenceUtil.setGuideIndicator(activity, -1);
                            Intent taskActivityIntent = new Intent(activity, TasksActivity.class);
                            activity.startActivity(taskActivityIntent);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        String user_status = ((BaseDto) activity.activityResultList.get(msg.arg1)).user_status;
                        // A banned user closes the screen with RESULT_CANCELED, and the return
                        // skips onResponseOK for this reply.
                        if (user_status != null && user_status.equals("banned"))
                        {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    // A null parsed result is handled as a failure, so it is retried like a
                    // network error.
                    if (activity.activityResultList.get(msg.arg1) == null)
                    {
                        activity.onResponseErrorInner(msg.arg1);
                        break;
                    }
                    // The matching WkService is passed along so the subclass can tell which queued
                    // call produced the result.
                    activity.onResponseOK(activity.activityResultList.get(msg.arg1), activity.activityServiceList.get(msg.arg1));

                    break;
                case RUNNABLE_ERROR:
                    activity.onResponseErrorInner(msg.arg1);
                    break;
            }

        }

    }

    /**
     * Called on the UI thread once for each successful reply, after the shared checks in
     * BaseHandler.
     */
    protected abstract void onResponseOK(Object result, WkService service);

    /**
     * Called once for a service after its retries are used up and the dialog has been dismissed.
     */
    protected abstract void onResponseError();

    /**
     * Called by BaseTimerTask every second on the timer thread while the timer runs.
     */
    protected abstract void timerClick();

    /**
     * Retries a failed service. The counter is shared across the batch: a single failing service
     * gets three retries, four attempts in all, before giving up. Two failing services draw on the
     * same budget. On giving up, the counter resets, the service is marked done, a toast appears
     * if conn_error is set, and onResponseError runs.
     */
    protected void onResponseErrorInner(int order)
    {
        if (activityTryCounts < 3)
        {
            activityTryCounts++;
            // Retries always pass false for fromDefaultServer, whatever the first attempt used.
            serviceTask = new ServiceTask(order, false);
            serviceTask.execute();
        }
        else
        {
            activityTryCounts = 0;
            activityCompleteds.set(order, true);
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
            if (conn_error == true)
            {
                showCustomToast(LanguageUtil.getValue(database.db, "error.connection_error", getString(R.string.connection_error)));
            }
            onResponseError();
        }
    }

    /**
     * Builds the navigation header on first use and inserts it at index 0 of TopViewL so it sits
     * above the other children. The layout therefore has to contain TopViewL.
     */
    protected void addHeader(String text)
    {
        ViewGroup header = (ViewGroup) this.findViewById(R.id.TopViewL);
        if (navigationBar == null)
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            navigationBar = (RelativeLayout) mInflater.inflate(R.layout.header, null, false);

            navigationBar.findViewById(R.id.headerback).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
                    LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));

                    // A fresh dialog covers the screen while it finishes, and onDestroy dismisses
                    // it.
                    pd = new Dialog(BaseActivity.this);
                    pd.setContentView(R.layout.custom_progress);
                    pd.setCancelable(true);
                    pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    pd.show();

                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            navigationBar.findViewById(R.id.headerhome).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    returnPanel();
                }
            });
            ((WkTextView) navigationBar.findViewById(R.id.headerText)).setText(text);
            header.addView(navigationBar, 0);
        }
        else
        {
            ((WkTextView) navigationBar.findViewById(R.id.headerText)).setText(text);
        }
    }

    /**
     * Opens PanelActivity with CLEAR_TOP and NEW_TASK flags. If a PanelActivity is already in the
     * task, every screen above it, including this one, is finished, and onDestroy then dismisses
     * this dialog.
     */
    public void returnPanel()
    {
        LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait));
        LanguageUtil.getValue(database.db, "label.loading", getString(R.string.loading));

        pd = new Dialog(this);
        pd.setContentView(R.layout.custom_progress);
        pd.setCancelable(true);
        pd.getWindow().setBackgroundDrawableResource(R.color.transparent);
        pd.show();
        Intent myIntent = new Intent(this, PanelActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Header with an extra view placed left of the home button. Unlike the other overload, back
     * finishes at once without showing a dialog.
     */
    protected void addHeader(String title, WkImageView customView)
    {
        ViewGroup header = (ViewGroup) this.findViewById(R.id.TopViewL);
        if (navigationBar == null)
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            navigationBar = (RelativeLayout) mInflater.inflate(R.layout.header, null, false);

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
                    returnPanel();
                }
            });
            ((WkTextView) navigationBar.findViewById(R.id.headerText)).setText(title);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // -1 is RelativeLayout.TRUE, which switches on vertical centring. LEFT_OF needs the
            // home view's id from the inflated layout.
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lp.addRule(RelativeLayout.LEFT_OF, homeView.getId());

            customView.setLayoutParams(lp);
            navigationBar.addView(customView);
            addWord(navigationBar, customView);
            header.addView(navigationBar, 0);

        }
        else
        {
            ((WkTextView) navigationBar.findViewById(R.id.headerText)).setText(title);
        }
    }

    /** A header button that shows by its image alone gets its word, the image's description, below it; the word takes its taps too. */
    static void addWord(RelativeLayout bar, final View button)
    {
        // A button with no content description gets no caption and keeps its own id.
        if (button.getContentDescription() == null)
        {
            return;
        }
        // The button gets a fixed id so the caption can anchor BELOW it and ALIGN_RIGHT with it
        // inside the same RelativeLayout.
        button.setId(R.id.headerbutton);
        TextView word = new TextView(bar.getContext());
        word.setText(button.getContentDescription());
        // The caption is a single line of 12sp text.
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        word.setSingleLine();
        word.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the caption runs the button's own click listener.
                button.performClick();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.headerbutton);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.headerbutton);
        word.setLayoutParams(lp);
        bar.addView(word);
    }

    /**
     * Returns true only when every flag is true. A null or empty list counts as complete. For
     * example, flags [true, false] return false. Returning true also sets
     * isServiceRequestsCompleted.
     */
    private boolean isTasksCompleted()
    {
        if (activityCompleteds != null)
        {
            for (int i = 0; i < activityCompleteds.size(); i++)
            {
                if (activityCompleteds.get(i) == false) { return false; }
            }
        }

        isServiceRequestsCompleted = true;
        return true;
    }

    /**
     * The dialog is dismissed before the screen is torn down so that its window is not left
     * attached to a destroyed activity. The database is then closed.
     */
    @Override
    protected void onDestroy()
    {
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
        if (database != null)
        {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {

        super.onStart();
        // active follows visibility. Stopping also cancels the timer, so a subclass that needs
        // ticks has to start the timer again after a restart.
        active = true;

    }

    @Override
    protected void onStop()
    {

        super.onStop();
        active = false;
        stopTimer();
    }

    @Override
    protected void onResume()
    {
        // Global running flag, cleared again in onPause.
        WkApplication.isRunning = true;

        try
        {
            // musicTime becomes 0 when the preference reads "1" and -1 otherwise. onPause stores
            // the current time in it when music is on.
            if (PreferenceUtil.isMusicAvailable(this).equals("1"))
            {
                MediaService.musicTime = 0;
            }
            else
            {
                MediaService.musicTime = -1;
            }
        }
        catch (Exception e)
        {
        }

        super.onResume();
        // Called after super.onResume so the content views exist when the background is applied.
        initDrawables();
        if (database == null)
        {
            database = new WkDatabase(this);
        }
        database.open();

        // If this screen showed guide 3 and the stored indicator has moved on to 4, the highlight
        // is blanked because that step has passed.
        int guideInd = PreferenceUtil.getGuideIndicator(this);
        if (guideNo != -1 && guideNo < guideInd)
        {
            showGuide(false);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        try
        {
            if ("1".equals(PreferenceUtil.isMusicAvailable(this)))
            {
                MediaService.musicTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
        }

        WkApplication.isRunning = false;
        super.onPause();
    }

    /**
     * Losing focus blanks the guide overlay. On the first focus gain with an active guide, the
     * highlight and arrow are built over the guide's target view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus == false)
        {
            showGuide(false);
        }

        WkGuide guide = GuideUtil.getGuide(this);
        // With no guide, the method returns before windowAdded is set, so a guide that appears
        // later can still be drawn on a later focus gain.
        if (guide == null) { return; } // no active guide

        // windowAdded is set before any check that can return early, so a target that is not found
        // is not searched for again on later focus gains.
        if (windowAdded == false && hasFocus)
        {
            windowAdded = true;

            if (guide.text != null && guide.text.length() > 0)
            {
                showCustomToast(guide.text);
            }

            // For a map guide with no target id, the ids are swapped so the map view becomes
            // TopView, and the guide id is set to id/guide1. The lookup below then resolves to the
            // former TopView.
            if (guide.className.equals("MapActivity") && (guide.id == null || guide.id.equals("")))
            {
                if (this instanceof MapActivity)
                {
                    MapActivity discoverMapActivity = (MapActivity) this;
                    discoverMapActivity.findViewById(R.id.TopView).setId(R.id.guide2);
                    discoverMapActivity.map.setId(R.id.TopView);
                    guide.id = "id/guide1";
                }

                if (this instanceof MapActivity2)
                {
                    ((MapActivity2) this).map.guideCounter = 0;
                }
            }

            // A MapActivity2 guide without an id only resets the map's guideCounter. No highlight
            // is drawn here.
            if (guide.className.equals("MapActivity2") && (guide.id == null || guide.id.equals("")))
            {
                Log.d("MapActivity2", "guide");

                MapActivity2 mapActivity = (MapActivity2) this;
                mapActivity.map.guideCounter = 0;
                return;
            }
            // guide.no must hold a decimal integer, otherwise Integer.valueOf throws.
            guideNo = Integer.valueOf(guide.no);

            // Resolves the guide id, given in type/name form such as id/guide1, within this
            // package. The same lookup is repeated inside each row below.
            int resourceId = this.getResources().getIdentifier(guide.id, null, this.getPackageName());

            View childView;
            // A typed guide targets a view inside an adapter row whose item type matches. The row
            // view is taken at the same position as the item.
            if (guide.type != null && !guide.type.equals(""))
            {
                fadeMax = 1f;
                if (adapter != null)
                {
                    // While the adapter reports busy, no target is looked up. The user sees the
                    // busy message and no highlight.
                    if (adapter.isAdapterBusy() == false)
                    {
                        if (areaDynamic != null)
                        {
                            childView = null;
                            // When several items match, the loop keeps the view from the last
                            // matching row that exists.
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                String itemType = adapter.getItem(i).type;
                                if (itemType != null && itemType.equals(guide.type))
                                {
                                    ViewGroup child = (ViewGroup) areaDynamic.getChildAt(i);
                                    if (child != null)
                                    {
                                        childView = child.findViewById(this.getResources().getIdentifier(guide.id, null, this.getPackageName()));
                                    }
                                }
                            }
                        }
                        else
                            if (list != null)
                            {
                                childView = null;
                                for (int i = 0; i < adapter.getCount(); i++)
                                {
                                    String itemType = adapter.getItem(i).type;
                                    if (itemType != null && itemType.equals(guide.type))
                                    {
                                        // ListView counts header views and only rows currently
                                        // laid out, so position i maps to child i plus headers
                                        // only while the list shows its first rows.
                                        int headerCount = list.getHeaderViewsCount();
                                        ViewGroup child = (ViewGroup) list.getChildAt(i + headerCount);
                                        if (child != null)
                                        {
                                            childView = child.findViewById(this.getResources().getIdentifier(guide.id, null, this.getPackageName()));
                                        }
                                    }
                                }
                            }
                            else
                            {
                                childView = null;
                            }
                    }
                    else
                    {
                        childView = null;
                        showCustomToast(LanguageUtil.getValue(database.db, "label.building_is_busy", getString(R.string.building_is_busy)) + ". " + LanguageUtil.getValue(database.db, "label.wait", getString(R.string.please_wait)));
                    }
                }
                else
                {
                    childView = null;
                }
            }
            else
            {
                childView = this.findViewById(resourceId);
            }

            // With no target, nothing is drawn. Because windowAdded is already true, the highlight
            // is not tried again.
            if (childView == null) { return; }

            // Measured size, so the highlight matches the target exactly. A target that has not
            // been measured yet gives 0 by 0.
            int width = childView.getMeasuredWidth();
            int height = childView.getMeasuredHeight();

            int top = 0;
            int left = 0;
            ViewGroup parent = null;

            // TopView is preferred over TopRootView as the overlay parent, and the offsets are
            // measured against whichever one is used. If neither exists, the overlays are built
            // but never added.
            View tempView = findViewById(R.id.TopView);
            View tempView2 = findViewById(R.id.TopRootView);
            if (tempView != null)
            {
                top = ScreenUtil.getRelativeTop(childView, R.id.TopView);
                left = ScreenUtil.getRelativeLeft(childView, R.id.TopView);
                parent = (ViewGroup) findViewById(R.id.TopView);
            }
            else
                if (tempView2 != null)
                {
                    top = ScreenUtil.getRelativeTop(childView, R.id.TopRootView);
                    left = ScreenUtil.getRelativeLeft(childView, R.id.TopRootView);
                    parent = (ViewGroup) findViewById(R.id.TopRootView);
                }

            Point screenSize = ScreenUtil.getScreenSize(this);

            notifierImage = new ImageView(this);

            // Margins from the parent's top-left corner place the highlight exactly over the
            // target. These RelativeLayout params assume the parent is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(left, top, 0, 0);
            notifierImage.setLayoutParams(params);
            notifierImage.setScaleType(ImageView.ScaleType.FIT_XY);
            notifierImage.setImageResource(R.drawable.notifier);
            // The highlight pulses between the two alphas every 500 ms, reversing direction each
            // time, until showGuide(false) cancels it.
            fadeAnim = new AlphaAnimation(fadeMin, fadeMax);
            fadeAnim.setInterpolator(new DecelerateInterpolator());
            fadeAnim.setDuration(500);
            fadeAnim.setRepeatMode(Animation.REVERSE);
            fadeAnim.setRepeatCount(Animation.INFINITE);
            notifierImage.startAnimation(fadeAnim);
            notifierImage.setId(R.id.action_settings);

            arrowImage = new ImageView(this);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The arrow is sized from the screen width only: a 1080 px wide screen gives 216 by
            // 205 px, because 1080*190/1000 = 205.2 rounds down.
            params2.width = screenSize.x * 200 / 1000;
            params2.height = screenSize.x * 190 / 1000;
            arrowImage.setLayoutParams(params2);

            int amount = 0;

            // && binds tighter than ||, so this branch covers any typed guide, or any screen whose
            // className contains SettingsActivity. The arrow starts at the target's horizontal
            // centre, is centred vertically on it, and slides right by an eighth of the screen
            // width.
            if (guide.type != null && !guide.type.equals("") || className.contains("SettingsActivity"))
            {
                params2.setMargins(left + width / 2, top - params2.height / 2 + height / 2, 0, 0);
                amount = screenSize.x / 8;
                arrowImage.setImageResource(R.drawable.arrow_task);
            }
            else
            {
                // A target centred in the left half gets a right-pointing arrow starting at its
                // centre. Otherwise the arrow's right edge sits on the centre and it slides left.
                // For example, on a 1080 px screen a target at left 700 and width 200 has its
                // centre at 800, which is at least 540, so alignX is 800-216 = 584. Half its
                // width, 100, is below 135, so amount is -135.
                int widthDif = width / 2;
                if (left + widthDif < screenSize.x / 2)
                {
                    params2.setMargins(left + widthDif, top - params2.height / 2 + height / 2, 0, 0);
                    amount = screenSize.x / 8 < widthDif ? widthDif : screenSize.x / 8;
                    arrowImage.setImageResource(R.drawable.arrow_task);
                }
                else
                {
                    int alignX = (left + widthDif) - params2.width;
                    params2.setMargins(alignX, top - params2.height / 2 + height / 2, 0, 0);
                    amount = screenSize.x / 8 < widthDif ? -width / 2 : -screenSize.x / 8;
                    arrowImage.setImageResource(R.drawable.arrow_task_right);
                }
            }

            // Moves horizontally from the arrow's own position to amount and back, every 500 ms,
            // without end.
            arrowAnim = new TranslateAnimation(0, amount, 0, 0);
            arrowAnim.setDuration(500);
            arrowAnim.setRepeatMode(Animation.REVERSE);
            arrowAnim.setRepeatCount(Animation.INFINITE);

            arrowImage.startAnimation(arrowAnim);
            // Both views are added last, so they are drawn above the parent's existing children.
            if (parent != null)
            {
                parent.addView(notifierImage);
                parent.addView(arrowImage);
            }

        }

    }

    /**
     * A network that is still connecting also counts as online.
     */
    protected boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) { return true; }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The keyboard is hidden through the focused view's window token, so without a focused view
     * nothing happens.
     */
    public void hideKeyboard()
    {

        if (this.getCurrentFocus() == null)
        {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions above the request. For
     * example, a 2000x1500 image with a 500x500 request halves to 1000x750. 750/1 and 1000/1 both
     * exceed 500, so the size becomes 2. 750/2 = 375 does not, so 2 is returned and the decode
     * gives 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a bitmap that is resized to an approximate size defined by the
     * requiredWidth and height.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resourceId, int requiredWidth, int requiredHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, InputStream input, int requiredWidth, int requiredHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The stream is read twice, so it is reset between passes. If reset throws, the error is
        // ignored and the second decode reads on from wherever the first pass stopped.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        try
        {
            input.reset();
        }
        catch (IOException e)
        {
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(input, null, options);
    }

    /**
     * Loads the background once per instance, from the asset when one is set, otherwise from
     * backgroundRes, scaled to the screen size. The resource branch applies it to RootView, or
     * else to TopRootView. The asset branch applies it to both when both exist.
     */
    private void initDrawables()
    {
        if (pan_back == null && backgroundAsset == null && backgroundRes != 0)
        {
            Point screenSize = ScreenUtil.getScreenSize(this);
            pan_back = decodeSampledBitmapFromResource(getResources(), backgroundRes, screenSize.x, screenSize.y);

            View view = findViewById(R.id.RootView);
            View view2 = findViewById(R.id.TopRootView);

            if (view != null)
            {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), pan_back);
                // setBackground exists from API 16 (JELLY_BEAN), so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    view.setBackgroundDrawable(drawable);
                }
                else
                {
                    view.setBackground(drawable);
                }
            }
            else
                if (view2 != null)
                {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), pan_back);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        view2.setBackgroundDrawable(drawable);
                    }
                    else
                    {
                        view2.setBackground(drawable);
                    }
                }
        }
        else
            if (pan_back == null && backgroundAsset != null)
            {
                InputStream ims = null;
                try
                {
                    ims = getAssets().open(backgroundAsset);
                    Point screenSize = ScreenUtil.getScreenSize(this);
                    // If opening or decoding throws, pan_back stays null. The views below then get
                    // a drawable with no bitmap, and the next resume tries again.
                    pan_back = decodeSampledBitmapFromResource(getResources(), ims, screenSize.x, screenSize.y);
                }
                catch (Exception ex)
                {
                    Log.e("bs exc", ex.getMessage(), ex);
                }
                finally
                {
                    if (ims != null)
                    {
                        try
                        {
                            ims.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
                View view = findViewById(R.id.RootView);
                View view2 = findViewById(R.id.TopRootView);

                if (view != null)
                {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), pan_back);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        view.setBackgroundDrawable(drawable);
                    }
                    else
                    {
                        view.setBackground(drawable);
                    }
                }

                if (view2 != null)
                {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), pan_back);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        view2.setBackgroundDrawable(drawable);
                    }
                    else
                    {
                        view2.setBackground(drawable);
                    }
                }
            }
    }

    /**
     * The views' backgrounds are cleared before the bitmap is dropped, so no view is left drawing
     * a bitmap after recycle.
     */
    private void freeDrawables()
    {
        // free views drawables first
        View view = findViewById(R.id.RootView);
        View view2 = findViewById(R.id.TopRootView);
        int i = Build.VERSION.SDK_INT;
        if (view != null)
        {
            if (i < 16)
            {
                view.setBackgroundDrawable(null);
            }
            else
            {
                view.setBackground(null);
            }
        }

        if (view2 != null)
        {
            if (i < 16)
            {
                view2.setBackgroundDrawable(null);
            }
            else
            {
                view2.setBackground(null);
            }
        }

        // free current
        if (i < 11) // have to call recycle() if version lower than 3.0
        {
            if (pan_back != null && !pan_back.isRecycled())
            {
                pan_back.recycle();
                pan_back = null;
            }
        }
        else
        {
            if (pan_back != null)
            {
                pan_back = null;
            }
        }
    }

    /**
     * Places a standalone animated arrow beside childView, using the same left-or-right rule as
     * the untyped guide arrow but without a highlight. A second call overwrites arrowImage2, and
     * the earlier arrow stays on screen.
     */
    public void addArrowToView(View childView)
    {
        if (childView == null) { return; }
        int width = childView.getMeasuredWidth();
        int height = childView.getMeasuredHeight();

        int top = 0;
        int left = 0;
        ViewGroup parent = null;

        View tempView = findViewById(R.id.TopView);
        View tempView2 = findViewById(R.id.TopRootView);
        if (tempView != null)
        {
            top = ScreenUtil.getRelativeTop(childView, R.id.TopView);
            left = ScreenUtil.getRelativeLeft(childView, R.id.TopView);
            parent = (ViewGroup) findViewById(R.id.TopView);
        }
        else
            if (tempView2 != null)
            {
                top = ScreenUtil.getRelativeTop(childView, R.id.TopRootView);
                left = ScreenUtil.getRelativeLeft(childView, R.id.TopRootView);
                parent = (ViewGroup) findViewById(R.id.TopRootView);
            }

        Point screenSize = ScreenUtil.getScreenSize(this);

        arrowImage2 = new ImageView(this);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.width = screenSize.x * 200 / 1000;
        params2.height = screenSize.x * 190 / 1000;
        arrowImage2.setLayoutParams(params2);

        int amount = 0;

        int widthDif = width / 2;
        if (left + widthDif < screenSize.x / 2)
        {
            params2.setMargins(left + widthDif, top - params2.height / 2 + height / 2, 0, 0);
            amount = screenSize.x / 8 < widthDif ? widthDif : screenSize.x / 8;
            arrowImage2.setImageResource(R.drawable.arrow_task);
        }
        else
        {
            int alignX = (left + widthDif) - params2.width;
            params2.setMargins(alignX, top - params2.height / 2 + height / 2, 0, 0);
            amount = screenSize.x / 8 < widthDif ? -width / 2 : -screenSize.x / 8;
            arrowImage2.setImageResource(R.drawable.arrow_task_right);
        }

        arrowAnim2 = new TranslateAnimation(0, amount, 0, 0);
        arrowAnim2.setDuration(500);
        arrowAnim2.setRepeatMode(Animation.REVERSE);
        arrowAnim2.setRepeatCount(Animation.INFINITE);

        arrowImage2.startAnimation(arrowAnim2);
        if (parent != null)
        {
            parent.addView(arrowImage2);
        }
    }

    /**
     * Stops the arrow's animation, blanks its image, detaches it from its parent and clears the
     * fields so addArrowToView can place a new one.
     */
    public void removeArrow()
    {
        if (arrowImage2 != null)
        {
            if (arrowAnim2 != null)
            {
                arrowAnim2.cancel();
                arrowAnim2.reset();
            }
            arrowImage2.clearAnimation();
            arrowAnim2 = null;
            arrowImage2.invalidate();
            arrowImage2.setImageResource(android.R.color.transparent);
            ((ViewGroup) arrowImage2.getParent()).removeView(arrowImage2);
            arrowImage2 = null;
        }
    }

    /**
     * false stops the guide animations and blanks both images but leaves the views attached. true
     * only makes them visible again and restarts neither animation nor image.
     */
    public void showGuide(boolean val)
    {
        if (notifierImage != null)
        {
            if (!val)
            {
                if (fadeAnim != null)
                {
                    fadeAnim.cancel();
                    fadeAnim.reset();
                }

                notifierImage.clearAnimation();
                fadeAnim = null;
                notifierImage.invalidate();
                notifierImage.setImageResource(android.R.color.transparent);
            }
            else
            {
                notifierImage.setVisibility(View.VISIBLE);
            }
        }

        if (arrowImage != null)
        {
            if (!val)
            {
                if (arrowAnim != null)
                {
                    arrowAnim.cancel();
                    arrowAnim.reset();
                }

                arrowImage.clearAnimation();
                arrowAnim = null;
                arrowImage.invalidate();
                arrowImage.setImageResource(android.R.color.transparent);
            }
            else
            {
                arrowImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every toast in this class goes through here and uses the long duration.
     */
    public void showCustomToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the java.util.Timer thread, not the UI thread.
     */
    class BaseTimerTask extends TimerTask
    {

        public BaseTimerTask()
        {
        }

        @Override
        public void run()
        {
            timerClick();
        }
    }

    /**
     * Volley request that parses the body as a JSONObject and hands it to a
     * VolleyResponseListener. Both constructors set a 5000 ms timeout with 3 retries.
     */
    public class CustomRequest extends Request<JSONObject> {
        private VolleyResponseListener listener;
        private Map<String, String> params;

        public CustomRequest(String url, Map<String, String> params,
                             VolleyResponseListener reponseListener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = reponseListener;
            this.params = params;

            setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        public CustomRequest(int method, String url, Map<String, String> params,
                             VolleyResponseListener reponseListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);

            this.listener = reponseListener;
            this.params = params;

            setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        protected Map<String, String> getParams()
                throws AuthFailureError {
            // For POST this map becomes the form body. The GET path passes null.
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {

                // The charset comes from the Content-Type header, and Volley uses ISO-8859-1 when
                // none is given. In that case a UTF-8 mark arrives as three separate characters,
                // which the second replace removes.
                String data = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));

                // strip byte order marks before parsing
                data = data.replace("\ufeff", "");
                data = data.replace("\u00ef\u00bb\u00bf", "");
                // Cache entries follow the response's HTTP cache headers.
                return Response.success(new JSONObject(data),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley delivers this on the main thread, so the listener can touch views and show
            // toasts.
            listener.onResponse(response);
        }

        public String toHex(byte[] data) {

            // The bytes are read as an unsigned number, so leading zero bytes disappear: bytes
            // 0x00 0x0f give "f", not "000f".
            String hex = String.format("%x", new BigInteger(1, data));
            return hex;

        }
    }

    /**
     * Applies the rules that every Volley reply shares. It does not pass the JSON on to anything
     * else itself.
     */
    public class VolleyResponseListener implements Response.Listener<JSONObject> {
        /**
         * The path suffix set by startVolleyRequest, not the full URL.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onResponse(final JSONObject response) {
            Log.d("new_service_response", response.toString());
            String redirect = response.optString("redirect");
            // optString returns an empty string for a missing key. A reply that carries a redirect
            // leaves the dialog showing until something else dismisses it.
            if (redirect == null || redirect.isEmpty()) {
                guiVolleyHandler.sendEmptyMessage(0);
            }

            String flash = response.optString("flash");
            // optString turns a JSON null into the text "null", so that value is skipped as well
            // as empty text.
            if (flash != null && flash.length() > 0 && !flash.equals("null")) {
                showCustomToast(flash);
            }

            // The return after opening MainActivity skips the session, task and ban checks below.
            if (response.optBoolean("game_finish", false)) {
                showCustomToast(response.optString("conquered_message") + "\n\n" + response.optString("rule_message") + "\n\n" + response.optString("redirect_message") + "\n\n");
                Intent myIntent = new Intent(BaseActivity.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                return;
            }

            String top_notifications = response.optString("top_notifications");
            // Unlike BaseHandler, this path shows top_notifications even when a flash toast was
            // already shown.
            if (top_notifications != null && !top_notifications.equals("")) {
                showCustomToast(top_notifications);
            }

            String logged_user_id = response.optString("logged_user_id");
            if (logged_user_id != null && !logged_user_id.equals("") && !logged_user_id.equals("null")) {
                PreferenceUtil.setUserId(BaseActivity.this, logged_user_id);
            }

            String lastRequestTime = response.optString("lastRequestTime");
            if (lastRequestTime != null && !lastRequestTime.equals("")) {
                PreferenceUtil.setLastRequestTime(BaseActivity.this, lastRequestTime);
            }

            // A missing, empty or "null" user id counts as an expired session on every screen
            // except MainActivity and the two leaderboard tabs. Those screens set the flag, return
            // to MainActivity and skip the remaining checks.
            if ((logged_user_id == null || logged_user_id.equals("") || logged_user_id.equals("null")) && !(BaseActivity.this instanceof MainActivity)) {
                if (!(BaseActivity.this instanceof LeaderboardKingsTabActivity) && !(BaseActivity.this instanceof LeaderboardAlliancesTabActivity)) {
                    isSessionExpired = true;
                    Intent myIntent = new Intent(BaseActivity.this, MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                    return;
                }
            }

            String ios_task_finished = response.optString("ios_task_finished");
            // Same rule as in BaseHandler: reset the guide indicator to -1 and open TasksActivity
            // on top of this screen.
            if (ios_task_finished != null && !ios_task_finished.isEmpty() && !ios_task_finished.equals("null")) {
                PreferenceUtil.setGuideIndicator(BaseActivity.this, -1);
                Intent taskActivityIntent = new Intent(BaseActivity.this, TasksActivity.class);
                startActivity(taskActivityIntent);
            }

            String user_status = response.optString("user_status");
            // A banned user leaves this screen with RESULT_CANCELED.
            if (user_status != null && user_status.equals("banned")) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

        }

    }

}
