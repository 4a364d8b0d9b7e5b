/*
 * Keeps the tool counts and the two one-time reward flags in static fields, so every ShopActivity
 * and every addtools caller shares them for the life of the process, and a new process starts them
 * at zero or false. onClickLike and onClickSubmit each open a page through open. Only on the first
 * press do they add tools and redraw the labels through showCounts.
 */
package com.telvazo.starcrush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * The tool shop: shows the tools the player holds, and gives a few once for a like of the game's
 * Facebook page and once for rating the app in the market.
 */
public class ShopActivity extends Activity {
    private static int bomb = 0;
    private static int doubleCard = 0;
    private static int timeCard = 0;
    private static boolean isLike = false;
    private static boolean isSubmit = false;

    /**
     * Adds to all three counts at once; the labels change only when showCounts runs afterwards.
     */
    public static void addtools(int bombs, int doubleCards, int timeCards) {
        bomb += bombs;
        doubleCard += doubleCards;
        timeCard += timeCards;
    }

    public static boolean getIsLike() {
        return isLike;
    }

    public static boolean getIsSubmit() {
        return isSubmit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        showCounts();
    }

    private void showCounts() {
        ((TextView) findViewById(R.id.txtBomb)).setText("炸弹: " + bomb);
        ((TextView) findViewById(R.id.txtDouble)).setText("双倍卡: " + doubleCard);
        ((TextView) findViewById(R.id.txtTime)).setText("时间卡: " + timeCard);
    }

    public void onClickLike(View view) {
        open("https://www.facebook.com/pages/Sample-Page/100000000000000");
        // The reward is given whether or not a viewer for the page was found, since open only logs
        // that case. The flag makes a later press open the page again but add nothing.
        if (!isLike) {
            isLike = true;
            addtools(3, 0, 0);
            showCounts();
        }
    }

    public void onClickSubmit(View view) {
        open("market://details?id=" + getPackageName());
        if (!isSubmit) {
            isSubmit = true;
            addtools(0, 3, 3);
            showCounts();
        }
    }

    private void open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ShopActivity", "", e);
        }
    }

    public void onClickClose(View view) {
        finish();
    }
}
