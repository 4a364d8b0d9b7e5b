// Stand-in for the Facebook SDK 3 UiLifecycleHelper: it keeps the share dialog call that is under
// way and completes it through the caller's FacebookDialog.Callback when its result comes back.
// There is no sign-in here, so the lifecycle calls have no session to keep.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

    /**
     * Ignores the callback, and the lifecycle calls below do nothing; the SDK's helper reports
     * Session changes to it and manages the session in them.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new Exception("share ended with result " + resultCode), extras);
        }
    }
}
