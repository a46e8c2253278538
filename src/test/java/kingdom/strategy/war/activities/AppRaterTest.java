/*
 * Checks the rating prompt across launches. It counts shown AlertDialogs whose message is "Please
 * rate", shifts the stored first and last launch dates in the "apprater" preferences back by six
 * days, and follows the positive button to the market page it starts.
 */
package kingdom.strategy.war.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import kingdom.strategy.war.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTest {

	/**
	 * 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, one day more than the five days the test name
	 * gives.
	 */
	private static final long SIX_DAYS = 6L * 24 * 60 * 60 * 1000;

	private static AlertDialog[] rateDialogs() {
		// String.valueOf turns a null message into "null", so a dialog without a message is
		// filtered out instead of failing.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog)
				.filter(dialog -> "Please rate".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				.toArray(AlertDialog[]::new);
	}

	/** Moves the stored launch dates six days into the past, as if six days had passed. */
	private static void sixDaysLater() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = rater.edit();
		for (String date : new String[] { "date_firstlaunch", "date_lastlaunch" }) {
			// A date that was never stored reads as 0 and becomes −518,400,000.
			editor.putLong(date, rater.getLong(date, 0) - SIX_DAYS);
		}
		editor.commit();
	}

	@Test
	public void theRatingIsAskedFiveDaysAfterTheFirstLaunchUntilThePlayerRates() {
		launch();
		assertEquals(0, rateDialogs().length);
		sixDaysLater();
		MainActivity main = launch();
		assertEquals(1, rateDialogs().length);
		assertEquals("No, thanks", rateDialogs()[0].getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		launch();
		assertEquals(1, rateDialogs().length);

		rateDialogs()[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted on the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=kingdom.strategy.war", nextStarted(main).getData().toString());
		sixDaysLater();
		launch();
		assertEquals(1, rateDialogs().length);
	}
}
