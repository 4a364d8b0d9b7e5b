// Stand-in for the offer wall, an ad service that no registry here serves: players would earn
// coins there by installing offered apps. It keeps a balance that starts at 0 and reports it;
// with no offers to be had here, only awardPoints (a test's own call) adds to it.
package offerwall;

import android.app.AlertDialog;
import android.content.Context;

public class OfferWall {
    public static final String CURRENCY = "金币";
    private static int balance = 0;

    public static synchronized void awardPoints(int amount) {
        balance += amount;
    }

    public static synchronized void getPoints(UpdatePointsNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, balance);
    }

    /** Takes amount and reports the new balance, or a failure when the balance is short. */
    public static synchronized void spendPoints(int amount, UpdatePointsNotifier notifier) {
        if (amount > balance) {
            notifier.getUpdatePointsFailed("balance " + balance + " is less than " + amount);
            return;
        }
        balance -= amount;
        notifier.getUpdatePoints(CURRENCY, balance);
    }

    public static void showOffers(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("免费获取金币")
                .setMessage("暂时没有可用的应用推荐。")
                .setPositiveButton("确定", null)
                .show();
    }
}
