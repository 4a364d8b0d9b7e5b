/*
 * Drives the ranking screens and RemoteRequest against the local ranking server under Robolectric.
 * setUp starts the server once and reads this device's id, which the tests then look for in server
 * rows. It also clears ShopActivity's reward flags. The screens load on a worker thread kept in
 * their mThread field, so each screen built here goes through loaded before its views are read.
 */
package com.syvetia.scoresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetia.scoresort.util.DeviceUuidFactory;
import com.syvetia.scoresort.util.ImageAndText;
import com.syvetia.scoresort.util.RemoteList;
import com.syvetia.scoresort.util.RemoteRequest;
import com.telvazo.starcrush.MainActivity;
import com.telvazo.starcrush.R;
import com.telvazo.starcrush.ShopActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private Context app;
	private String imei;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		imei = new DeviceUuidFactory(app).getDeviceUuid().toString();
		ReflectionHelpers.setStaticField(ShopActivity.class, "isLike", false);
		ReflectionHelpers.setStaticField(ShopActivity.class, "isSubmit", false);
	}

	/** Waits for the screen's worker thread and lets its answer reach the screen. */
	private static <T extends Activity> T loaded(T activity) throws InterruptedException {
		// Reads the screen's private worker by reflection and waits up to 10 seconds for it. A
		// screen that never set mThread makes join throw NullPointerException, which is why
		// submitName checks the field first.
		Thread t = ReflectionHelpers.getField(activity, "mThread");
		t.join(10000);
		// Joining is not enough on its own: the queued main-looper work that fills the views runs
		// only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private SortMainActivity ranking(int level, int point, int type) throws InterruptedException {
		Intent intent = new Intent(app, SortMainActivity.class)
				.putExtra("level", level).putExtra("point", point).putExtra("type", type);
		return loaded(Robolectric.buildActivity(SortMainActivity.class, intent).setup().get());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private View ownRow(Activity a) {
		ListView list = a.findViewById(R.id.listView);
		for (int i = 0; i < list.getCount(); i++) {
			// Matches rows by the device id, so it returns null when the list has no row for this
			// device, as with a quick list the player never posted to.
			if (((ImageAndText) list.getAdapter().getItem(i)).getImei().equals(imei)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	@Test
	public void rankingSendsTheResultAndShowsThePlayer() throws Exception {
		// Posts 900000 at level 9 from another random device, so the player's 800000 cannot rank
		// first.
		RemoteRequest.getList("9", "900000", UUID.randomUUID().toString(), 0);
		SortMainActivity a = ranking(3, 800000, 0);
		// Without a nickname, the header shows a star and the last eight characters of the
		// 36-character UUID string (indexes 28 to 35).
		assertEquals(app.getString(R.string.score_hi) + " *" + imei.substring(28), text(a, R.id.txtHi));
		assertEquals("800000", text(a, R.id.txtPoint));
		View row = ownRow(a);
		assertEquals(text(a, R.id.txtSort), ((TextView) row.findViewById(R.id.txtOrderIndex)).getText().toString());
		assertTrue(Integer.parseInt(text(a, R.id.txtSort)) > 1);
		assertEquals("3", ((TextView) row.findViewById(R.id.txtLevel)).getText().toString());
		assertEquals(0x99E8CF8F, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(View.GONE, a.findViewById(R.id.btnQuick).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnEdit).getVisibility());

		// With level and point both 0, the quick-mode button is shown, unlike after the 800000
		// result above.
		SortMainActivity fresh = ranking(0, 0, 0);
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.btnQuick).getVisibility());

		// no rank or points yet: the rows still come through
		RemoteList unranked = ReflectionHelpers.callStaticMethod(RemoteRequest.class, "parseXML",
				ClassParameter.from(String.class, "<root><oindex/><now_point/><li><imei>a</imei></li></root>"),
				ClassParameter.from(String.class, ""));
		// Empty oindex and now_point elements come back as empty text, and the parse still returns
		// the row.
		assertEquals("", unranked.getOrder_index());
		assertEquals(1, unranked.getList().size());
	}

	@Test
	public void quickModeOpensTheQuickList() throws Exception {
		SortMainActivity a = ranking(0, 0, 0);
		// Opening quick mode starts this screen again with type 1 and finishes the current one.
		a.onClickOpenQuick(null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("type", 0));
		assertTrue(a.isFinishing());

		SortMainActivity quick = ranking(2, 500, 1);
		assertEquals(app.getString(R.string.score_sort_main_tz), text(quick, R.id.txtTitle));
		assertEquals(View.GONE, quick.findViewById(R.id.btnQuick).getVisibility());
		assertNotNull(ownRow(quick));
		// The 500 posted with type 1 leaves this device's type 0 points at 0, so the two lists are
		// kept apart.
		assertEquals("0", RemoteRequest.getListTotal(imei, 0).getNow_point());
	}

	@Test
	public void overallRankingShowsBothLists() throws Exception {
		SortMainActivity a = ranking(4, 4000, 0);
		// Robolectric only records the started intent, so the total screen is built from it by
		// hand.
		a.onClickOpenTotal(null);
		Intent next = shadowOf(a).getNextStartedActivity();
		SortTotalActivity total = loaded(Robolectric.buildActivity(SortTotalActivity.class, next).setup().get());
		assertEquals("4000", text(total, R.id.txtPoint));
		assertEquals(text(total, R.id.txtSort), ((TextView) ownRow(total).findViewById(R.id.txtOrderIndex)).getText().toString());

		SortTotalActivity quick = loaded(Robolectric.buildActivity(SortTotalActivity.class,
				new Intent(app, SortTotalActivity.class).putExtra("type", 1)).setup().get());
		assertEquals(app.getString(R.string.score_sort_main_tz), text(quick, R.id.txtTitle));
		assertEquals("0", text(quick, R.id.txtPoint));
		assertNull(ownRow(quick));

		// closed while the list still loads (the server answers once the lock is let go)
		ActivityController<SortTotalActivity> closed;
		// Holding the server object's monitor keeps the answer back while the screen is paused,
		// stopped and destroyed. Its progress dialog pd must not be left showing.
		synchronized (ReflectionHelpers.getStaticField(LocalServer.class, "server")) {
			closed = Robolectric.buildActivity(SortTotalActivity.class).setup().pause().stop().destroy();
			assertFalse(((ProgressDialog) ReflectionHelpers.getField(closed.get(), "pd")).isShowing());
		}
		// Once the lock is released, idling runs the worker's late answer against the destroyed
		// screen, so an exception there fails this test.
		loaded(closed.get());
	}

	private EditNameActivity submitName(String name) throws InterruptedException {
		EditNameActivity e = Robolectric.buildActivity(EditNameActivity.class).setup().get();
		((EditText) e.findViewById(R.id.editText)).setText(name);
		e.findViewById(R.id.btnSubmit).performClick();
		// A name refused before any request leaves mThread null, and only then is the wait
		// skipped.
		if (ReflectionHelpers.getField(e, "mThread") != null) loaded(e);
		return e;
	}

	@Test
	public void nicknameIsCheckedAndKept() throws Exception {
		// '<' is refused as an illegal character. The single character "a" is refused as too
		// short, and no request thread is started for it.
		assertEquals("抱歉，昵称包含非法字符，请重新输入。", text(submitName("a<b"), R.id.txtTips));
		EditNameActivity shortName = submitName("a");
		assertEquals("抱歉，昵称长度需2个及以上字符。", text(shortName, R.id.txtTips));
		assertNull(ReflectionHelpers.getField(shortName, "mThread"));

		// Built from this device's id, so a fresh id gives a name the server does not hold yet.
		String name = "星" + imei.substring(0, 6);
		SortMainActivity a = ranking(1, 10, 0);
		a.onClickEdit(null);
		Intent editIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		EditNameActivity ok = submitName(name);
		assertTrue(ok.isFinishing());
		// 100 is the code the edit screen finishes with on success. The result is handed back to
		// the ranking screen by hand, because Robolectric does not deliver it.
		assertEquals(100, shadowOf(ok).getResultCode());
		shadowOf(a).receiveResult(editIntent, 100, shadowOf(ok).getResultIntent());
		assertTrue(text(a, R.id.txtHi).contains(name));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnEdit).getVisibility());
		SortMainActivity again = ranking(1, 10, 0);
		// Once a nickname is set, the header shows it after a plain space instead of the starred
		// id suffix, and the edit button stays hidden on later loads.
		assertEquals(app.getString(R.string.score_hi) + " " + name, text(again, R.id.txtHi));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btnEdit).getVisibility());

		// Clearing device_id.xml makes the next DeviceUuidFactory create a new id, so the same
		// name now comes from another device and is refused as taken.
		app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("抱歉，昵称已存在，请换一个试试。", text(submitName(name), R.id.txtTips));
		LocalServer.without(() -> {
			try {
				assertEquals("抱歉，网络异常，请重试。", text(submitName("别的名字"), R.id.txtTips));
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		});
	}

	@Test
	public void resetDataReloadsFromLevelOne() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup(); // the game, which loads its native library
		SortMainActivity a = ranking(7, 700, 0);
		// The positive button starts the reset; idling runs that click's work, and loaded then
		// waits for the reload.
		a.onClickResetData(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		loaded(a);
		// After the reset the screen shows point 1 and row level 1 instead of 700 and 7. The list
		// count below is checked against a fresh server read, which appended rows would roughly
		// double.
		assertEquals("1", text(a, R.id.txtPoint));
		assertEquals("1", ((TextView) ownRow(a).findViewById(R.id.txtLevel)).getText().toString());
		// the rows are replaced, not appended to the first load's
		assertEquals(RemoteRequest.getListTotal(imei, 0).getList().size(),
				((ListView) a.findViewById(R.id.listView)).getCount());
	}

	private static String shared(Intent i) {
		// A share may be wrapped in a chooser, and then its text sits in the inner intent under
		// EXTRA_INTENT.
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharingCarriesRankPointsAndLink() throws Exception {
		app.getSharedPreferences(MobclickAgent.PARAMS_FILE, Context.MODE_PRIVATE).edit()
				.putString("URL_FENXIANG_DL", "http://dl.example/g").putString("URL_TUIJIAN_DL", "0").commit();
		SortMainActivity a = ranking(5, 5000, 0);
		String rankPoints = text(a, R.id.txtSort) + ",5000";
		String withLink = app.getString(R.string.score_share_content, rankPoints,
				app.getString(R.string.app_name) + " http://dl.example/g");
		a.onClickShare(null);
		// A plain share gives exactly score_share_content filled with "rank,5000" and the app name
		// plus the link.
		assertEquals(withLink, shared(shadowOf(a).getNextStartedActivity()));
		a.onClickFacebook(null);
		assertTrue(shared(shadowOf(a).getNextStartedActivityForResult().intent).startsWith(withLink));

		// Built with no intent, the total screen still shares this device's type 0 rank and the
		// 5000 posted above.
		SortTotalActivity t = loaded(Robolectric.buildActivity(SortTotalActivity.class).setup().get());
		t.onClickShare(null);
		assertEquals(withLink, shared(shadowOf(t).getNextStartedActivity()));
		t.onClickFacebook(null);
		assertTrue(shared(shadowOf(t).getNextStartedActivityForResult().intent).startsWith(
				app.getString(R.string.score_share_content_global, text(t, R.id.txtSort), "5000",
						app.getString(R.string.app_name) + " http://dl.example/g")));
		// With URL_TUIJIAN_DL set to "0", the link slot of score_share_link is expected to be
		// empty.
		t.onClickM(null);
		assertEquals(app.getString(R.string.score_share_link, app.getString(R.string.app_name), ""),
				shared(shadowOf(t).getNextStartedActivity()));

		// With the params cleared, the link part shrinks to the app name and a trailing space.
		app.getSharedPreferences(MobclickAgent.PARAMS_FILE, Context.MODE_PRIVATE).edit().clear().commit();
		a.onClickShare(null);
		assertEquals(app.getString(R.string.score_share_content, rankPoints, app.getString(R.string.app_name) + " "),
				shared(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void noNetworkClosesTheRankingAndNoServerGivesNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the ranking screen shows the app_not_network dialog, and its
		// positive button finishes the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		SortMainActivity a = ranking(0, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_not_network), shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// With the server down, getNowSort gives 0 and getList gives an empty list with a null
		// order index instead of throwing.
		LocalServer.without(() -> {
			assertEquals(0, RemoteRequest.getNowSort("1", "10", imei, 0));
			RemoteList rl = RemoteRequest.getList("1", "10", imei, 0);
			assertTrue(rl.getList().isEmpty());
			assertNull(rl.getOrder_index());
		});
	}

	@Test
	public void moreButtonOpensTheShopWithItsLabel() throws Exception {
		SortMainActivity a = ranking(0, 0, 0);
		Button more = a.findViewById(R.id.btnMore);
		// The label is score_get_tools while either reward is still to take, and becomes shop_buy
		// only once isLike and isSubmit are both true.
		assertEquals(app.getString(R.string.score_get_tools), more.getText().toString());
		more.performClick();
		assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ReflectionHelpers.setStaticField(ShopActivity.class, "isLike", true);
		assertEquals(app.getString(R.string.score_get_tools), ((Button) ranking(0, 0, 0).findViewById(R.id.btnMore)).getText().toString());
		ReflectionHelpers.setStaticField(ShopActivity.class, "isSubmit", true);
		assertEquals(app.getString(R.string.shop_buy), ((Button) ranking(0, 0, 0).findViewById(R.id.btnMore)).getText().toString());
	}

	@Test
	public void nowSortAnswersTheRankAPointWouldHave() throws Exception {
		// Another device posts 300 at level 2, so at least one row scores above 299.
		RemoteRequest.getList("2", "300", UUID.randomUUID().toString(), 0);
		int above = 0;
		for (ImageAndText row : RemoteRequest.getListTotal(imei, 0).getList()) {
			if (Integer.parseInt(row.getPoint()) > 299) above++;
		}
		// The rank is one more than the number of rows scoring above the given point. With rows at
		// 900000, 300 and 10, above is 2, so 299 ranks 3.
		assertEquals(above + 1, RemoteRequest.getNowSort("2", "299", imei, 0));
	}
}
