package com.renrivik.repositories;

import com.renrivik.model.ChatHost;
import com.renrivik.util.JIDUtils;

/**
 * Unified repository manager that holds the repositories sharing databases, so that
 * lookups spanning several of them can be made in one place.
 */
public class RepositoryManager {


    private final UserRepository userRepository;
    private final EmoticonRepository emoticonRepository;
    private final RoomRepository roomRepository;

    public RepositoryManager(EmoticonRepository emoticonRepository, UserRepository userRepository, RoomRepository roomRepository) {
        this.emoticonRepository = emoticonRepository;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }


    /**
     * User JIDs are looked up as given; anything else is treated as a room and reduced to its bare
     * JID. This blocks the caller, and last() throws if nothing is emitted.
     */
    public ChatHost getChatHost(String jid) {
        if (JIDUtils.isUserJid(jid)) {
            return userRepository.getUserInfo(jid).toBlocking().last();
        } else {
            return roomRepository.get(JIDUtils.bare(jid)).toBlocking().last();
        }
    }
}
