/*
 * Drives the rating prompt through repeated activity launches under Robolectric and checks when it
 * appears. It ages the first-launch time through the same shared preferences AppRater reads. Each
 * setup is expected to count as one launch. Shown dialogs accumulate, so the test counts only
 * those whose title starts with Rate.
 */
package com.evdanor.wwrestaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	@Test
	public void promptsOnceLaunchesAndDaysAreReachedUntilDeclined() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppRater.PREFS_NAME, 0);
		for (int launch = 1; launch <= AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			launch();
			// Moving the first launch back to a minute under the day threshold after each call
			// keeps the time check failing, even on the 7th launch.
			setFirstLaunchBack(prefs, AppRater.DAYS_UNTIL_PROMPT * DAY_MILLIS - 60_000); // a minute short
			assertEquals("launch " + launch, 0, rateDialogs().size());
		}

		setFirstLaunchBack(prefs, AppRater.DAYS_UNTIL_PROMPT * DAY_MILLIS);
		// The 8th launch passes both thresholds and is the first to prompt.
		launch();
		assertEquals(1, rateDialogs().size());
		press(rateDialogs().get(0), AlertDialog.BUTTON_NEUTRAL); // Remind me later

		// Remind me later set no flag, so the 9th launch prompts again. No thanks then stops the
		// 10th.
		launch();
		assertEquals(2, rateDialogs().size());
		press(rateDialogs().get(1), AlertDialog.BUTTON_NEGATIVE); // No, thanks

		launch();
		assertEquals(2, rateDialogs().size());
	}

	private static void launch() {
		Robolectric.buildActivity(WWRestaurantActivity.class).setup();
	}

	private static void setFirstLaunchBack(SharedPreferences prefs, long millis) {
		prefs.edit().putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - millis).commit();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<AlertDialog> rateDialogs() {
		List<AlertDialog> found = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The title filter skips other alert dialogs, such as the trial notice.
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle().toString().startsWith("Rate ")) {
				found.add((AlertDialog) dialog);
			}
		}
		return found;
	}
}
