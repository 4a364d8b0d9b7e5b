/*
 * Checks that the launcher intent opens MainActivity, that its onCreate copies the saved P_IS_FREE
 * flag into IS_C_BOY, and that each button starts its own screen.
 */
package com.telvazo.starcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.syvetia.scoresort.SortMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensMainAndItsButtonsReachTheScreens() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BFreeActivity.P_IS_FREE, true).commit();
		// Cleared first, so only the onCreate read can make it true.
		MainActivity.IS_C_BOY = false;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(MainActivity.IS_C_BOY);

		// Buttons and screens are paired by index, so both arrays must keep the same order and
		// length.
		int[] buttons = {R.id.btnSort, R.id.btnHelp, R.id.btnShop};
		Class<?>[] screens = {SortMainActivity.class, HelpActivity.class, ShopActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity consumes one intent per call, so each check sees only the
			// screen its own button started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
