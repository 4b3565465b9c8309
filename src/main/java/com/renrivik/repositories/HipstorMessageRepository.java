/*
 * Stores chat messages in the Hipstor message cache and resolves edits as they arrive. Plain
 * messages are written as they are. Edits that name a replaced message ID are linked to that
 * original, following the original's own replacement chain. Ninja edits find their target by
 * sender, time and body text and store a corrected copy. An edit whose target is not yet stored is
 * saved with UNMATCHED_EDIT status, and after a bulk add every unmatched edit goes through addItem
 * again so it can match originals that have since arrived.
 */
package com.renrivik.repositories;

import android.database.Cursor;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.MessageData;
import com.renrivik.hipstor.repo.MessageDataRepository;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.RenriVikNinjaEdit;
import com.renrivik.model.MessageDataMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class HipstorMessageRepository implements MessageRepository {
    private static final String TAG = HipstorMessageRepository.class.getSimpleName();

    private ConcurrentHashMap<String, RenriVikMessage> pendingReplacements;

    /**
     * Ignores the incoming value and starts a reconcile pass; addItems chains it after its bulk
     * insert.
     */
    private Func1<? super Boolean, ? extends Observable<? extends Boolean>> RECONCILE_PENDING_EDITS = new Func1<Boolean, Observable<? extends Boolean>>() {
        @Override
        public Observable<? extends Boolean> call(Boolean aBoolean) {
            return reconcilePendingEdits();
        }
    };

    protected final MessageDataRepository messageCache;

    public HipstorMessageRepository(Hipstor hipstor) {
        messageCache = hipstor.messages();
    }

    private Observable<Boolean> reconcilePendingEdits() {
        // Each unmatched edit read from the cache is re-added one at a time through addItem, which
        // either links it now or stores it as unmatched again.
        Observable<Boolean> reAdds = messageCache.getUnmatchedEdits()
                .map(MessageDataMapper.DATA_TO_LIST)
                .flatMap(new Func1<List<RenriVikMessage>, Observable<RenriVikMessage>>() {
                    @Override
                    public Observable<RenriVikMessage> call(List<RenriVikMessage> renriVikMessages) {
                        return Observable.from(renriVikMessages);
                    }
                })
                .flatMap(new Func1<RenriVikMessage, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(RenriVikMessage renriVikMessage) {
                        return addItem(renriVikMessage);
                    }
                })
                // Always emit a final true, even when there are no unmatched edits
                .concatWith(Observable.just(true));

        // The combined re-adds are handed to messageCache.batch as one unit.
        return messageCache.batch(reAdds);

    }

    @Override
    public Observable<Integer> clear(String contextJid) {
        return messageCache.clear(contextJid);
    }

    @Override
    public Observable<List<RenriVikMessage>> observe(String jid, int debounceMillis) {
        return messageCache.observe(jid, debounceMillis).map(MessageDataMapper.DATA_TO_LIST);
    }

    @Override
    public Observable<String> latestMid(String contextJid) {
        return messageCache.latestMid(contextJid);
    }

    @Override
    public Observable<RenriVikMessage> latestMessage(String contextJid) {
        return messageCache.latest(contextJid).map(MessageDataMapper.MAP);
    }

    @Override
    public Observable<String> firstMid(String contextJid) {
        return messageCache.firstMid(contextJid);
    }

    private Observable<MessageData> findNinjaEditTarget(RenriVikMessage edit) {
        String toReplace = RenriVikNinjaEdit.getTextToReplace(edit.messageBody);

        // Without a chat, a sender or a timestamp there is nothing to search. The result then
        // completes without emitting, and the ninja edit is not stored.
        if (edit.contextJid == null || edit.fromJid == null || edit.microsEpoch == 0) {
            return Observable.empty();
        } else {
            return messageCache.getByBody(edit.contextJid, edit.fromJid, edit.microsEpoch, toReplace);
        }
    }

    @Override
    public Observable<Boolean> addItem(RenriVikMessage item) {
        Sawyer.d(TAG, "Adding item to repository: %s", item);

        // Ninja edits are checked before ordinary edits, so a message that is both is handled as a
        // ninja edit.
        if (item.isNinjaEdit()) {
            return addNinjaEdit(item);
        } else if (item.isEdit()) {
            return addEdit(item);
        } else {
            return messageCache.add(MessageDataMapper.toData(item));
        }
    }

    /**
     * Stores the edit message and then points the original message at it, following the original's own
     * replacement chain. Without an original, the edit is stored as an unmatched edit.
     */
    private Observable<Boolean> updateOriginalMessageToPointToEdit(MessageData potentialOriginal, final RenriVikMessage editMessage) {
        final Observable<Boolean> observable;

        if (potentialOriginal != null) {
            // If the found message itself replaces another, the method recurses to that one.
            // Example: for an edit E naming B, where B replaces A, A is the message that gets
            // lastEditId E.
            if (potentialOriginal.replacesMid != null) {

                Observable<MessageData> originalLoad = messageCache.getByMid(potentialOriginal.replacesMid);
                observable = originalLoad.flatMap(new Func1<MessageData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MessageData newTarget) {
                        return updateOriginalMessageToPointToEdit(newTarget, editMessage);
                    }
                });

            } else {
                // Create an update to the original message that says which edit replaces it
                Observable<Boolean> targetUpdate = messageCache.add(
                        MessageData.newBuilder(potentialOriginal)
                                .lastEditId(editMessage.cacheId)
                                .build());

                // Create a message for the edit; one stored as unmatched is now matched
                RenriVikMessage matchedEdit = editMessage.status == RenriVikMessageStatus.UNMATCHED_EDIT
                        ? RenriVikMessage.newBuilder(editMessage).status(RenriVikMessageStatus.CONFIRMED).build() : editMessage;
                // An edit previously stored as unmatched is rewritten with CONFIRMED status, which
                // replaces its UNMATCHED_EDIT mark.
                Observable<Boolean> editAdd = messageCache.add(MessageDataMapper.toData(matchedEdit));

                // Queue up the update of the original message
                Observable<Boolean> addThenEdit = editAdd.flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return targetUpdate;
                    }
                });

                observable = messageCache.batch(addThenEdit);
            }
        } else {
            // We don't have the message this edit points to, so store it as an unmatched edit
            RenriVikMessage unmatchedEdit = RenriVikMessage.newBuilder(editMessage).status(RenriVikMessageStatus.UNMATCHED_EDIT).build();
            observable = messageCache.add(MessageDataMapper.toData(unmatchedEdit));
        }

        return observable;
    }

    private Observable<Boolean> addEdit(final RenriVikMessage item) {
        // Looks up the message the edit replaces and passes the emitted row to the linking step,
        // where a null target stores the edit as unmatched.
        return messageCache.getByMid(item.replacesMid).flatMap(new Func1<MessageData, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(MessageData target) {
                return updateOriginalMessageToPointToEdit(target, item);
            }
        });

    }

    private Observable<Boolean> addNinjaEdit(final RenriVikMessage ninjaEdit) {
        return findNinjaEditTarget(ninjaEdit).flatMap(new Func1<MessageData, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(MessageData target) {
                final Observable<Boolean> observable;
                if (target != null) {
                    // We've found the target of the edit, replace it
                    RenriVikMessage editedTarget = RenriVikMessage.newBuilder(MessageDataMapper.fromData(target)).latestEditId(ninjaEdit.cacheId).build();
                    MessageData newMessage = RenriVikNinjaEdit.correct(ninjaEdit, target);
                    // When correct returns the very same object, nothing changed, so nothing is
                    // written and the result is false.
                    if (newMessage == target) {
                        observable = Observable.just(false);
                    } else {
                        Observable<Boolean> targetUpdate = messageCache.add(MessageDataMapper.toData(editedTarget));
                        Observable<Boolean> editAdd = messageCache.add(newMessage);

                        // It only succeeds if both writes are successful
                        observable = Observable.zip(editAdd, targetUpdate, new Func2<Boolean, Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean edited, Boolean added) {
                                return added && edited;
                            }
                        });
                    }
                } else {
                    // We don't have the target, just add this message as an unmatched edit and hope for a later match
                    RenriVikMessage unmatchedEdit = RenriVikMessage.newBuilder(ninjaEdit).status(RenriVikMessageStatus.UNMATCHED_EDIT).build();
                    observable = messageCache.add(MessageDataMapper.toData(unmatchedEdit));
                }

                return observable;
            }
        });
    }

    @Override
    public Observable<Boolean> addItems(List<RenriVikMessage> items) {
        Sawyer.v(TAG, "Adding %d items", items.size());

        List<RenriVikMessage> processedMesages = new ArrayList<>(items.size());
        for (RenriVikMessage item : items) {
            // Edits are stored as unmatched first because their originals may come later in the
            // same list. For [edit of m1, m1], the edit is saved unmatched, m1 is saved, and the
            // reconcile pass then links the edit to m1.
            if (item.isEdit() || item.isNinjaEdit()) {
                // Store edits as unmatched edits and reconcile them afterwards
                RenriVikMessage edited = RenriVikMessage.newBuilder(item).status(RenriVikMessageStatus.UNMATCHED_EDIT).build();
                processedMesages.add(edited);
            } else {
                // Message isn't an edit, we can insert it normally
                processedMesages.add(item);
            }
        }

        return messageCache.add(MessageDataMapper.toData(processedMesages)).flatMap(RECONCILE_PENDING_EDITS);
    }

    @Override
    public void remove(RenriVikMessage message) {
        // Blocks until the delete finishes; firstOrDefault(0) avoids an error if the cache emits
        // nothing.
        messageCache.remove(message.cacheId).toBlocking().firstOrDefault(0);
    }

    @Override
    public Observable<Cursor> observeCursor(String jid) {
        return messageCache.observeChatLog(jid);
    }

    @Override
    public Observable<RenriVikMessage> getByCacheId(String cacheId) {
        // Maps the single cached row back to a RenriVikMessage.
        return messageCache.get(cacheId).map(new Func1<MessageData, RenriVikMessage>() {
            @Override
            public RenriVikMessage call(MessageData messageData) {
                return MessageDataMapper.fromData(messageData);
            }
        });
    }
}
