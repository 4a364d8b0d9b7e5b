/*
 * Runs the app in Robolectric as a manual walkthrough that checks nothing. It starts the local
 * server and opens the launcher screen. For each pressed name it clicks the view and lets
 * background work settle. It then opens the screen that the click started, or prints the current
 * screen again. Printing walks the view tree and any showing dialog, and writes each visible
 * non-empty text.
 */
package com.telvazo.starcrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syvetia.scoresort.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher does, with the ranking server stand-in on a free port, and
 * prints what each screen shows. -Dpress=btnSort,btnEdit,... presses those buttons in turn (a
 * name not on the screen is looked up in the dialog that shows, e.g. button1 for its first button).
 * Run: mvn -q -B test -Dtest=Start [-Dpress=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		LocalServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = open(launch);
		for (String name : System.getProperty("press", "").split(",")) {
			// An unset press property splits into a single empty name, which is skipped.
			if (name.isEmpty()) continue;
			System.out.println("== press " + name);
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			View v = activity.findViewById(id);
			Dialog d = ShadowDialog.getLatestDialog();
			// getIdentifier gives 0 for an unknown name, so the view is then looked up under
			// android's ids in a showing dialog. If it is still not found, performClick throws
			// NullPointerException and the run ends.
			if (v == null && d != null && d.isShowing()) {
				v = d.findViewById(activity.getResources().getIdentifier(name, "id", "android"));
			}
			v.performClick();
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only intents naming a class are followed; view or share intents leave the current
			// screen in place. The screen that is left is not destroyed.
			if (next != null && next.getComponent() != null) {
				activity = open(next);
			} else {
				show(activity);
			}
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		show(activity);
		return activity;
	}

	/** Lets worker threads answer and their messages reach the screen. */
	private static void settle() throws InterruptedException {
		// Fifteen rounds of idling and 100 ms sleeps, about 1.5 seconds in all, give worker
		// threads time to answer and the work they queue time to run.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("-- dialog");
			print(d.getWindow().getDecorView(), "");
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
		}
		// List rows are built through the adapter and printed one level deeper, in place of the
		// list's own child views.
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				print(a.getView(i, null, (ViewGroup) v), indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
