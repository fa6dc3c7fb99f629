// Stand-in for the Facebook SDK 3.x SessionState: the states the stand-in session goes through
// (CREATED, OPENED, CLOSED) and CLOSED_LOGIN_FAILED, which the app tests for but never occurs.
package com.facebook;

/**
 * Fewer states than the SDK enum, and no isOpened or isClosed.
 */
public enum SessionState
{
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
