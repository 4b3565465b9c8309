/*
 * Counts, as an Observable that emits one number, how many messages in a chat's latest history
 * page were sent by someone other than a given user. A room JID is first looked up in the
 * RoomRepository so its id can be used on the rooms endpoint. Any other JID is reduced to a user
 * id for the users endpoint. Each item is turned into a RenriVikMessage through MessageDataMapper,
 * then the items are filtered by sender and counted.
 */
package com.renrivik.services.readstate;

import com.renrivik.api.HttpApi;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;

import rx.Observable;

/**
 * Reads a chat's latest messages from the REST history.
 */
public class MessageHistoryUtility {
    /**
     * The message limit passed to both history endpoints.
     */
    static final int PAGE_SIZE = 50;

    private final HttpApi api;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;

    public MessageHistoryUtility(HttpApi api, UserRepository userRepository, RoomRepository roomRepository) {
        this.api = api;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    /**
     * How many of the latest messages came from others than the given user; an unknown room counts
     * none.
     */
    public Observable<Integer> countMessagesFromOthers(String jid, final String userBareJid) {
        Observable<ResponseCollection<Message>> latest;
        if (JIDUtils.isRoomJid(jid)) {
            // If the repository emits null, the filter drops it, so latest completes empty and
            // count() emits 0.
            latest = roomRepository.get(jid)
                    .filter(room -> room != null)
                    .flatMap(room -> api.rooms().latestMessages(room.id, PAGE_SIZE, null, null));
        } else {
            latest = api.users().latestMessages(JIDUtils.getJidUserId(jid), PAGE_SIZE, null, null);
        }
        final MessageDataMapper mapper = new MessageDataMapper(userRepository);
        // Items that the mapper turns into null are skipped and not counted. The sender is passed
        // through JIDUtils.bare before it is compared with userBareJid.
        return latest.flatMapIterable(collection -> collection.items)
                .map(mapper::from)
                .filter(builder -> builder != null)
                .map(RenriVikMessage.Builder::build)
                .filter(message -> !userBareJid.equals(JIDUtils.bare(message.getFromJid())))
                .count();
    }
}
