/*
 * Contract for the on-device message store, where every method but remove answers through an rx
 * Observable and most take the chat's jid.
 */
package com.renrivik.repositories;

import android.database.Cursor;

import com.renrivik.model.RenriVikMessage;

import java.util.List;

import rx.Observable;

/**
 * Chat messages kept on the device, by the jid of the chat they belong to.
 */
public interface MessageRepository {
    Observable<Boolean> addItem(RenriVikMessage item);

    Observable<Boolean> addItems(List<RenriVikMessage> items);

    Observable<Integer> clear(String contextJid);

    Observable<String> latestMid(String contextJid);

    Observable<String> firstMid(String contextJid);

    Observable<RenriVikMessage> latestMessage(String contextJid);

    Observable<List<RenriVikMessage>> observe(String jid, int debounceMillis);

    /**
     * Covers the same chat as observe, but yields an Android database Cursor instead of a message
     * list.
     */
    Observable<Cursor> observeCursor(String jid);

    void remove(RenriVikMessage message);

    /**
     * Unlike the chat-keyed methods, this looks one message up by its cache id.
     */
    Observable<RenriVikMessage> getByCacheId(String cacheId);
}
