package com.eldevel.yuntoosearch.event;

/** Posted when a login or binding page closes with a member signed in. */
public interface LoggedInEvent {
    /**
     * Whether the page that started the login goes on to its next step, as its intent asked.
     */
    boolean continueAfterLogin();
}
