/*
 * Shows a tutorial panel with localized welcome, description and tasks text, plus an arrow that
 * slides back and forth. The OK button and the background both close the screen. On versions below
 * Android 8.0, the screen is fixed to portrait before setup. The timer and response callbacks are
 * empty.
 */
package kingdom.strategy.war.activities;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kingdom.strategy.war.R;
import kingdom.strategy.war.customViews.WkButton;
import kingdom.strategy.war.customViews.WkTextView;
import kingdom.strategy.war.ds.WkService;
import kingdom.strategy.war.utils.LanguageUtil;

public class PanelTutorialActivity extends BaseActivity {
    /**
     * Guide view that the arrow animation is attached to in onCreate.
     */
    View arrow;
    WkButton okay;
    TranslateAnimation anim;

    @Override
    public void onPostResume() {
        super.onPostResume();
        hidePd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        // Portrait is requested only below API 26; from API 26 up, no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_tutorial);

        // Moves the view 50 pixels right along x only.
        anim = new TranslateAnimation(0, 50, 0, 0);
        anim.setDuration(500);
        // REVERSE makes each repeat slide back to the start instead of jumping, giving 500 ms out
        // and 500 ms back without end.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        WkTextView textView1 = (WkTextView) findViewById(R.id.textView1);
        // These views are null-checked so a layout without them still loads, but textView3 and
        // guide1 are used unchecked and must exist.
        if (textView1 != null)
            textView1.setText(LanguageUtil.getValue(database.db, "messsage.welcome_to_warkingdoms", getString(R.string.welcome_to_wk)));

        WkTextView textView2 = (WkTextView) findViewById(R.id.textView2);
        if (textView2 != null)
            textView2.setText(LanguageUtil.getValue(database.db, "label.tutorial_panel_desc", getString(R.string.panel_tutorial_desc)));

        WkButton button = (WkButton) findViewById(R.id.button1);
        if (button != null) {
            button.setText(LanguageUtil.getValue(database.db, "label.ok", getString(R.string.ok)));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        RelativeLayout back = (RelativeLayout) findViewById(R.id.pan_tut_back);
        if (back != null) {
            // Tapping outside the panel content closes it, just as OK does.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        ImageView wkLogo = (ImageView) findViewById(R.id.imageView1);
        if (wkLogo != null) {
            // Removes any click listener set on the logo before this point.
            wkLogo.setOnClickListener(null);
        }

        WkTextView tasks = (WkTextView) findViewById(R.id.textView3);
        tasks.setText(LanguageUtil.getValue(database.db, "label.tasks", getString(R.string.tasks)));

        arrow = findViewById(R.id.guide1);
        // The animation is attached to the arrow before start, so it runs on that view.
        arrow.setAnimation(anim);
        anim.start();
    }

    @Override
    protected void timerClick() {
    }

    @Override
    protected void onResponseOK(Object result, WkService service) {
    }

    @Override
    protected void onResponseError() {
    }
}
