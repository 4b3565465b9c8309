/*
 * Orders roster users by presence, then by name. Available users come first, then away, then
 * do-not-disturb, then any other status. Users with the same presence are ordered by name,
 * ignoring case. Each comparison asks the shared PresenceTracker for the current status of both
 * users, so the order reflects presence at the moment of sorting.
 */
package com.renrivik.model;

import com.renrivik.services.PresenceTracker;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * A class for comparing entities in a room roster based on their presence.
 */
public class OccupantComparator implements Comparator<User> {
    PresenceTracker presenceTracker;

    public OccupantComparator(PresenceTracker presenceTracker) {
        this.presenceTracker = presenceTracker;
    }

    @Override
    public int compare(User user, User user1) {
        if (user == null) {
            // Null users sort before any non-null user, and two nulls are equal.
            return user1 == null ? 0 : -1;
        } else if (user1 == null) {
            return 1;
        }

        UserStatus user0Status = presenceTracker.getUserStatus(user.id);
        UserStatus user1Status = presenceTracker.getUserStatus(user1.id);

        int user0PresenceSortScore = getPresenceSortScore(user0Status);
        int user1PresenceSortScore = getPresenceSortScore(user1Status);

        if (user0PresenceSortScore == user1PresenceSortScore) {
            // defaultString turns a null name into "", so nameless users sort ahead of named ones
            // in the same presence group.
            return StringUtils.defaultString(user.name).compareToIgnoreCase(StringUtils.defaultString(user1.name));
        } else if (user0PresenceSortScore < user1PresenceSortScore) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * A lower score sorts earlier. Every status not listed, such as offline, shares the last score
     * of 3.
     */
    private static int getPresenceSortScore(UserStatus userStatus) {
        switch (userStatus.getStatusType()) {
            case AVAILABLE:
                return 0;
            case AWAY:
                return 1;
            case DND:
                return 2;
            default:
                return 3;
        }
    }
}
