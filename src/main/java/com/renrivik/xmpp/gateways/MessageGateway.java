package com.renrivik.xmpp.gateways;

import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.StringResolver;
import com.renrivik.beta.R;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.model.Room;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.MessageUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.Arrays;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MUCUser;

public class MessageGateway implements PacketGateway, PacketListener {
  private static final String TAG = "MessageGateway";

  private final RenriVikApplication app;
  private final AppStateManager appState;
  private final StringResolver stringResolver;
  private final UnreadTracker unreadTracker;
  private final RenriVikPrefs prefs;
  private final SessionManager sessionManager;
  private final RoomRepository roomRepository;
  private final UserRepository userRepository;
  private final ReadStateManager readStateManager;

  private boolean listenForAnotherSession = false;
  private boolean anotherSessionHasPriority = false;
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  public MessageGateway(RenriVikApplication app, StringResolver stringRes, AppStateManager appState, RoomRepository roomRepository, UserRepository userRepository, UnreadTracker unreadTracker, RenriVikPrefs prefs, SessionManager sessionManager, ReadStateManager readStateManager) {
    this.appState = appState;
    this.app = app;
    this.stringResolver = stringRes;
    this.roomRepository = roomRepository;
    this.userRepository = userRepository;
    this.unreadTracker = unreadTracker;
    this.prefs = prefs;
    this.sessionManager = sessionManager;
    this.readStateManager = readStateManager;
  }

  @Override
  public void registerConnection(RenriVikConnection conn) {
    Sawyer.d(TAG, "Registering MessageGateway with %s", conn);
    conn.addPacketListener(this, new PacketTypeFilter(Message.class));
  }

  @Override
  public void processPacket(Packet packet) {
    try {
      handleMessage((Message) packet);
    } catch (Exception ex) {
      Sawyer.e(TAG, ex, "Exception while handling message packet");
    }
  }

