/*
 * Runs the kingdom's main panel screen. It requests panel/index, parses the reply into panelDto,
 * and fills the resource counters, badges, building progress overlays, timers and popups from it.
 * A periodic timerClick posts message codes to PanelHandler, whose handleMessage counts down the
 * protection, gift and campaign timers, advances building progress, rotates the last-actions strip
 * and shakes highlighted buttons. Taps on the background are turned into screen fractions and
 * matched against building areas to open that building's screen. In-app billing runs alongside: an
 * owned purchase is stored, sent to the server and consumed, and a stored purchase is re-sent on
 * resume before the panel reloads.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkBadgeView;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkLinearLayout;
import kingdom.strategy.war.customViews.WkRelativeLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.PanelBuilding;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.DiamondResultDto;
import kingdom.strategy.war.dtos.PanelDto;
import kingdom.strategy.war.dtos.WeakReferenceHandler;
import kingdom.strategy.war.enums.Buildings;
import kingdom.strategy.war.utils.AccountUtil;
import kingdom.strategy.war.utils.IABUtil;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.NumberBadgeUtil;
import kingdom.strategy.war.utils.PreferenceUtil;
import kingdom.strategy.war.utils.ScreenUtil;
import kingdom.strategy.war.utils.TextConvertUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PanelActivity extends BaseActivity
{
    static final String TAG = "WarKingdomsIAP_PANEL";
    private PanelDto panelDto = null;
    /**
     * A value of -1 means no countdown is running. timerClick posts COUNTDOWN_TIMER only while at
     * least one of these three is zero or more, and trigger_countdown_timer lowers the protection
     * and gift values by one on each call, and the campaign value only when campaign data exists.
     */
    private long protectionSecondsLeft = -1;
    private long giftRemainingTimeLeft = -1;
    private long campaignRemainingTimeLeft = -1;
    /**
     * Counts ticks between last-actions rotations. When it reaches 2, timerClick posts
     * LAST_ACTIONS_CYCLE and resets it, so the strip advances on every third tick.
     */
    private int recycleTimer = 0;
    /**
     * Index of the next api_last_action entry to show. trigger_last_actions_cycle wraps it back to
     * 0 after the last entry.
     */
    private int recycleOrder = 0;
    /**
     * Each badge is created on first use by NumberBadgeUtil.addBadgeToView and then kept. Later
     * panel replies only change its number and do not attach a second badge to the same view.
     */
    private WkBadgeView newsBadge = null, processBadge = null, newAgeBadge = null, taskBadge = null, campaignBadge = null, logsBadge = null, forumBadge = null, militaryBadge = null;
    private int refreshTimer = 60 * 2;

    /**
     * True while the protection description box is open. The protection title click toggles it,
     * and a click on the box itself clears it.
     */
    private boolean isProtectionDescOpen = false;

    /**
     * Tap areas for the seven buildings, built from the start and end points in Buildings.
     * onSingleTapUp tests them in this same order, so if two areas both accept a tap, the earlier
     * one wins.
     */
    private PanelBuilding market = new PanelBuilding(Buildings.MARKET.getStartPoint(), Buildings.MARKET.getEndPoint());
    private PanelBuilding castle = new PanelBuilding(Buildings.CASTLE.getStartPoint(), Buildings.CASTLE.getEndPoint());
    private PanelBuilding academy = new PanelBuilding(Buildings.ACADEMY.getStartPoint(), Buildings.ACADEMY.getEndPoint());
    private PanelBuilding siegeworkshop = new PanelBuilding(Buildings.SIEGEWORKSHOP.getStartPoint(), Buildings.SIEGEWORKSHOP.getEndPoint());
    private PanelBuilding barracks = new PanelBuilding(Buildings.BARRACKS.getStartPoint(), Buildings.BARRACKS.getEndPoint());
    private PanelBuilding citywall = new PanelBuilding(Buildings.CITY_WALL.getStartPoint(), Buildings.CITY_WALL.getEndPoint());
    private PanelBuilding village = new PanelBuilding(Buildings.VILLAGE.getStartPoint(), Buildings.VILLAGE.getEndPoint());

    /**
     * Set by startProgresses when the barracks has a running process. The protection description
     * handlers read it to hide the barracks overlay (progressImage6) while the description is open
     * and to show it again on close.
     */
    private boolean isBarrackProgressVisible = false;
    /**
     * Tick counter for SHAKE. timerClick posts SHAKE when this is a multiple of 3 before it is
     * incremented, so on ticks 1, 4, 7 and so on.
     */
    private int shakeTimer = 0;

    /**
     * Guards the gift button. A reply that carries a gift time sets it true, a click that opens
     * BonusActivity clears it, and onResume clears it again before a new panel request, so each
     * reply allows at most one launch.
     */
    private boolean bonusButtonAvailable = false;
    /**
     * Screen size in pixels, used to turn raw tap coordinates into fractions between 0 and 1.
     */
    private Point screenSize;
    private GestureDetector gdetector;
    /**
     * Raw press coordinates stored by onDown and compared with the lift point in onSingleTapUp.
     */
    private double x_start, y_start;
    /**
     * Makes onWindowFocusChanged act only on the first focus gain.
     */
    private boolean windowAdded = false;
    /**
     * Message codes posted by timerClick, plus REFRESH from trigger_countdown_timer.
     * PanelHandler.handleMessage switches on them.
     */
    private static final int COUNTDOWN_TIMER = 0;
    private static final int LAST_ACTIONS_CYCLE = 1;
    private static final int REFRESH = 2;
    private static final int PROGRESS_BAR = 3;
    private static final int SHAKE = 4;

    /**
     * Views that the SHAKE message animates. It is rebuilt from each panel reply, and
     * trigger_countdown_timer adds or removes the gift button as its countdown crosses zero.
     */
    private List<View> shakeList;
    /**
     * Raw panel reply. onWindowFocusChanged passes its tutorial section unchanged to
     * GameTutorialActivity.
     */
    private JSONObject panelJsonObject;
    public Bitmap pan_back;
    private WkTextView giftTimerLabel, campaignTimerLabel, protection, last_actions;
    private IabHelper mHelper;
    private PanelHandler handler;
    private String tutorialParams;
    /**
     * Static, so its value lives across instances of this screen. setTutorialParams sets it to 1
     * when a tutorial step is marked last. Each following onResume then points the arrow at the
     * gift, campaign and tasks buttons in turn (1 to 2 to 3 to 0).
     */
    public static int tutorialState = 0;
    private String userInfo;

    /**
     * Response handlers for the panel reload, the payment confirmation and logout. They are
     * created at the end of onCreate and reused for every request of that kind.
     */
    private VolleyResponseListener panelIndexListener, paymentPlayPaymentListener, logoutListener;

    /**
     * Sets each navigation label from LanguageUtil, using its label key and passing the bundled
     * string resource alongside. A label missing from the layout is skipped. onResume calls this
     * on every return to the screen.
     */
    private void setLanguageTexts() {
        WkTextView mTextView = (WkTextView) findViewById(R.id.textView1);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.military", getString(R.string.military)));
        }
        mTextView = (WkTextView) findViewById(R.id.textView2);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.logs", getString(R.string.logs)));
        }
        mTextView = (WkTextView) findViewById(R.id.wktv_inbox);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.inbox", getString(R.string.inbox)));
        }
        mTextView = (WkTextView) findViewById(R.id.textView3);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.map", getString(R.string.map)));
        }
        mTextView = (WkTextView) findViewById(R.id.textView4);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.alliance", getString(R.string.alliance)));
        }
        mTextView = (WkTextView) findViewById(R.id.textView5);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.leaderboard", getString(R.string.leaderboard)));
        }
        mTextView = (WkTextView) findViewById(R.id.textView6);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.tasks", getString(R.string.tasks)));
        }
        mTextView = (WkTextView) findViewById(R.id.wktv_processes);
        if (mTextView != null){
            mTextView.setText(LanguageUtil.getValue(database.db, "label.processes", getString(R.string.processes)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the name is already set while the base class runs its
        // own onCreate.
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel);

        // If AccountUtil.controlPackage rejects the application context, the screen closes at once
        // with RESULT_CANCELED. In that case none of the listeners or the billing helper below are
        // set up.
        if (!AccountUtil.controlPackage(getApplicationContext())){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        last_actions = (WkTextView) findViewById(R.id.wktv_last_actions);

        shakeList = new ArrayList<View>();

        userInfo = TAG + "-" + PreferenceUtil.getLastWorld(this, "test.") + "-" + PreferenceUtil.getUserId(this) + ":";

        // Each navigation button starts its screen with a plain Intent and no extras. The same
        // pattern repeats for the buttons below.
        findViewById(R.id.military).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PanelActivity.this, MilitaryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PanelActivity.this, LogsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, InboxActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PanelActivity.this, MapActivity2.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.alliance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PanelActivity.this, AllianceActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.leaderboard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PanelActivity.this, LeaderboardActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.resource_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, KingdomInfoActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.embassy_news).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PanelActivity.this, EmbassyNewsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imageButtonCampaign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored only when campaign data exists and isReady is 0. If no panel
                // reply has arrived yet, or it has no campaign, the campaign screen still opens.
                if (panelDto != null && panelDto.campaign != null) {
                    if (panelDto.campaign.isReady == 0) {
                        return;
                    }
                }
                Intent intent = new Intent(PanelActivity.this, CampaignActivity.class);
                startActivity(intent);
            }
        });

        ((WkTextView) findViewById(R.id.textViewCampaign)).setText("");

        findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, TasksActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imageButton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, ViewChallengeWorldActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.diamond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, DiamondActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.process).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, ProcessesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Only onDown and onSingleTapUp do any work. onDown records the press point, and
        // onSingleTapUp turns a short tap into a building launch. Every callback returns false.
        gdetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                // ITS CLICK!!!
                float x_stop = ev.getRawX();
                float y_stop = ev.getRawY();
                // The tap counts only if the finger moved less than 15 pixels on both axes between
                // press and lift; a longer drag opens nothing.
                if (Math.abs(x_start - x_stop) < 15 && Math.abs(y_start - y_stop) < 15) {
                    // Coordinates become fractions of the screen so the building areas hold for
                    // any screen size. For example, a tap at raw (540, 480) on a 1080 by 1920
                    // screen gives xRate 0.5 and yRate 0.25.
                    double xRate = (double) ev.getRawX() / screenSize.x;
                    double yRate = (double) ev.getRawY() / screenSize.y;
                    // Only the first building whose isClicked accepts the fractions opens its
                    // screen. A tap that matches none is only logged.
                    if (market.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, MarketActivity.class);
                        startActivity(intent);
                    } else if (castle.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, CastleActivity.class);
                        startActivity(intent);
                    } else if (academy.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, AcademyActivity.class);
                        startActivity(intent);
                    } else if (siegeworkshop.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, WorkshopActivity.class);
                        startActivity(intent);
                    } else if (barracks.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, BarrackActivity.class);
                        startActivity(intent);
                    } else if (citywall.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, CityWallActivity.class);
                        startActivity(intent);
                    } else if (village.isClicked(xRate, yRate)) {
                        Intent intent = new Intent(PanelActivity.this, VillageActivity.class);
                        startActivity(intent);
                    } else {
                        Log.d("touched", "none");
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                x_start = e.getRawX();
                y_start = e.getRawY();
                return false;
            }
        });
        // Read here in onCreate, before any touch can reach the detector, because onSingleTapUp
        // divides by it.
        screenSize = ScreenUtil.getScreenSize(this);

        // Created in onCreate, before onResume calls startTimer, so the handler exists by the time
        // timerClick first posts to it.
        handler = new PanelHandler(this);

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");

        mHelper.enableDebugLogging(false);

        Log.d(TAG, "Starting setup.");
        // First step of the billing chain. If setup succeeds, the inventory query continues in
        // mGotInventoryListener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup is only reported through complain, and no inventory query
                // follows.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // The callback arrives asynchronously, so the helper is checked before it is used.
                if (mHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });


        // Handles every panel/index reply, whether it comes from onResume, from the payment
        // confirmation or from REFRESH. It swaps panelDto and rewrites the screen from it.
        // Containers removed here (tasks, gift) stay detached for the rest of this activity's
        // life, which is why later lookups check for null.
        this.panelIndexListener = new BaseActivity.VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Cleared first so each reply starts with no shaking views. The sections below add
                // back the ones that still apply.
                if (shakeList == null) {
                    shakeList = new ArrayList<View>();
                } else {
                    shakeList.clear();
                }
                // Every timer method and click handler reads panelDto, so it is replaced before
                // anything else. The user name and id are stored in preferences for other screens
                // and for REFRESH.
                panelDto = JsonUtil.getObject(PanelDto.class, response.toString());
                panelJsonObject = response;
                PreferenceUtil.setUserName(PanelActivity.this, panelDto.username);
                PreferenceUtil.setUserId(PanelActivity.this, panelDto.logged_user_id);

                // When notask is true, the whole task container is detached from its parent.
                // Otherwise the button and its label are shown and the button joins shakeList; a
                // null entry there is skipped by SHAKE.
                if (panelDto.notask != null && panelDto.notask) {
                    View task = findViewById(R.id.middleTop2);
                    if (task != null) {
                        ((ViewGroup) task.getParent()).removeView(task);
                    }
                } else {
                    View v = findViewById(R.id.imageButton2);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    View taskLabel = findViewById(R.id.textView6);
                    if (taskLabel != null) {
                        taskLabel.setVisibility(View.VISIBLE);
                    }
                    shakeList.add(v);
                }

                // The campaign countdown restarts from the server's remainingTime on every reply.
                // A ready campaign gets a red label, shakes and shows badge 1. Otherwise the label
                // is white, the button leaves shakeList and the badge shows 0.
                if (panelDto.campaign != null) {
                    findViewById(R.id.middleTopCampaign).setVisibility(View.VISIBLE);
                    campaignRemainingTimeLeft = panelDto.campaign.remainingTime;
                    campaignTimerLabel = (WkTextView) findViewById(R.id.textViewCampaign);
                    WkImageView wkIv = (WkImageView) findViewById(R.id.imageButtonCampaign);
                    if (panelDto.campaign.isReady > 0) {
                        campaignTimerLabel.setTextColor(ContextCompat.getColor(PanelActivity.this, R.color.red_1));
                        shakeList.add(wkIv);
                        if (campaignBadge == null) {
                            campaignBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, wkIv);
                        }
                        NumberBadgeUtil.setBadgeNumber(campaignBadge, String.valueOf(1));
                    } else {
                        campaignTimerLabel.setTextColor(Color.WHITE);
                        if (shakeList != null) {
                            shakeList.remove(wkIv);
                        }
                        if (campaignBadge == null) {
                            campaignBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, wkIv);
                        }
                        NumberBadgeUtil.setBadgeNumber(campaignBadge, String.valueOf(0));
                    }
                }

                // A missing or empty giftRemainingTime removes the gift container. Otherwise the
                // string is parsed as seconds and the countdown takes over the label from the next
                // tick.
                if (panelDto.giftRemainingTime == null || panelDto.giftRemainingTime.isEmpty()) {
                    View giftButtonParent = findViewById(R.id.middleTop3);
                    if (giftButtonParent != null)
                        ((ViewGroup) giftButtonParent.getParent()).removeView(giftButtonParent);
                } else {
                    bonusButtonAvailable = true;
                    View giftButton = findViewById(R.id.imageButton3);
                    if (giftButton != null) {
                        giftButton.setVisibility(View.VISIBLE);
                        giftRemainingTimeLeft = Long.parseLong(panelDto.giftRemainingTime);
                        giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
                        giftTimerLabel.setVisibility(View.VISIBLE);
                        giftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the bonus only when the countdown has reached 0 or below
                                // and the flag is still set. Clearing the flag first means a
                                // second tap before the next panel reply does nothing.
                                if (giftRemainingTimeLeft <= 0 && bonusButtonAvailable) {
                                    bonusButtonAvailable = false;
                                    Intent intent = new Intent(PanelActivity.this, BonusActivity.class);
                                    intent.putExtra("bonus_time", "" + giftRemainingTimeLeft);
                                    intent.putExtra("bonus_hour", panelDto.giftHour);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Only an exact 0 shows the bonus label and starts shaking at once. For a
                        // positive value, trigger_countdown_timer shows the time and adds the
                        // button to shakeList once the count reaches 0 or below.
                        if (giftRemainingTimeLeft == 0) {
                            giftTimerLabel.setText(LanguageUtil.getValue(database.db, "label.bonus", getString(R.string.bonus)).toUpperCase());
                            if (shakeList != null) {
                                shakeList.add(giftButton);
                            }
                        }
                    }
                }


                // Lays out the building progress overlays from the fresh building_processes. After
                // this, trigger_progress_bar_increment advances them on each tick.
                startProgresses();

                if (panelDto != null && panelDto.resources != null) {
                    WkTextView mTextView = (WkTextView) findViewById(R.id.wktv_diamonds);
                    if (mTextView != null) {
                        // Diamonds go through getThreeDecimalNumber, while gold, food and wood
                        // below are shortened with shortenInteger.
                        mTextView.setText(TextConvertUtil.getThreeDecimalNumber("" + panelDto.resources.diamond));
                    }
                    mTextView = (WkTextView) findViewById(R.id.wktv_golds);
                    if (mTextView != null) {
                        mTextView.setText(TextConvertUtil.shortenInteger(panelDto.resources.gold));
                    }
                    // The storage cap for the current age comes from resource_limits, keyed by the
                    // age string; -1 means no cap was found. The counter turns tile_red once the
                    // amount has reached the cap. For example, with a cap of 5000, gold of 5000 or
                    // 5200 turns red, but 4999 does not.
                    int upper = -1;
                    if (panelDto.resource_limits.gold.get(panelDto.age) != null) {
                        upper = panelDto.resource_limits.gold.get(panelDto.age);
                    }
                    if (upper > 0 && upper <= panelDto.resources.gold) {
                        mTextView.setTextColor(getResources().getColor(R.color.tile_red));
                    }

                    mTextView = (WkTextView) findViewById(R.id.wktv_food);
                    if (mTextView != null) {
                        mTextView.setText(TextConvertUtil.shortenInteger(panelDto.resources.food));
                    }
                    // Same cap check for food, with upper reset to -1 first so the gold cap cannot
                    // carry over.
                    upper = -1;
                    if (panelDto.resource_limits.food.get(panelDto.age) != null) {
                        upper = panelDto.resource_limits.food.get(panelDto.age);
                    }
                    if (upper > 0 && upper <= panelDto.resources.food) {
                        mTextView.setTextColor(getResources().getColor(R.color.tile_red));
                    }

                    mTextView = (WkTextView) findViewById(R.id.wktv_wood);
                    if (mTextView != null) {
                        mTextView.setText(TextConvertUtil.shortenInteger(panelDto.resources.wood));
                    }
                    // Same cap check for wood.
                    upper = -1;
                    if (panelDto.resource_limits.wood.get(panelDto.age) != null) {
                        upper = panelDto.resource_limits.wood.get(panelDto.age);
                    }
                    if (upper > 0 && upper <= panelDto.resources.wood) {
                        mTextView.setTextColor(getResources().getColor(R.color.tile_red));
                    }
                    mTextView = (WkTextView) findViewById(R.id.wktv_age_point);
                    if (mTextView != null) {
                        mTextView.setText(TextConvertUtil.getThreeDecimalNumber("" + panelDto.age_point));
                    }
                    mTextView = (WkTextView) findViewById(R.id.wktv_protection_description);
                    if (mTextView != null) {
                        // The protection box text is the heading and the description joined by a
                        // blank line.
                        mTextView.setText(panelDto.protection_mode_text_head + "\n\n" + panelDto.protection_mode_text_desc);
                    }
                    // The news and process badges are set whenever the count is 0 or more, so a
                    // count of 0 is also passed to the badge.
                    if (panelDto.getNewsCount() >= 0) {
                        View mView = findViewById(R.id.inbox);
                        if (newsBadge == null) {
                            newsBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(newsBadge, String.valueOf("" + panelDto.getNewsCount()));
                    }

                    // The military badge shows 1 only when colonization is the string "1". Any
                    // other value, including null, sets it to 0.
                    if (null!=panelDto.colonization && panelDto.colonization.equals("1")){
                        View mView = findViewById(R.id.military);
                        if (militaryBadge == null) {
                            militaryBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(militaryBadge, "1");
                    }else{
                        View mView = findViewById(R.id.military);
                        if (militaryBadge == null) {
                            militaryBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(militaryBadge, "0");
                    }

                    if (panelDto.getOngoingProcessCount() >= 0) {
                        View mView = findViewById(R.id.process);
                        if (processBadge == null) {
                            processBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(processBadge, String.valueOf("" + panelDto.getOngoingProcessCount()));
                    }
                    // new_age_available may arrive as the text "null", which is treated like a
                    // missing value and gives badge 0. Any other non-null value gives badge 1.
                    if (panelDto.new_age_available != null && !panelDto.new_age_available.equals("null")) {
                        View mView = findViewById(R.id.resource_bar);
                        if (newAgeBadge == null) {
                            newAgeBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(newAgeBadge, String.valueOf(1));
                    } else {
                        View mView = findViewById(R.id.resource_bar);
                        if (newAgeBadge == null) {
                            newAgeBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(newAgeBadge, String.valueOf(0));
                    }


                    // When notask is true the task badge is hidden. Otherwise the tasks button
                    // always shows badge 1.
                    if (panelDto.notask != null && panelDto.notask) {
                        NumberBadgeUtil.hideBadgeNumber(taskBadge);
                    } else {
                        View mView = findViewById(R.id.imageButton2);
                        if (taskBadge == null) {
                            taskBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(taskBadge, String.valueOf(1));
                    }

                    // The logs and forum badges are updated only when the reply carries a count.
                    // Without one, they keep the number from the previous reply.
                    if (panelDto.notify_logs_count!=null){
                        View mView = findViewById(R.id.logs);
                        if (logsBadge == null) {
                            logsBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(logsBadge, String.valueOf(panelDto.notify_logs_count));
                    }

                    if (panelDto.forum_unreads!=null){
                        View mView = findViewById(R.id.alliance);
                        if (forumBadge == null) {
                            forumBadge = NumberBadgeUtil.addBadgeToView(PanelActivity.this, mView);
                        }
                        NumberBadgeUtil.setBadgeNumber(forumBadge, String.valueOf(panelDto.forum_unreads));
                    }

                    // age arrives as a string and is stored as an int. The same string also keys
                    // the resource_limits maps above.
                    PreferenceUtil.setAge(PanelActivity.this, Integer.parseInt(panelDto.age));

                    // protection_mode holds either the text "false" or the remaining protection
                    // seconds. Any other value starts the countdown from it and shows the
                    // protection box.
                    if (!panelDto.protection_mode.equals("false")) {
                        protectionSecondsLeft = Long.parseLong(panelDto.protection_mode);
                        WkTextView protection_title = (WkTextView) findViewById(R.id.textView10);
                        WkRelativeLayout protection_view = (WkRelativeLayout) findViewById(R.id.wklo_protection);
                        final WkLinearLayout wklo_protection_desc = (WkLinearLayout) findViewById(R.id.wklo_protection_desc);
                        if (protection_view != null) {
                            protection_view.setVisibility(View.VISIBLE);
                            // The title toggles the description. While the description is open,
                            // the barracks progress overlay is hidden; on close it comes back only
                            // if a barracks process is running.
                            protection_title.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isProtectionDescOpen) {
                                        wklo_protection_desc.setVisibility(View.GONE);
                                        isProtectionDescOpen = false;
                                        if(isBarrackProgressVisible) {
                                            findViewById(R.id.progressImage6).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        wklo_protection_desc.setVisibility(View.VISIBLE);
                                        isProtectionDescOpen = true;
                                        if(isBarrackProgressVisible) {
                                            findViewById(R.id.progressImage6).setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });

                            // A tap on the open description closes it the same way a second tap on
                            // the title does.
                            wklo_protection_desc.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    wklo_protection_desc.setVisibility(View.GONE);
                                    if(isBarrackProgressVisible) {
                                        findViewById(R.id.progressImage6).setVisibility(View.VISIBLE);
                                    }
                                    isProtectionDescOpen = false;
                                }
                            });

                        }
                        // The first text uses the raw protection_mode string. After that,
                        // trigger_countdown_timer rewrites it on each tick from
                        // protectionSecondsLeft, keeping the same four-space lead.
                        protection = (WkTextView) findViewById(R.id.textView10);
                        if (protection != null) {
                            protection.setText("    " + TextConvertUtil.convertSecondsToString(panelDto.protection_mode));
                        }
                    } else {
                        View mView = findViewById(R.id.wklo_protection);
                        if (mView != null) {
                            mView.setVisibility(View.GONE);
                        }
                    }

                    // The alliance id is stored for other screens on every reply, whatever its
                    // value.
                    PreferenceUtil.setAllianceId(PanelActivity.this, panelDto.alliance_id);


                    // Called now so the last-actions strip shows an entry straight away instead of
                    // waiting for the third tick.
                    trigger_last_actions_cycle();
                    // Shows the challenge button and starts its frame animation. The start is
                    // posted to the button, so it runs after the current message, once the
                    // visibility change is in place. The null check covers a button with no
                    // background.
                    if (panelDto.challenges != null) {
                        ImageView armButton = (ImageView) findViewById(R.id.imageButton4);
                        armButton.setVisibility(View.VISIBLE);
                        final AnimationDrawable armAnim = (AnimationDrawable) armButton.getBackground();
                        armButton.post(new Runnable() {
                            @Override
                            public void run() {
                                if (armAnim != null) {
                                    armAnim.start();
                                }
                            }
                        });
                    }
                    // The war alert icon is hidden when war_alert is null or 0, and shown for any
                    // other value.
                    if (panelDto.war_alert == null || panelDto.war_alert == 0) {
                        ImageView warAlert = (ImageView) findViewById(R.id.wkiv_warAlert);
                        if (warAlert != null) {
                            warAlert.setVisibility(View.GONE);
                        }
                    } else {
                        ImageView warAlert = (ImageView) findViewById(R.id.wkiv_warAlert);
                        if (warAlert != null) {
                            warAlert.setVisibility(View.VISIBLE);
                        }
                    }
                    // firstShow equal to 1 opens the panel tutorial on top of this screen, and it
                    // does so on every reply that carries that value.
                    if (panelDto.firstShow != null && panelDto.firstShow == 1) {
                        Intent intent = new Intent(PanelActivity.this, PanelTutorialActivity.class);
                        startActivity(intent);
                    }

                    // The invitation popup opens only when both the alliance id and the name are
                    // present. FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once the
                    // user leaves it.
                    if (panelDto.allianceInvitation != null) {
                        if (panelDto.allianceInvitation.allianceId != null && panelDto.allianceInvitation.allianceName != null) {
                            Intent intent = new Intent(PanelActivity.this, ViewAllianceInvitationsPopupActivity.class);
                            intent.putExtra("invitation_id", panelDto.allianceInvitation.invitationId);
                            intent.putExtra("alliance_id", panelDto.allianceInvitation.allianceId);
                            intent.putExtra("alliance_name", panelDto.allianceInvitation.allianceName);
                            intent.putExtra("reward", panelDto.allianceInvitation.reward);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }
                    }
                }
            }
        };

        // Confirms a purchase with the server. Only success equal to 1 removes the stored purchase
        // for that order id and reloads the panel. On any other result the stored purchase stays,
        // so the next onResume sends it again.
        this.paymentPlayPaymentListener = new BaseActivity.VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                DiamondResultDto result = JsonUtil.getObject(DiamondResultDto.class, response.toString());
                if (result != null && result.success != null && result.success == 1) {
                    IABUtil.removeConsumedPurchaseInfo(PanelActivity.this, result.order_id);
                    startVolleyRequest(Request.Method.GET, null, "panel/index", panelIndexListener);
                }
            }
        };
        // RESULT_OK plus finish hands control back to the screen that started this one. onResume
        // uses the same result when no user id is stored.
        this.logoutListener = new VolleyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    /**
     * Second step of the billing chain. It checks each product id in DiamondActivity.packagesNames
     * and handles only the first owned purchase it finds. That purchase is stored through IABUtil
     * before it is sent and consumed, so it can be re-sent from onResume if the server does not
     * confirm. Because it returns after one purchase, any others wait for a later query.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            for (int i = 0; i < DiamondActivity.packagesNames.length; i++) {
                Purchase purchase = inventory.getPurchase(DiamondActivity.packagesNames[i]);
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    IABUtil.addConsumedPurchaseInfo(PanelActivity.this, purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson());
                    sendPurchaseToWK(purchase);
                    Log.d(TAG, "Consuming package " + purchase.getSku());
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    return;
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Last step of the billing chain. It only logs the outcome, since the server confirmation is
     * handled separately by paymentPlayPaymentListener.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        complain("Error while consuming: " + result);
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * Posts the stored user id with the purchase's signature and original JSON to the payment
     * endpoint. The reply goes to paymentPlayPaymentListener, which reloads the panel on success.
     */
    private void sendPurchaseToWK(Purchase purchase) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", PreferenceUtil.getUserId(PanelActivity.this)));
        params.add(new BasicNameValuePair("signature", purchase.getSignature()));
        params.add(new BasicNameValuePair("data", purchase.getOriginalJson()));
        startVolleyRequest(Request.Method.POST, params, "payment/googleplay_payment.php", paymentPlayPaymentListener);
    }

    /**
     * Re-sends a purchase kept by IABUtil; onResume calls it. The stored text is split on
     * "-wkiap-", and the second and third parts are sent as signature and data, so the stored
     * value is expected to have at least three parts.
     */
    private void sendPurchaseToWK() {
        String purchaseInfo = IABUtil.getConsumedPurchaseInfo(this);
        if (purchaseInfo != null && !purchaseInfo.isEmpty() && purchaseInfo.length() != 0) {
            String[] params = purchaseInfo.split("-wkiap-");
            List<NameValuePair> mParams = new ArrayList<NameValuePair>();
            mParams.add(new BasicNameValuePair("user_id", PreferenceUtil.getUserId(PanelActivity.this)));
            mParams.add(new BasicNameValuePair("signature", params[1]));
            mParams.add(new BasicNameValuePair("data", params[2]));
            startVolleyRequest(Request.Method.POST, mParams, "payment/googleplay_payment.php", paymentPlayPaymentListener);
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


    /**
     * Logs billing errors at error level and forwards them to alert with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** WK IAP Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        Log.d(TAG, "Showing alert dialog: " + message);
    }

    /**
     * Hides all seven overlays first, so a building that is no longer busy loses its bar. Then,
     * for each busy building, it shows the overlay and fills it from building_processes. Progress
     * is the elapsed share in whole percent: totalTime 600 with remainingTime 150 gives (600 -
     * 150) / 600 * 100 = 75.
     */
    private void startProgresses() {
        WkRelativeLayout villageProgress = (WkRelativeLayout) findViewById(R.id.progressImage);
        WkRelativeLayout castleProgress = (WkRelativeLayout) findViewById(R.id.progressImage2);
        WkRelativeLayout marketProgress = (WkRelativeLayout) findViewById(R.id.progressImage3);
        WkRelativeLayout academyProgress = (WkRelativeLayout) findViewById(R.id.progressImage4);
        WkRelativeLayout workshopProgress = (WkRelativeLayout) findViewById(R.id.progressImage5);
        WkRelativeLayout barracksProgress = (WkRelativeLayout) findViewById(R.id.progressImage6);
        WkRelativeLayout cityWallProgress = (WkRelativeLayout) findViewById(R.id.progressImage7);

        villageProgress.setVisibility(View.GONE);
        castleProgress.setVisibility(View.GONE);
        marketProgress.setVisibility(View.GONE);
        academyProgress.setVisibility(View.GONE);
        workshopProgress.setVisibility(View.GONE);
        barracksProgress.setVisibility(View.GONE);
        cityWallProgress.setVisibility(View.GONE);

        // The same steps repeat for each building below, each with its own views and its map key
        // in building_processes.
        if (panelDto.isVillageBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("village");
            villageProgress.setVisibility(View.VISIBLE);
            // totalTime arrives as a string and is parsed here, while remainingTime is already
            // numeric.
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.villageProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.villageProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            // An upgrade hides the unit count. INVISIBLE keeps the label's space in the layout,
            // unlike GONE.
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.villageProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                // The count is the remaining time over unitTime, cut to an int, plus one. For
                // example, remaining 250 with unitTime 100 gives 2 + 1, shown as x3.
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.villageProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
        if (panelDto.isCastleBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("castle");
            castleProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.castleProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.castleProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.castleProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.castleProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
        if (panelDto.isMarketBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("market");
            marketProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.marketProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.marketProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.marketProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.marketProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
        if (panelDto.isAcademyBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("academy");
            academyProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.academyProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.academyProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.academyProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.academyProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }

        if (panelDto.isSiegeWorkshopBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("siegeworkshop");
            workshopProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.workshopProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.workshopProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.workshopProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.workshopProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
        // Only the barracks also sets isBarrackProgressVisible, which the protection description
        // handlers read.
        if (panelDto.isBarrackBusy()) {
            isBarrackProgressVisible = true;
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("barracks");
            barracksProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.barracksProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.barracksProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.barracksProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.barracksProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
        if (panelDto.isCityWallBusy()) {
            PanelDto.BuildingProcess buildingProcess = panelDto.building_processes.get("citywall");
            cityWallProgress.setVisibility(View.VISIBLE);
            double totalTime = Double.parseDouble(buildingProcess.totalTime);
            WkTextView rightTV = (WkTextView) findViewById(R.id.cityWallProgress_tv2);
            rightTV.setText(TextConvertUtil.convertSecondsToString(buildingProcess.remainingTime));
            double doubleRemainingTime = buildingProcess.remainingTime;
            ProgressBar pBar = (ProgressBar) findViewById(R.id.cityWallProgress_pb);
            pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
            if (buildingProcess.isUpgrade.equals("1")) {
                WkTextView tv1 = (WkTextView) findViewById(R.id.cityWallProgress_tv1);
                tv1.setVisibility(View.INVISIBLE);
            } else {
                int unitCount = (int) (buildingProcess.remainingTime / buildingProcess.unitTime) + 1;
                WkTextView tv1 = (WkTextView) findViewById(R.id.cityWallProgress_tv1);
                tv1.setText("x" + unitCount);
            }
        }
    }

    /**
     * Touches that no view consumes reach the gesture detector, which runs the building tap test.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        return gdetector.onTouchEvent(e);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.panel, menu);
        return true;
    }

    /**
     * Logout asks the server first; the screen closes only when logoutListener receives the reply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.panel_logout) {
            startVolleyRequest(com.android.volley.Request.Method.GET, null, "login/logout", logoutListener);
        }
        return false;
    }

    private boolean connect(){
        return false;
    }
    @Override
    protected void onResponseOK(Object obj, WkService service){}
    @Override
    protected void onResponseError(){}
    /**
     * Runs on each base-class timer tick between startTimer in onResume and stopTimer in onPause.
     * It does no view work itself and only posts codes to handler. Each tick posts PROGRESS_BAR,
     * posts COUNTDOWN_TIMER while any countdown is zero or more, posts LAST_ACTIONS_CYCLE on every
     * third tick, and posts SHAKE on ticks 1, 4, 7 and so on.
     */
    @Override
    protected void timerClick()
    {
        if (protectionSecondsLeft >= 0 || giftRemainingTimeLeft >= 0 || campaignRemainingTimeLeft >= 0) {
            handler.sendEmptyMessage(COUNTDOWN_TIMER);
        }
        if (recycleTimer == 2) {
            handler.sendEmptyMessage(LAST_ACTIONS_CYCLE);
            recycleTimer = 0;
        } else {
            recycleTimer++;
        }
        handler.sendEmptyMessage(PROGRESS_BAR);
        if (shakeTimer % 3 == 0) {
            handler.sendEmptyMessage(SHAKE);
        }
        shakeTimer++;
    }

    /**
     * Static, so it holds no implicit reference to the activity. The activity is passed in through
     * WeakReferenceHandler's constructor, and each message is dispatched together with it to
     * handleMessage.
     */
    private static class PanelHandler extends WeakReferenceHandler<PanelActivity> {

        public PanelHandler(PanelActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(PanelActivity reference, Message msg) {
            switch (msg.what) {
                case SHAKE:
                    // One shake animation is loaded per message and started on every non-null view
                    // in shakeList, and only when animations are enabled in PreferenceUtil.
                    if (reference.shakeList != null && PreferenceUtil.isAnimationsAvailable(reference)) {
                        Animation shake = AnimationUtils.loadAnimation(reference, R.anim.shake);
                        for (int i = 0; i < reference.shakeList.size(); i++) {
                            if (reference.shakeList.get(i) != null) {
                                (reference.shakeList.get(i)).startAnimation(shake);
                            }
                        }
                    }
                    break;
                case COUNTDOWN_TIMER:
                    reference.trigger_countdown_timer();
                    break;
                case LAST_ACTIONS_CYCLE:
                    reference.trigger_last_actions_cycle();
                    break;
                // Reloads the panel with the user id in the path. The reply goes through
                // panelIndexListener like any other panel reply.
                case REFRESH:
                    reference.startVolleyRequest(Request.Method.GET, null, "panel/index/" + PreferenceUtil.getUserId(reference), reference.panelIndexListener);
                    break;
                case PROGRESS_BAR:
                    reference.trigger_progress_bar_increment();
                    break;
            }
        }
    }

    /**
     * Runs on each tick. For each building process it redraws the time, the bar and the unit count
     * from remainingTime, then lowers it by one. When a process is finished, its overlay is hidden
     * and its agePoint is added to the age-point counter and then zeroed. The finished branch
     * keeps running on later ticks but adds the points only once: age_point "120" with agePoint 15
     * becomes "135" and then stays.
     */
    private void trigger_progress_bar_increment() {
        // Nothing runs before the first reply or when no building has a process.
        if (panelDto != null && panelDto.building_processes != null && panelDto.building_processes.size() > 0) {
            Set<Map.Entry<String, PanelDto.BuildingProcess>> entrySet = panelDto.building_processes.entrySet();
            Iterator<Map.Entry<String, PanelDto.BuildingProcess>> entryIterator = entrySet.iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, PanelDto.BuildingProcess> processEntry = entryIterator.next();
                PanelDto.BuildingProcess process = processEntry.getValue();
                // For the village, any remaining time of zero or less counts as finished.
                if (processEntry.getKey().equals("village")) {
                    if (process.remainingTime > 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.villageProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.villageProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.villageProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.villageProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage).setVisibility(View.GONE);
                        // age_point is kept as a string, so it is parsed, summed and written back
                        // as text.
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("castle")) {
                    // Each building from here on follows the same redraw-then-decrement steps,
                    // with its own overlay id.
                    if (process.remainingTime != 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.castleProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.castleProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.castleProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.castleProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage2).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("market")) {
                    if (process.remainingTime != 0) {
                        isBarrackProgressVisible = true;
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.marketProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.marketProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.marketProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.marketProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        isBarrackProgressVisible = false;
                        findViewById(R.id.progressImage3).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("academy")) {
                    if (process.remainingTime != 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.academyProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.academyProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.academyProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.academyProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage4).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("siegeworkshop")) {
                    if (process.remainingTime != 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.workshopProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.workshopProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.workshopProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.workshopProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage5).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("barracks")) {
                    if (process.remainingTime != 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.barracksProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.barracksProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.barracksProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.barracksProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage6).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
                if (processEntry.getKey().equals("citywall")) {
                    if (process.remainingTime != 0) {
                        double totalTime = Double.parseDouble(process.totalTime);
                        WkTextView rightTV = (WkTextView) findViewById(R.id.cityWallProgress_tv2);
                        rightTV.setText(TextConvertUtil.convertSecondsToString(process.remainingTime));
                        double doubleRemainingTime = process.remainingTime;
                        ProgressBar pBar = (ProgressBar) findViewById(R.id.cityWallProgress_pb);
                        pBar.setProgress((int) ((totalTime - doubleRemainingTime) / totalTime * 100));
                        if (process.isUpgrade.equals("1")) {
                            WkTextView tv1 = (WkTextView) findViewById(R.id.cityWallProgress_tv1);
                            tv1.setVisibility(View.INVISIBLE);
                        } else {
                            int unitCount = (int) (process.remainingTime / process.unitTime) + 1;
                            WkTextView tv1 = (WkTextView) findViewById(R.id.cityWallProgress_tv1);
                            tv1.setText("x" + unitCount);
                        }
                        process.remainingTime--;
                    } else {
                        findViewById(R.id.progressImage7).setVisibility(View.GONE);
                        panelDto.age_point = "" + (Integer.parseInt(panelDto.age_point) + process.agePoint);
                        ((WkTextView) findViewById(R.id.wktv_age_point)).setText("" + panelDto.age_point);
                        process.agePoint = 0;
                    }
                }
            }
        }
    }

    /**
     * Each call advances the three countdowns by one. The protection time is shown while it is
     * above 0. Once it reaches 0, the protection box is detached from its parent, so later calls
     * find nothing to remove.
     */
    private void trigger_countdown_timer() {
        if (protectionSecondsLeft > 0) {
            protection = (WkTextView) findViewById(R.id.textView10);
            if (protection != null) {
                protection.setText("    " + TextConvertUtil.convertSecondsToString(protectionSecondsLeft));
            }
        } else {
            View mView = findViewById(R.id.wklo_protection);
            if (mView != null) {
                ((ViewGroup)mView.getParent()).removeView(mView);
            }
        }
        protectionSecondsLeft--;
        // While the gift time is above 0, the button shows the time and stops shaking. At 0 or
        // below it shows the bonus label and joins shakeList once, because of the contains check.
        if (giftRemainingTimeLeft > 0) {
            giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
            if (giftTimerLabel != null) {
                giftTimerLabel.setText("" + TextConvertUtil.convertSecondsToString(giftRemainingTimeLeft));
            }
            View view = findViewById(R.id.imageButton3);
            if (view != null && shakeList != null && shakeList.contains(view)) {
                shakeList.remove(view);
            }
        } else {
            giftTimerLabel = (WkTextView) findViewById(R.id.textView8);
            if (giftTimerLabel != null) {
                giftTimerLabel.setText(LanguageUtil.getValue(database.db, "label.bonus", getString(R.string.bonus)).toUpperCase());
            }
            View giftBtn = findViewById(R.id.imageButton3);
            if (shakeList != null && !shakeList.contains(giftBtn)) {
                shakeList.add(giftBtn);
            }
        }
        giftRemainingTimeLeft--;
        // The campaign label shows the time while it is 0 or more. The count drops only when
        // campaign data exists. Once it falls below 0, a REFRESH is posted to fetch a new campaign
        // state and remainingTime.
        if (campaignRemainingTimeLeft >= 0) {
            campaignTimerLabel = (WkTextView) findViewById(R.id.textViewCampaign);
            if (campaignTimerLabel != null) {
                campaignTimerLabel.setText("" + TextConvertUtil.convertSecondsToString(campaignRemainingTimeLeft));
            }
        }
        if (panelDto != null && panelDto.campaign != null) {
            campaignRemainingTimeLeft--;
        }
        if (campaignRemainingTimeLeft < 0 && panelDto != null && panelDto.campaign != null) {
            handler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * Shows one entry as position/total plus the text, then moves on and wraps. With three entries
     * the strip reads 1/3, 2/3, 3/3, then 1/3 again. The guard skips the call when there is no
     * list or the index is past its end.
     */
    private void trigger_last_actions_cycle() {
        if (panelDto != null && panelDto.api_last_action != null && recycleOrder < panelDto.api_last_action.size()) {
            String s = panelDto.api_last_action.get(recycleOrder);
            last_actions.setText((recycleOrder+1) + "/" + panelDto.api_last_action.size() + ": " + s);
            if (recycleOrder + 1 < panelDto.api_last_action.size()) {
                recycleOrder++;
            } else {
                recycleOrder = 0;
            }
        }
    }

    /**
     * Stopping the timer stops the tick messages while the screen is hidden. The tutorial arrow is
     * removed at the same time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        removeArrow();
    }

    /**
     * Restarts the timer first, then closes with RESULT_OK when no user id is stored. Otherwise it
     * either re-sends a stored purchase or requests panel/index, and finally moves the tutorial
     * arrow on by one step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        if (PreferenceUtil.getUserId(PanelActivity.this) == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setLanguageTexts();
        // When a purchase is stored, only the payment is sent here. The panel is then loaded by
        // paymentPlayPaymentListener after the server reports success.
        if (IABUtil.isAnyConsumedPurchaseExist(PanelActivity.this)) {
            sendPurchaseToWK();
        } else {

            // Cleared so the gift button stays inert until the new reply enables it again.
            bonusButtonAvailable = false;
            List<NameValuePair> params = null;

            // end_tutorial=1 is added only when GameTutorialActivity reports that the tutorial has
            // ended; otherwise the request carries no parameters.
            if (GameTutorialActivity.isTutorialEnd()) {
                params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("end_tutorial", "1"));
            }

            startVolleyRequest(Request.Method.GET, params, "panel/index", panelIndexListener);
        }

        // Each resume moves one step: state 1 points at the gift button, 2 at the campaign button,
        // 3 at the tasks button, and then the sequence ends at 0.
        if (tutorialState == 1) {
            addArrowToView(findViewById(R.id.imageButton3));

            tutorialState = 2;

        } else if (tutorialState == 2) {
            addArrowToView(findViewById(R.id.imageButtonCampaign));

            tutorialState = 3;
        } else if (tutorialState == 3) {
            addArrowToView(findViewById(R.id.imageButton2));

            tutorialState = 0;
        }

    }

    /**
     * View sizes and positions are read here because setTutorialParams needs measured views.
     * windowAdded limits this to the first focus gain. If no panel reply with tutorial steps has
     * arrived by then, nothing is launched.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!windowAdded && hasFocus) {
            windowAdded = true;
            if (panelDto != null && panelDto.tutorial != null && panelDto.tutorial.size() > 0) {

                setTutorialParams();

                // The tutorial JSON is taken from the raw reply rather than from panelDto.
                // tutorial_params is added only when setTutorialParams found every view.
                String jsonObjectString = panelJsonObject.optString("tutorial");
                Intent intent = new Intent(PanelActivity.this, GameTutorialActivity.class);
                if (tutorialParams != null)
                    intent.putExtra("tutorial_params", tutorialParams);
                intent.putExtra("tutorial_activity", "PanelActivity");
                intent.putExtra("tutorial_json", jsonObjectString);

                startActivity(intent);
            }
        }
    }

    /**
     * Builds one "step=left_top_width_height" entry per button or unit step, separated by spaces,
     * with positions taken relative to TopRootView. Steps of any other type are skipped but still
     * count toward the loop. While it scans, a step marked isLast starts the arrow sequence if
     * none is running.
     */
    private void setTutorialParams() {
        if (panelDto.tutorial != null && panelDto.tutorial.size() > 0) {
            int tutorialSize = panelDto.tutorial.size();
            int index = 0;
            String s = "";
            for (; index < tutorialSize; index++) {
                if (panelDto.tutorial.get(index).isLast == 1 && tutorialState==0) {
                    tutorialState = 1;
                }
                if (panelDto.tutorial.get(index).type.equals("button")) {
                    // The step id is resolved at run time as a view id name in this package. If
                    // the view is not found, the loop stops.
                    View view = findViewById(getResources().getIdentifier("id/" + panelDto.tutorial.get(index).id, null, getPackageName()));
                    if (view != null) {
                        int width = view.getMeasuredWidth();
                        int height = view.getMeasuredHeight();

                        int top = ScreenUtil.getRelativeTop(view, R.id.TopRootView);
                        int left = ScreenUtil.getRelativeLeft(view, R.id.TopRootView);
                        // For example, step 2 on a 120 by 80 view at left 40 and top 300 adds
                        // "2=40_300_120_80 ".
                        s += (panelDto.tutorial.get(index).step + "=" + left + "_" + top + "_" + width + "_" + height + " ");
                    } else {
                        break;
                    }
                }
                else if (panelDto.tutorial.get(index).type.equals("unit")) {
                    View view = findViewById(getResources().getIdentifier("id/" + panelDto.tutorial.get(index).id, null, getPackageName()));
                    if (view != null) {
                        int width = view.getMeasuredWidth();
                        int height = view.getMeasuredHeight();

                        int top = ScreenUtil.getRelativeTop(view, R.id.TopRootView);
                        int left = ScreenUtil.getRelativeLeft(view, R.id.TopRootView);
                        s += (panelDto.tutorial.get(index).step + "=" + left + "_" + top + "_" + width + "_" + height + " ");
                    } else {
                        break;
                    }
                }
            }
            // tutorialParams is assigned only when the loop visited every step. After a break, the
            // previous value is kept, which is null at first.
            if (index == tutorialSize) {
                tutorialParams = s.trim();
            }
        }
    }
}
