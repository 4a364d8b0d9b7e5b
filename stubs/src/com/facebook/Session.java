// Stand-in for the Facebook SDK 3 sign-in session, which no registry here serves whole: only the
// callback type that the ranking screens hand to UiLifecycleHelper. No one signs in here.
package com.facebook;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