  void handleMessage(Message msg) {
    Sawyer.d(TAG, "MessageGateway handling message %s", msg.toString());

    String fromJid = msg.getFrom();
    String senderJid = MessageUtils.getSenderForMessage(msg, userRepository, prefs);

    String bareFromJid = JIDUtils.bare(fromJid);

    RenriVikExtension renrivikExtension = ((RenriVikExtension)
        msg.getExtension("x", "http://renrivik.com/protocol/muc#room"));

    MUCUser mucUser = (MUCUser)
        msg.getExtension("x", "http://jabber.org/protocol/muc#user");

    if (mucUser != null && mucUser.getInvite() != null) {
      handleRoomInvite(msg, mucUser.getInvite());
      return;
    }

    ChatStateExtension chatState = (ChatStateExtension)
        msg.getExtension("http://jabber.org/protocol/chatstates");

    DetailedDelayInformation delay = (DetailedDelayInformation) msg.getExtension("urn:xmpp:delay");
    if (delay != null) {
      // Determine if another session is currently active on a different connection.
      // In order for the other session to be active, we should be receiving some activity
      // with the same user jid as ourselves.
      boolean activityWithSelf = msg.getBody() != null || (chatState != null && ChatState.composing.toString().equals(chatState.getElementName()));
      if (listenForAnotherSession && activityWithSelf && jidIsSelfFromDifferentSession(senderJid)) {
        setAnotherSessionHasPriority(true);
      }
      return;
    }

    // no need to handle message if we're in the room!
    String focusedChat = appState.getFocusedJid();
    boolean inRoom = focusedChat != null && JIDUtils.bare(focusedChat).equals(bareFromJid) && appState.isAppVisible();

    if (!inRoom) {
      boolean notify = msg.getBody() != null && msg.getBody().trim().length() > 0;
      notify &= senderJid == null || !(JIDUtils.bare(senderJid)).equals(sessionManager.getCurrentSession().user.bareJid);

      if (renrivikExtension != null) {
        String mucNotify = renrivikExtension.getValue("notify");
        if (mucNotify != null) {
          notify &= Arrays.asList("yes", "1", "true").contains(mucNotify.toLowerCase());
        }
      }
      boolean isReplacement = (ReplacementExtension) msg.getExtension("replace", "urn:xmpp:message-correct:0") != null;
      notify &= !isReplacement;

      if (notify) {
        unreadTracker.incrementUnreadCount(fromJid);
      }

      boolean isAtMention = false;
      if (StringUtils.isNotEmpty(msg.getBody())) {
        isAtMention = sessionManager.getCurrentSession().user.nameRegex.matcher(msg.getBody()).find();
      }
      RenriVikNotification.NotificationType notificationType;
      if (isAtMention) {
        notificationType = RenriVikNotification.NotificationType.MENTION;
      } else {
        notificationType = RenriVikNotification.NotificationType.MESSAGE;
      }

      if (notify && isAtMention) {
        unreadTracker.indicateConversationHasUnreadMention(fromJid);
      } else if (JIDUtils.isRoomJid(fromJid) && !isAtMention) {
        notify = notify && prefs.notifyForAllRoomMessages().get();
        notify = notify && prefs.stayConnected().get();
      } else if (JIDUtils.isUserJid(fromJid)) {
        if (notify) {
          unreadTracker.indicateConversationHasUnreadMention(fromJid);
        }

        notificationType = RenriVikNotification.NotificationType.OTO_MESSAGE;

        // Since we receive a message from an open 1-1 conversation, another client is probably
        // active.
        if(notify) {
          listenForAnotherSession = true;
        }
      }
      // Notify only if the user wants to stay connected or the app is visible,
      // and the message is not an "s/" substitution
      notify &= (prefs.stayConnected().get() || appState.isAppVisible());
      notify &= msg.getBody() != null && !msg.getBody().startsWith("s/");

      if (notify) {
        String body = msg.getBody();

        String displayedName = userRepository.getDisplayName(senderJid).toBlocking().firstOrDefault("");
        if (displayedName.isEmpty()) {
          displayedName = JIDUtils.resource(fromJid);
          if (displayedName == null) {
            displayedName = stringResolver.getString(R.string.new_message);
          }
        }

        String title = displayedName;
        String ticker = displayedName + ": " + body;
        int senderId = 0;

        if (JIDUtils.isRoomJid(fromJid)) {
          Room room = roomRepository.get(JIDUtils.bare(fromJid)).toBlocking().first();

          if (room != null) {
            body = "<b>" + displayedName + ": </b>" + body;
            ticker = "(" + room.name + ") " + ticker;
            title = room.name;
            senderId = room.id;
          }
        } else if (JIDUtils.isUserJid(fromJid)) {
          senderId = JIDUtils.getJidUserId(bareFromJid);
        }

        RenriVikNotification.newBuilder(bareFromJid)
                .notificationType(notificationType)
                .body(body)
                .title(title)
                .ticker(ticker)
                .senderId(String.valueOf(senderId))
                .build()
                .post();
      }

      // This is a direct message to the current user we haven't seen before!
      boolean isDirectMessage = JIDUtils.isUserJid(fromJid) && StringUtils.isNotEmpty(msg.getBody()) && JIDUtils.bare(msg.getTo()).equals(getCurrentUserBareJid());
      if(isDirectMessage && app.getChatListener(fromJid) == null) {
        app.joinChat(fromJid);

        if(readStateManager.isEnabled()) {
          startTrackingReadStateForNewChat(fromJid, msg.getTimestampWithMicroseconds());
        }

      }
    }
  }

