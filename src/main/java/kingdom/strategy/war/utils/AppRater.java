/*
 * Decides on each launch whether to ask the user to rate the app. It keeps the first-launch time,
 * last-prompt time and a prompt counter in the private "apprater" preferences. The dialog takes
 * its labels from LanguageUtil, with string resources as fallbacks. Choosing rate opens the store
 * page and sets the don't-show flag through the editor that app_launched hands over.
 */
package kingdom.strategy.war.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import kingdom.strategy.war.R;
import kingdom.strategy.war.activities.BaseActivity;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 5;
	private final static int LAUNCHES_UNTIL_PROMPT = 6;
	private final static String APP_PNAME = "kingdom.strategy.war";

	private static final String APP_RATER = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";
	private static final String DATE_LAST_LAUNCH = "date_lastlaunch";

	/**
	 * 1000*60*60*24 = 86,400,000, which fits in int arithmetic before being widened to long.
	 */
	private static final long ONE_DAY_IN_MILIS = 1000 * 60 * 60 * 24;

	public static void app_launched(final BaseActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(APP_RATER, 0);

		final Editor editor = prefs.edit();

		Long now = System.currentTimeMillis();

		// Increment launch counter
		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		// A stored 0 means no first launch is recorded yet, so the first call records the current
		// time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = now;
			editor.putLong(DATE_FIRST_LAUNCH, date_firstLaunch);
		}

		Long date_lastLaunched = prefs.getLong(DATE_LAST_LAUNCH, 0);

		// The flag goes into the editor, but the check below reads prefs, which do not see
		// uncommitted edits. It therefore takes effect from the next call.
		if (AccountUtil.isDeviceKindle(activity) || AccountUtil.isDeviceSamsung(activity)) {
			editor.putBoolean(DONT_SHOW_AGAIN, true);
		}

		// Wait at least n days before opening
		if (launch_count < LAUNCHES_UNTIL_PROMPT) {

			// Prompts only when the user has not opted out, at least 5 days have passed since the
			// first launch, and more than 5 days have passed since the last prompt. For example,
			// first launch on day 0 allows a prompt from day 5, and the next one after day 10.
			if (!prefs.getBoolean(DONT_SHOW_AGAIN, false) && now >= date_firstLaunch + (DAYS_UNTIL_PROMPT * ONE_DAY_IN_MILIS)
					&& now > date_lastLaunched + (DAYS_UNTIL_PROMPT * ONE_DAY_IN_MILIS)) {

				showRateDialog(activity, editor);
				// The counter is saved only when the dialog is shown, so launch_count < 6 allows
				// at most five prompts in all.
				editor.putLong(LAUNCH_COUNT, launch_count);
				editor.putLong(DATE_LAST_LAUNCH, now);
			}
		}

		// The dialog does not block, so this commit runs at once. The rate button later commits
		// again through the same editor.
		editor.commit();
	}

	/**
	 * editor may be null; the rate button then only opens the store page.
	 */
	public static void showRateDialog(final BaseActivity activity, final Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(
				LanguageUtil.getValue(activity.database.db, "label.please_rate", activity.getString(R.string.please_rate)));
		TextView tv = new TextView(activity);
		tv.setText(
				LanguageUtil.getValue(activity.database.db, "label.rate", activity.getString(R.string.rate_warkingdoms)));
		tv.setBackgroundColor(Color.DKGRAY);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(20);
		builder.setCustomTitle(tv);
		builder.setPositiveButton(
				LanguageUtil.getValue(activity.database.db, "label.rate", activity.getString(R.string.rate_warkingdoms)),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
						activity.startActivity(intent);

						if (editor != null) {
							editor.putBoolean(DONT_SHOW_AGAIN, true);
							editor.commit();
						}

						dialog.dismiss();
					}
				});
		// Only dismisses the dialog, so later launches can prompt again.
		builder.setNegativeButton(
				LanguageUtil.getValue(activity.database.db, "label.no_rate", activity.getString(R.string.rate_warkingdoms)),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

}
