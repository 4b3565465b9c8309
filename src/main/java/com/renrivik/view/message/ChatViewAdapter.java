/*
 * Supplies the four pages of a chat screen pager (a message list, an info page chosen by whether
 * the JID is a room, a files page and a links page), each paired by index with a tab icon
 * resource. The constructor builds every fragment up front and stores them in a list. That makes
 * getItem, getCount and getTabResource plain index lookups into two lists that must keep the same
 * length and order.
 */
package com.renrivik.view.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrivik.beta.R;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.fragment.FilesFragment;
import com.renrivik.fragment.LinksFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.RoomInfoFragment;
import com.renrivik.fragment.UserInfoFragment;
import com.renrivik.model.ChatHost;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatViewAdapter extends FragmentPagerAdapter {

    private final String mJid;
    private final List<Fragment> mFragments;
    private final List<Integer> mImages;

    public ChatViewAdapter(FragmentManager fm, String jid, ChatHost host, MentionAutoCompleter.MentionAutoCompleterListener listener) {
        super(fm);

        if(jid == null) {
            throw new IllegalArgumentException("jid cannot be null");
        }

        mJid = jid;

        // Room JIDs get a RoomInfoFragment at index 1; any other JID gets a UserInfoFragment.
        boolean isRoom = JIDUtils.isRoomJid(mJid);

        MessageListFragment messageListFragment = MessageListFragment.newInstance(host, mJid);
        messageListFragment.setMentionAutoCompleterListener(listener);

        Fragment infoFragment;
        if (isRoom) {
            infoFragment = RoomInfoFragment.newInstance(host);
        } else {
            infoFragment = UserInfoFragment.newInstance(host);
        }


        mFragments = new ArrayList<>();
        mFragments.addAll(Arrays.asList(messageListFragment, infoFragment, FilesFragment.newInstance(host), LinksFragment.newInstance(host)));

        // Icons line up by index with mFragments: 0 chat, 1 info, 2 files, 3 links, so
        // getTabResource(2) returns the files selector.
        mImages = new ArrayList<>();
        mImages.addAll(Arrays.asList(R.drawable.ic_chat_selector, R.drawable.ic_info_selector, R.drawable.ic_files_selector, R.drawable.ic_links_selector));
    }


    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public int getTabResource(int position) {
        return mImages.get(position);
    }

    /**
     * The cast holds because the constructor always puts the message list at index 0; reordering
     * the list would break it.
     */
    public MessageListFragment getMessageListFragment() {
        return (MessageListFragment) mFragments.get(0);
    }

}
