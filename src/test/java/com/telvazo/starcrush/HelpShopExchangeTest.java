/*
 * Checks the help screen, the coin exchange in BFreeActivity and the shop's one-time rewards under
 * Robolectric. setUp zeroes the static state these screens share across tests: IS_C_BOY,
 * OfferWall's balance, the three tool counts and both reward flags. The coin and tool numbers
 * below therefore start from known values. Started screens are not run; started only reports what
 * each click would open.
 */
package com.telvazo.starcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import offerwall.OfferWall;

@RunWith(RobolectricTestRunner.class)
public class HelpShopExchangeTest {

	@Before
	public void setUp() {
		MainActivity.IS_C_BOY = false;
		ReflectionHelpers.setStaticField(OfferWall.class, "balance", 0);
		for (String f : new String[] {"bomb", "doubleCard", "timeCard"}) {
			ReflectionHelpers.setStaticField(ShopActivity.class, f, 0);
		}
		ReflectionHelpers.setStaticField(ShopActivity.class, "isLike", false);
		ReflectionHelpers.setStaticField(ShopActivity.class, "isSubmit", false);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// An explicit intent gives its target class name; a view intent such as a market link has
		// no component and gives its data URI.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpScreenShowsAppsAndLeadsOn() {
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("StarCrush  v1.0", text(h, R.id.textVersion));
		assertEquals("b9d9b7bdd3a6d3c3cdc6bcf6", text(h, R.id.txtGf));
		ListView apps = h.findViewById(R.id.listView2);
		assertEquals(3, apps.getCount());
		// Item 2 opens that app's market page as a view intent.
		apps.performItemClick(null, 2, 2);
		assertEquals("market://details?id=com.leduoworks.gpstoolboxs", started(h));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app
		// With activity checks on, an intent that nothing resolves throws from startActivity, so
		// this click passes only if the help screen copes with that. The explicit screens below
		// still resolve from the manifest.
		apps.performItemClick(null, 0, 0);
		Button bfree = h.findViewById(R.id.btnBFree);
		assertTrue(bfree.isEnabled());
		bfree.performClick();
		assertEquals(BFreeActivity.class.getName(), started(h));
		h.findViewById(R.id.btnMarket).performClick();
		assertEquals(ShopActivity.class.getName(), started(h));
		h.findViewById(R.id.btnSubmit).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		h.findViewById(R.id.btnClose).performClick();
		assertTrue(h.isFinishing());

		// With the purchase already recorded, the same button is relabelled and disabled.
		MainActivity.IS_C_BOY = true;
		HelpActivity bought = Robolectric.buildActivity(HelpActivity.class).setup().get();
		bfree = bought.findViewById(R.id.btnBFree);
		assertEquals(bought.getString(R.string.app_about_purchased), bfree.getText().toString());
		assertFalse(bfree.isEnabled());
	}

	@Test
	public void coinExchangeSpendsCoinsForTools() {
		// Coins are added on the OfferWall side; the screen shows them only after idle runs its
		// query answer.
		OfferWall.awardPoints(300);
		BFreeActivity b = Robolectric.buildActivity(BFreeActivity.class).setup().get();
		idle();
		assertEquals("金币数量:300", text(b, R.id.txtCount));

		b.findViewById(R.id.btnHG1).performClick();
		idle();
		// btnHG1 costs 160 here (300 − 160 = 140). It also sets IS_C_BOY, which a new MainActivity
		// reads back from the saved preference.
		assertEquals("金币数量:140", text(b, R.id.txtCount));
		assertEquals("换购成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(MainActivity.IS_C_BOY);
		MainActivity.IS_C_BOY = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(MainActivity.IS_C_BOY);

		b.findViewById(R.id.btnHG4).performClick();
		idle();
		// btnHG4 costs 60 (140 − 60 = 80) and adds 15 bombs and 10 of each card to counts that
		// setUp zeroed.
		assertEquals("金币数量:80", text(b, R.id.txtCount));
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		assertEquals("炸弹: 15", text(shop, R.id.txtBomb));
		assertEquals("双倍卡: 10", text(shop, R.id.txtDouble));
		assertEquals("时间卡: 10", text(shop, R.id.txtTime));

		b.findViewById(R.id.btnHG1).performClick();
		idle();
		// 80 coins cannot pay 160, so the exchange is refused; confirming leads to the offer of
		// free coins.
		AlertDialog few = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("金币不足", shadowOf(few).getTitle().toString());
		few.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("免费获取金币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		OfferWall.awardPoints(20);
		b.findViewById(R.id.btnTest).performClick();
		idle();
		// btnTest queries the balance again: 80 + 20 awarded = 100.
		assertEquals("金币数量:100", text(b, R.id.txtCount));
	}

	@Test
	public void failedQueryZeroesTheBalance() {
		OfferWall.awardPoints(100);
		BFreeActivity b = Robolectric.buildActivity(BFreeActivity.class).setup().get();
		idle();
		// Lowering the balance behind the screen's back makes its next spend fail and show the
		// error dialog.
		ReflectionHelpers.setStaticField(OfferWall.class, "balance", 10);
		b.findViewById(R.id.btnHG2).performClick();
		idle();
		assertEquals("错误信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// There is no idle before this check: after the failure the screen counts zero coins, so
		// this click is refused straight away.
		b.findViewById(R.id.btnHG2).performClick();
		assertEquals("金币不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shopGivesToolsOnceForLikeAndSubmit() {
		ShopActivity.addtools(1, 2, 3);
		ShopActivity s = Robolectric.buildActivity(ShopActivity.class).setup().get();
		assertEquals("炸弹: 1", text(s, R.id.txtBomb));
		s.findViewById(R.id.btnLike).performClick();
		assertTrue(started(s).startsWith("https://www.facebook.com/"));
		s.findViewById(R.id.btnLike).performClick();
		// The second like opens the page but adds nothing: 1 + 3 = 4.
		assertEquals("炸弹: 4", text(s, R.id.txtBomb));
		s.findViewById(R.id.btnSubmit).performClick();
		assertEquals("market://details?id=com.telvazo.starcrush", started(s));
		// The first submit adds 3 of each card: 2 + 3 = 5.
		assertEquals("双倍卡: 5", text(s, R.id.txtDouble));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app
		// Without a market app, the second submit only logs the failure, and both flags stay set.
		s.findViewById(R.id.btnSubmit).performClick();
		assertTrue(ShopActivity.getIsLike() && ShopActivity.getIsSubmit());
	}
}
