package com.vellelia.android.rombird.event;

import com.vellelia.android.rombird.user.User;

/**
 * LoginEvent stores details of an User
 *
 * @see com.vellelia.android.rombird.user.User
 */
public class LoginEvent {
    public User loggedUser;

    /**
     * Carries the logged-in User exactly as passed, with no null check.
     */
    public LoginEvent(User loggedUser) {
        this.loggedUser = loggedUser;
    }
}
