// Stand-in for the Facebook SDK 3 session state that the ranking screens' callbacks read.
package com.facebook;

public enum SessionState {
    /**
     * The SDK's enum also has OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED, which its
     * isOpened and isClosed count too.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
