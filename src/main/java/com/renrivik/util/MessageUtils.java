package com.renrivik.util;

import android.annotation.SuppressLint;

import com.renrivik.RenriVikApplication;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("DefaultLocale")
public class MessageUtils {
    private static final String TAG = "MessageUtils";

    public static String getSenderForMessage(Message msg, RenriVikApplication app) {
        return getSenderForMessage(msg, app.userRepository, app.prefs);
    }

    /**
     * A delay extension with a from address gives the original sender, which takes precedence. In
     * a room, the resource is the nickname and is mapped to a JID. Direct messages return their
     * from address unchanged.
     */
    public static String getSenderForMessage(Message msg, UserRepository userRepository, RenriVikPrefs prefs) {
        String from = msg.getFrom();
        DetailedDelayInformation delayInformation
            = (DetailedDelayInformation)msg.getExtension("urn:xmpp:delay");
        String sender = null;

        if ((delayInformation != null) && (delayInformation.getFrom() != null)) {
            sender = delayInformation.getFrom();
        } else {
            if (JIDUtils.isRoomJid(from)) {
                // Convert nickname to JID
                String nick = StringUtils.parseResource(from);
                // Blocks the calling thread until the repository emits. It throws if the
                // repository completes without a value.
                sender = userRepository.getJidForNickname(nick).toBlocking().first();
            } else {
                sender = from;
            }
        }

        return sender;
    }


    /**
     * Find the mention name (ie, @mentionname) from the given list of users the user is currently in a conversation with.
     *
     * @param participants - In a Group call, a list of members in the Group chat; otherwise a list of only one name in a 1:1 chat
     * @param jid - Either a user JID in a 1:1 message convo, or a room JID in a Group msg
     * @return String with mention name (note - does not include the @ prefix)
     */
    public static String findMentionName(List<User> participants, String jid) {
        String nameToMatch;
        boolean match = false;
        if (JIDUtils.isRoomJid(jid)) {
            match = true;
            nameToMatch = JIDUtils.resource(jid);
        } else if (JIDUtils.isUserJid(jid)) {
            nameToMatch = String.valueOf(JIDUtils.getJidUserId(jid));
        } else {
            return null;
        }
        String matchedName = null;
        for (User u : participants) {
            String participant;
            if (match) {
                participant = u.displayName;
            } else {
                participant = String.valueOf(u.id);
            }
            if (org.apache.commons.lang3.StringUtils.equals(participant, nameToMatch)) {
                matchedName = u.mentionName;
                break;
            }
        }
        return matchedName;

    }
}
