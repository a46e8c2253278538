/*
 * Runs a step-by-step overlay tutorial. The steps arrive as a JSON array in the launching intent
 * and are parsed into tutorialDto. showStep clears the overlay, then passes each typed step to a
 * building, unit or GUI-item handler. Each handler cuts a transparent circle or oval at a position
 * taken from building bounds (percent of screen), from the tutorialParams string, or from fixed
 * screen fractions, and moves the consultant box to the top when the target sits low. Continue
 * walks currentStepNumber to the last step and then finishes; the close icon instead sets a static
 * flag that isTutorialEnd reads once.
 */
package kingdom.strategy.war.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Locale;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.TransparentCircleView;
import kingdom.strategy.war.customViews.TransparentOvalView;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkImageView;
import kingdom.strategy.war.customViews.WkRelativeLayout;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkPoint;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.dtos.GameTutorialDto;
import kingdom.strategy.war.dtos.GameTutorialDto.Tutorial;
import kingdom.strategy.war.enums.Buildings;
import kingdom.strategy.war.utils.JsonUtil;
import kingdom.strategy.war.utils.LanguageUtil;
import kingdom.strategy.war.utils.ScreenUtil;

public class GameTutorialActivity extends BaseActivity
{
    /**
     * Intent extra keys: TUTORIAL_JSON carries the bare step array, TUTORIAL_PARAMS the
     * space-separated 'step=left_top_width_height' entries used by unit and resource bar steps,
     * and TUTORIAL_ACTIVITY the screen name that showUnit compares to pick an oval or a circle.
     */
    public static final String TUTORIAL_JSON = "tutorial_json";
    public static final String TUTORIAL_PARAMS = "tutorial_params";
    public static final String TUTORIAL_ACTIVITY = "tutorial_activity";

    private GameTutorialDto tutorialDto;
    /**
     * Index into tutorialDto.tutorial of the step on screen; it starts at 0 and only the Continue
     * button advances it.
     */
    private int currentStepNumber = 0;
    private WkTextView text;
    private WkImageView closeImage;
    private WkButton continueButton;
    private RelativeLayout transparentViewLayout;
    private WkRelativeLayout consultantLayout;
    private WkImageView arrow;

    private String tutorialParams;
    private String tutorialActivity;

    /**
     * Static so it survives this activity finishing; only the close icon sets it, and
     * isTutorialEnd clears it.
     */
    private static boolean tutorial_end = false;

    @Override
    public void onPostResume()
    {
        super.onPostResume();

        hidePd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        className = getClass().getName();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gametutorial);

        // Portrait is requested only below API 26; on newer versions this activity leaves the
        // orientation alone.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String json = getIntent().getStringExtra(TUTORIAL_JSON);

        // The extra is a bare array, so it is wrapped as the value of a 'tutorial' key to fit
        // GameTutorialDto: '[{..},{..}]' becomes '{"tutorial":[{..},{..}]}'.
        tutorialDto = JsonUtil.getObject(GameTutorialDto.class, "{\"tutorial\":" + json + "}");
        tutorialParams = getIntent().getStringExtra(TUTORIAL_PARAMS);
        tutorialActivity = getIntent().getStringExtra(TUTORIAL_ACTIVITY);

        text = (WkTextView)findViewById(R.id.textView1);
        closeImage = (WkImageView)findViewById(R.id.imageView1);
        continueButton = (WkButton)findViewById(R.id.button1);