  /**
   * Starts read state tracking for a newly joined chat on the main thread, using the bare jid
   * and the message timestamp as the starting point.
   */
  private void startTrackingReadStateForNewChat(final String jid, final String timestampWithMicroseconds) {
      if(jid == null || timestampWithMicroseconds == null) {
        return;
      }
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          readStateManager.startTrackingNewlyJoinedChat(JIDUtils.bare(jid), EpochTimeUtility.getMicrosEpoch(timestampWithMicroseconds));
        }
      });
  }

  private void handleRoomInvite(Message msg, MUCUser.Invite invite) {
    String fromJid =  JIDUtils.bare(msg.getFrom());

    Room room = roomRepository.get(JIDUtils.bare(fromJid)).toBlocking().first();

    // if this is a first time invite, grab values from the XMPP extension
    if(room == null) {
      RenriVikExtension mucExt = (RenriVikExtension)msg.getExtension(
              "x", "http://renrivik.com/protocol/muc#room");

      if(mucExt == null) {
        Sawyer.e("RenriVikApplication", "Error handling room invite - could not find RenriVik MUC extension data");
        return;
      }

      int id = 0;
      if (mucExt.getValue("id") != null) {
        id = Integer.valueOf(mucExt.getValue("id"));
      }
      String name = StringUtils.defaultString(mucExt.getValue("name"));

      Room.Builder roomBuilder = Room.newBuilder().jid(fromJid).name(name).id(id);
      if(id == 0) {
        Sawyer.d("MessageGateway", "Room id was not populated on an invite!");
      }
      roomBuilder.privacy(mucExt.getValue("privacy"));
      roomBuilder.topic(mucExt.getValue("topic"));

      if(name == null) {
        Sawyer.e("RenriVikApplication", "Error handling room invite - room had no name");
        return;
      }

      room = roomBuilder.build();

      if(!roomRepository.containsJid(fromJid).toBlocking().first()) {
        roomRepository.put(room).toBlocking().first();
      }
    }

    String senderJid = JIDUtils.bare(invite.getFrom());
    String senderName = JIDUtils.isRoomJid(senderJid) ? JIDUtils.resource(invite.getFrom()) : userRepository.getDisplayName(senderJid).toBlocking().first();
    String reason = invite.getReason();
    boolean isAtMention = false;
    String body = stringResolver.getString(R.string.room_invite_notif, senderName, room.name);

    if (reason != null && reason.length() > 0) {
      body = senderName + ": " + reason;
      isAtMention = sessionManager.getCurrentSession().user.nameRegex.matcher(reason).find();
    }

    // If the invite was sent by the current user, join the chat here instead of notifying.
    if (senderJid.equals(sessionManager.getCurrentSession().user.bareJid)) {
      app.joinChat(fromJid);
    } else {
      String id = null;
      if (room != null) {
        id = String.valueOf(room.id);
      }

      RenriVikNotification.NotificationType notificationType =
              isAtMention ? RenriVikNotification.NotificationType.MENTION : RenriVikNotification.NotificationType.ROOM_INVITE;
      RenriVikNotification.newBuilder(fromJid)
              .notificationType(notificationType)
              .body(body)
              .ticker(body)
              .senderId(id)
              .title(stringResolver.getString(R.string.room_invite_notif_title, room.name))
              .build()
              .post();
    }
  }

  /*
   * Are we receiving activity from the current user's bare jid but a different full jid? This
   * means the same user is active on another resource.
   */
  private boolean jidIsSelfFromDifferentSession(String senderJid) {
    return ObjectUtils.equals(JIDUtils.bare(senderJid), getCurrentUserBareJid()) && ObjectUtils.notEqual(senderJid, getCurrentUserJid());
  }

  public boolean anotherSessionHasPriority() {
    return anotherSessionHasPriority;
  }

  public void setAnotherSessionHasPriority(boolean anotherSessionActive) {
    anotherSessionHasPriority = anotherSessionActive;
    // Stop looking for activity from another session.
    this.listenForAnotherSession = false;
  }

  private String getCurrentUserJid() {
    return (sessionManager.getCurrentSession() != null && sessionManager.getCurrentSession().user != null)
            ? sessionManager.getCurrentSession().user.jid : null;
  }

  private String getCurrentUserBareJid() {
    return (sessionManager.getCurrentSession() != null && sessionManager.getCurrentSession().user != null)
            ? sessionManager.getCurrentSession().user.bareJid : null;
  }
}
