/*
 * Entry screen: every creation refreshes IS_C_BOY from the default preferences, and its three
 * buttons each start one screen.
 */
package com.telvazo.starcrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.syvetia.scoresort.SortMainActivity;

/**
 * The start. It stands where the game's own screen would be and leads to the ranking, the help
 * screen and the tool shop.
 */
public class MainActivity extends Activity {
    /** True once the ads are removed; BFreeActivity writes it to P_IS_FREE. */
    public static boolean IS_C_BOY = false;

    static {
        // Runs when the class is first initialised, so building MainActivity loads the native
        // library game; if that library cannot be found, UnsatisfiedLinkError is thrown at that
        // point.
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every onCreate, so a P_IS_FREE value saved by another screen reaches this static
        // the next time this screen is created.
        IS_C_BOY = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(BFreeActivity.P_IS_FREE, false);
        setContentView(R.layout.activity_main);
    }

    public void onClickSort(View view) {
        startActivity(new Intent(this, SortMainActivity.class));
    }

    public void onClickHelp(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void onClickShop(View view) {
        startActivity(new Intent(this, ShopActivity.class));
    }
}
