/*
 * Configures the inherited chat list for the share flow: it lists both users and rooms, shows only
 * active chats, hides unread counts and fast scrolling, and cannot be dismissed.
 */
package com.renrivik.fragment;

/**
 * Renders the chat list used in the UI when sharing content to RenriVik
 */
public class ShareChatListFragment extends ChatListFragment {

    @Override
    public boolean getShowUsers() {
        return true;
    }

    @Override
    public boolean getShowRooms() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean usesFastScrolling() {
        return false;
    }

    @Override
    public boolean showsActiveChatsOnly() {
        return true;
    }

    @Override
    public boolean showUnreadCounts() {
        return false;
    }

    /**
     * Takes no arguments; all of its behaviour comes from the overridden flags.
     */
    public static ShareChatListFragment newInstance() {
        ShareChatListFragment fragment = new ShareChatListFragment();
        return fragment;
    }
}
