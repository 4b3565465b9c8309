/*
 * User sync result, combining the SyncItem status fields with the list of changed users.
 */
package com.renrivik.http.model;

import java.util.List;

public class UserSyncResponse extends SyncItem {
    public List<ChangedUser> changedUsers;
}