        // The label comes from the language table, with the bundled string resource as the
        // fallback.
        continueButton.setText(LanguageUtil.getValue(database.db, "label.continue", getString(R.string._continue)));

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With 3 steps and currentStepNumber 1, 2 < 3 holds, so step 2 is shown; on the
                // next press 3 < 3 fails and the activity finishes without setting tutorial_end.
                if(currentStepNumber + 1 < tutorialDto.tutorial.size())
                {
                    showStep(++currentStepNumber);
                }
                else
                {
                    finish();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Lets the caller tell a dismissal from a normal finish through Continue or a
                // tapped highlight.
                tutorial_end = true;

                finish();
            }
        });

        transparentViewLayout = (RelativeLayout)findViewById(R.id.circleViewLayout);
        consultantLayout = (WkRelativeLayout)findViewById(R.id.layout1);
        arrow = (WkImageView)findViewById(R.id.imageView2);

        showStep(0);
    }

    /**
     * Read-and-reset: returns true once after a close, then false until the close icon is tapped
     * again.
     */
    public static boolean isTutorialEnd()
    {
        boolean result = tutorial_end;

        if(result)
        {
            tutorial_end = false;
        }

        return result;
    }

    /**
     * Each step starts from an empty overlay with the arrow hidden, so the handlers only add what
     * their own step needs.
     */
    private void showStep(int number)
    {
        Tutorial currentStep = tutorialDto.tutorial.get(number);
        text.setText(currentStep.text);
        transparentViewLayout.removeAllViews();
        arrow.setVisibility(View.GONE);

        final Tutorial finalCurrentStep = currentStep;

        boolean isClickable = false;

        if(currentStep.clickable != null)
        {
            // Only the value 1 makes a step clickable; null or any other number leaves it false.
            isClickable = currentStep.clickable == 1 && finalCurrentStep.clickable == 1;
        }

        // Default consultant position; the handlers set it to 0h when their highlight lies in the
        // lower part of the screen.
        consultantLayout.wkMarginTop = "69h";

        // An untyped step is plain text: the overlay is dimmed with black at alpha 0x99 (about
        // 60%), and nothing is cut out.
        if(currentStep.type == null || currentStep.type.isEmpty() || currentStep.type.equals(""))
        {
            transparentViewLayout.setBackgroundColor(0x99000000);
        }
        else
        {
            // Typed steps drop the dim colour. 'building' and 'unit' have their own handlers, and
            // every other type goes to showGUIItem.
            transparentViewLayout.setBackgroundColor(Color.TRANSPARENT);
            if(currentStep.type.equals("building"))
            {
                showPanelBuilding(currentStep, isClickable);
            }
            else if(currentStep.type.equals("unit"))
            {
                showUnit(currentStep, isClickable);
            }
            else
            {
                showGUIItem(currentStep, isClickable);
            }
        }
    }

    /**
     * The building bounds come from the Buildings enum as screen percentages. Example: start
     * (20,40), end (40,50) on a 1080x1920 screen gives w 20, h 10, circleX 1080*32/100 = 345,
     * circleY 1920*45/100 = 864. Since w >= h, the radius is 1920*7.5/100 = 144.
     */
    private void showPanelBuilding(final Tutorial currentStep, boolean isClickable)
    {
        // The id is upper-cased with the English locale so the enum lookup does not depend on the
        // device language.
        final WkPoint start = Buildings.valueOf(currentStep.id.toUpperCase(Locale.ENGLISH)).getStartPoint();
        final WkPoint end = Buildings.valueOf(currentStep.id.toUpperCase(Locale.ENGLISH)).getEndPoint();
        final Point screenSize = ScreenUtil.getScreenSize(this);
        double w = end.getX() - start.getX();
        double h = end.getY() - start.getY();
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        // The centre sits 60% of the way across the building and halfway down, converted from
        // percent to pixels.
        final int circleX = (int)(screenWidth * (start.getX() + w * 0.6) / 100);
        final int circleY = (int)(screenHeight * (start.getY() + h / 2) / 100);
        int circleRadius = 0;

        // The radius is 75% of the smaller side, converted with the screen axis that side belongs
        // to.
        if(w < h)
        {
            circleRadius = (int)(screenWidth * (0.75 * w) / 100);
        }
        else
        {
            circleRadius = (int)(screenHeight * (h * 0.75) / 100);
        }

        final TransparentCircleView circle = new TransparentCircleView(GameTutorialActivity.this, circleX, circleY, circleRadius, isClickable);

        // If the centre is below 70% of screen height, the consultant box moves to the top so it
        // does not hide the building.
        int screenSpaceLimit = (int)(screenSize.y * 0.7);

        if(circleY > screenSpaceLimit)
        {
            consultantLayout.wkMarginTop = "0h";
        }

        if(isClickable)
        {
            circle.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(circle.isCircleClicked(event))
                    {
                        // Derives the activity class name from the id, e.g. 'barracks' becomes
                        // 'BarracksActivity'; the three ids whose classes are named differently
                        // are remapped by hand below.
                        String actionName = currentStep.id.substring(0, 1).toUpperCase(Locale.ENGLISH) + currentStep.id.substring(1) + "Activity";

                        if(actionName.equals("BarracksActivity"))
                        {
                            actionName = "BarrackActivity";
                        }
                        else if(actionName.equals("SiegeworkshopActivity"))
                        {
                            actionName = "WorkshopActivity";
                        }
                        else if(actionName.equals("City_wallActivity"))
                        {
                            actionName = "CityWallActivity";
                        }

                        // Qualified under the app package's activities subpackage and then
                        // resolved by reflection.
                        actionName = getPackageName() + ".activities." + actionName;
                        Class cls = null;

                        if(currentStep.id != null)
                        {
                            try
                            {
                                // If no such class exists, the stack trace is printed and cls
                                // stays null.
                                cls = Class.forName(actionName);
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        Intent intent = new Intent(GameTutorialActivity.this, cls);

                        startActivity(intent);
                        // The tutorial closes as the building screen opens, and tutorial_end is
                        // left unset.
                        finish();
                    }

                    // Returning false leaves the touch unconsumed, so the event keeps being
                    // dispatched.
                    return false;
                }
            });

            // Clickable steps advance by tapping the highlight, so Continue is hidden.
            continueButton.setVisibility(View.GONE);
            // The arrow is placed at the circle centre in percent units, raised by 20% of the
            // building width.
            arrow.wkMarginLeft = (start.getX() + w * 0.6) + "w";
            arrow.wkMarginTop = (start.getY() + h / 2 - w * 0.2) + "h";
            arrow.setVisibility(View.VISIBLE);

            // Shifts 10% of the screen width to the right; with REVERSE and INFINITE set below,
            // the arrow bounces back and forth.
            TranslateAnimation animation = new TranslateAnimation(0, (int)(ScreenUtil.getScreenSize(this).x * 0.1), 0, 0);  // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
            animation.setDuration(500);  // animation duration
            animation.setRepeatMode(Animation.REVERSE);  // repeat animation (left to right, right to left )
            animation.setRepeatCount(Animation.INFINITE);  // animation repeat count

            arrow.setAnimation(animation);
            animation.start();  // start animation
        }

        transparentViewLayout.addView(circle);
    }

    /**
     * The unit rectangle comes from tutorialParams in pixels; without params the tutorial simply
     * closes.
     */
    private void showUnit(Tutorial currentStep, boolean isClickable)
    {
        if(tutorialParams == null)
        {
            finish();

            return;
        }

        // Linear search for the first entry that starts with this step's number followed by '='.
        int i = 0;
        String[] squares = tutorialParams.split(" ");

        while(true)
        {
            if(i < squares.length)
            {
                if(squares[i].startsWith(currentStep.step + "="))
                {
                    break;
                }

                i++;
            }
            else
            {
                break;
            }
        }
        String approvedStr = squares[i];
        // Strips the 'step=' prefix and splits on '_'. For step 2 and the entry '2=100_200_80_60',
        // params becomes [100,200,80,60]: left, top, width, height.
        String[] params = approvedStr.substring((currentStep.step + "=").length()).split("_");

        // On these two screens the rectangle is used as is for an oval; on any other screen it is
        // turned into a circle.
        if(tutorialActivity.equals("PanelActivity") || tutorialActivity.equals("KingdomInfoActivity"))
        {
            final Point screenSize = ScreenUtil.getScreenSize(this);
            final int ovalLeft = Integer.parseInt(params[0]);
            final int ovalTop = Integer.parseInt(params[1]);
            // The oval takes corner points, so width and height are added to left and top: 100+80
            // = 180, 200+60 = 260.
            int ovalEndX = ovalLeft + Integer.parseInt(params[2]);
            int ovalEndY = ovalTop + Integer.parseInt(params[3]);

            TransparentOvalView oval = new TransparentOvalView(GameTutorialActivity.this, ovalLeft, ovalTop, ovalEndX, ovalEndY, isClickable);
            transparentViewLayout.addView(oval);

            // The threshold here is 75% of height, against 70% for buildings.
            int screenSpaceLimit = (int)(screenSize.y * 0.75);

            if(ovalEndY > screenSpaceLimit)
            {
                consultantLayout.wkMarginTop = "0h";
            }
        }
        else
        {
            final Point screenSize = ScreenUtil.getScreenSize(this);
            // The centre adds 4% of width (or 14% of height) plus half the size to the origin. On
            // 1080x1920 with 100_200_80_60 that gives x 100+43+40 = 183, y 200+268+30 = 498, and
            // radius 80*0.75 = 60.
            int circleX = Integer.parseInt(params[0]) + (int)(screenSize.x * 0.04) + Integer.parseInt(params[2]) / 2;
            int circleY = Integer.parseInt(params[1]) + (int)(screenSize.y * 0.14) + Integer.parseInt(params[3]) / 2;
            int circleRadius = (int)(Integer.parseInt(params[2]) * 0.75);

            TransparentCircleView view = new TransparentCircleView(GameTutorialActivity.this, circleX, circleY, circleRadius, isClickable);
            transparentViewLayout.addView(view);

            int screenSpaceLimit = (int)(screenSize.y * 0.75);

            if(circleY > screenSpaceLimit)
            {
                consultantLayout.wkMarginTop = "0h";
            }
        }
    }

    /**
     * 'panel' gets a circle in the top-right corner and 'resource_bar' an oval built from
     * tutorialParams; any other id adds nothing to the cleared overlay.
     */
    private void showGUIItem(final Tutorial currentStep, boolean isClickable)
    {
        if(currentStep.id.equals("panel"))
        {
            final Point screenSize = ScreenUtil.getScreenSize(this);
            // On 1080x1920 this gives x 918, y 19 and radius 140; both coordinates then shift by
            // half the radius, to 988 and 89.
            int circleX = (int)(screenSize.x * 0.85);
            int circleY = (int)(screenSize.y * 0.01);
            int circleRadius = (int)(screenSize.x * 0.13);

            circleX += circleRadius / 2;
            circleY += circleRadius / 2;

            final TransparentCircleView circle = new TransparentCircleView(GameTutorialActivity.this, circleX, circleY, circleRadius, isClickable);

            int screenSpaceLimit = (int)(screenSize.y * 0.75);

            if(circleY > screenSpaceLimit)
            {
                consultantLayout.wkMarginTop = "0h";
            }

            if(isClickable)
            {
                circle.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if(circle.isCircleClicked(event))
                        {
                            // Stops the bouncing arrow, then hands over to returnPanel.
                            GameTutorialActivity.this.arrow.clearAnimation();

                            returnPanel();
                        }

                        return false;
                    }
                });

                continueButton.setVisibility(View.GONE);
                // The arrow sits at 60% across and 1% above the top, pointing right toward the
                // circle.
                arrow.wkMarginLeft = 60 + "w";
                arrow.wkMarginTop = -1 + "h";
                arrow.setImageResource(R.drawable.arrow_task_right);
                arrow.setVisibility(View.VISIBLE);

                TranslateAnimation animation = new TranslateAnimation(0, (int)(screenSize.x * 0.1), 0, 0);  // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
                animation.setDuration(500);  // animation duration
                animation.setRepeatMode(Animation.REVERSE);  // repeat animation (left to right, right to left )
                animation.setRepeatCount(Animation.INFINITE);  // animation repeat count

                arrow.setAnimation(animation);
                animation.start();  // start animation
            }

            transparentViewLayout.addView(circle);
        }
        else if(currentStep.id.equals("resource_bar"))
        {
            // With no params there is no rectangle; unlike showUnit, the tutorial stays open
            // showing only the step text.
            if(tutorialParams == null)
            {
                return;
            }

            int i = 0;
            String[] squares = tutorialParams.split(" ");

            while(true)
            {
                if(i < squares.length)
                {
                    if(squares[i].startsWith(currentStep.step + "="))
                    {
                        break;
                    }

                    i++;
                }
                else
                {
                    break;
                }
            }

            // The same 'step=left_top_width_height' lookup as showUnit, here used in pixels for
            // the oval.
            String approvedStr = squares[i];
            String[] params = approvedStr.substring((currentStep.step + "=").length()).split("_");

            Point screenSize = ScreenUtil.getScreenSize(this);

            final int ovalLeft = Integer.parseInt(params[0]);
            final int ovalTop = Integer.parseInt(params[1]);
            int ovalEndX = ovalLeft + Integer.parseInt(params[2]);
            int ovalEndY = ovalTop + Integer.parseInt(params[3]);

            final TransparentOvalView oval = new TransparentOvalView(GameTutorialActivity.this, ovalLeft, ovalTop, ovalEndX, ovalEndY, isClickable);

            if(isClickable)
            {
                oval.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // A tap inside the rectangle opens KingdomInfoActivity while the tutorial
                        // stays open.
                        if(oval.isRectangleClicked(event))
                        {
                            Intent intent = new Intent(GameTutorialActivity.this, KingdomInfoActivity.class);
                            startActivity(intent);
                        }

                        return false;
                    }
                });
            }

            // Unlike the panel branch, Continue is hidden and the arrow shown even when the step
            // is not clickable.
            continueButton.setVisibility(View.GONE);
            arrow.wkMarginLeft = 30 + "w";
            arrow.wkMarginTop = 5 + "h";
            arrow.setImageResource(R.drawable.arrow_task_right);
            arrow.setVisibility(View.VISIBLE);

            TranslateAnimation animation = new TranslateAnimation(0, (int)(screenSize.x * 0.1), 0, 0);  // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
            animation.setDuration(500);  // animation duration
            animation.setRepeatMode(Animation.REVERSE);  // repeat animation (left to right, right to left )
            animation.setRepeatCount(Animation.INFINITE);  // animation repeat count

            arrow.setAnimation(animation);
            animation.start();  // start animation

            transparentViewLayout.addView(oval);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The tutorial sends no service requests, so responses and timer ticks need no action.
     */
    @Override
    protected void onResponseError()
    {
    }

    @Override
    protected void onResponseOK(Object object, WkService service)
    {
    }

    @Override
    protected void timerClick()
    {
    }
}
