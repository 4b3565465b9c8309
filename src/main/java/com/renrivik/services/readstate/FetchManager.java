package com.renrivik.services.readstate;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.util.JIDUtils;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * Fetches the server's read state with unread counts, and counts the unread messages of the open
 * chats that the server keeps no read state for: with nothing marked read, all messages from
 * others in their latest history.
 */
public class FetchManager {
    private final HttpApi api;
    private final AutoJoinRepository autoJoinRepository;
    private final MessageHistoryUtility historyUtility;
    private final RenriVikApplication app;

    public FetchManager(HttpApi api, AutoJoinRepository autoJoinRepository, MessageHistoryUtility historyUtility, RenriVikApplication app) {
        this.api = api;
        this.autoJoinRepository = autoJoinRepository;
        this.historyUtility = historyUtility;
        this.app = app;
    }

    public Observable<ReadStateItems> fetchReadState() {
        return Observable.defer(() -> api.readStateService().getReadStateWithExpandedCounts());
    }

    /**
     * A chat whose history cannot be read is left out.
     */
    public Observable<Map<String, Integer>> fetchUntrackedCounts(ReadStateItems readStateItems) {
        final Set<String> tracked = new HashSet<>();
        if (readStateItems.items != null) {
            for (ReadStateItems.Item item : readStateItems.items) {
                tracked.add(item.xmppJid);
            }
        }
        final String userBareJid = app.getCurrentUserBareJid();
        return autoJoinRepository.getAll(JIDUtils.getJidUserId(userBareJid))
                .first()
                .flatMapIterable(autoJoinData -> autoJoinData)
                .map(data -> data.getJid())
                .filter(jid -> !tracked.contains(jid))
                .flatMap(jid -> historyUtility.countMessagesFromOthers(jid, userBareJid)
                        .map(count -> new SimpleImmutableEntry<>(jid, count))
                        .onErrorResumeNext(Observable.<SimpleImmutableEntry<String, Integer>>empty()))
                .toMap(SimpleImmutableEntry::getKey, SimpleImmutableEntry::getValue);
    }
}
