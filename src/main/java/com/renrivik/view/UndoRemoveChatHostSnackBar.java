/*
 * Listens on the shared event bus for chats being closed and, while the anchor view is still
 * alive, shows a long snackbar saying the user closed a one-to-one chat or left a room, with an
 * undo action that rejoins that chat through the application. The constructor registers for sticky
 * events, so the most recent ChatsChangedEvent already posted can be delivered straight away.
 * cleanup must be called to unregister; otherwise the bus keeps this object subscribed.
 */
package com.renrivik.view;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.model.Room;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;

import java.lang.ref.WeakReference;

public class UndoRemoveChatHostSnackBar {

    private static final String TAG = UndoRemoveChatHostSnackBar.class.getSimpleName();

    private final RenriVikApplication app;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;

    /**
     * Weak so this helper does not keep a discarded screen alive; once the view is collected,
     * incoming events are ignored.
     */
    private WeakReference<View> anchorViewRef;
    /**
     * Last closed JID, overwritten on every close event; all snackbars share it, so undo rejoins
     * whichever chat was closed most recently.
     */
    private String jid = null;

    private final String youLeftString;
    private final String youClosedString;

    public UndoRemoveChatHostSnackBar(RenriVikApplication app, UserRepository userRepository, RoomRepository roomRepository) {
        this.app = app;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
        // Guards against registering the same subscriber twice.
        if (!Event.eventBus.isRegistered(this)) {
            Event.eventBus.registerSticky(this);
        }
        youLeftString = app.getString(R.string.you_left);
        youClosedString = app.getString(R.string.you_closed);
    }

    public void cleanup() {
        Event.eventBus.unregister(this);
    }

    public void setAnchorView(View view) {
        this.anchorViewRef = new WeakReference<View>(view);
    }

    /**
     * Called by the bus on the main thread. Events are dropped when no anchor has been set, when
     * the anchor is gone, or when the type is not CHAT_TOUCH_CLOSED. A user JID gives the "closed"
     * text with that user's display name; a room JID is reduced to its bare form and gives the
     * "left" text with the room name.
     */
    public void onEventMainThread(ChatsChangedEvent event) {
        if (anchorViewRef != null) {
            View anchorView = anchorViewRef.get();
            if (anchorView == null) return;

            if (ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED.equals(event.getType())) {
                jid = event.getJid();
                String text = null;
                if (JIDUtils.isUserJid(jid)) {
                    // toBlocking waits synchronously for the repository; firstOrDefault gives an
                    // empty name if nothing is emitted.
                    text = String.format(youClosedString, userRepository.getDisplayName(jid).toBlocking().firstOrDefault(""));
                } else if (JIDUtils.isRoomJid(jid)) {
                    String threadId = JIDUtils.bare(jid);
                    Room room = roomRepository.get(threadId).toBlocking().first();
                    text = String.format(youLeftString, room.name);
                }
                if (text != null) {
                    Snackbar.make(anchorView, text, Snackbar.LENGTH_LONG)
                            .setAction(R.string.undo, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    restoreChatHost();
                                }
                            })
                            .setActionTextColor(app.getResources().getColor(R.color.lime_green))
                            .show();
                } else {
                    // A JID that is neither a user nor a room shows no snackbar and is only
                    // logged.
                    Sawyer.e(TAG, "invalid jid type");
                }
            }
        }
    }

    public void restoreChatHost() {
        if (jid != null) {
            app.joinChat(jid);
        }
    }

}
