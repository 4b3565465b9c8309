/*
 * An immutable Event carrying one User, set in the constructor and returned by getUser.
 */
package com.renrivik.events;

import com.renrivik.model.User;

public class UserProfileUpdatedEvent extends Event {

    private final User user;

    public UserProfileUpdatedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
