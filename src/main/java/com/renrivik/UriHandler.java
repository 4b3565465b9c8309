/*
 * Turns an incoming link into a pending chat target. The first path segment picks the target type.
 * "lobby" sets a fixed lobby JID at once. "room" or "user" with a second segment is looked up in
 * the repositories; the JID found is stored on the application and posted, with the optional
 * message query parameter, as a pending share. handleUri returns whether a target was set, throws
 * MalformedURLException for missing or rejected segments, and shows a toast when the lookup finds
 * nothing. Each lookup blocks the calling thread until its first result arrives.
 */
package com.renrivik;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.renrivik.beta.R;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.PendingShare;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UriHandler {
    private static final String TAG = "UriHandler";
    private static final String IDP_RETURN_FROM_BROWSER = "idp_return_from_browser";
    private static final String ROOM_RESOURCE_NAME = "room";
    private static final String USER_RESOURCE_NAME = "user";

    private final RenriVikApplication app;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    private final Context context;

    public UriHandler(RenriVikApplication app, RoomRepository roomRepository, UserRepository userRepository,
                      Context context) {
        this.app = app;
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.context = context;
    }

    public boolean handleUri(Uri uri) throws MalformedURLException {
        boolean shouldStop = false;

        // A null uri returns false without throwing.
        if (uri == null) {
            return shouldStop;
        }

        List<String> segments = uri.getPathSegments();

        // A URI with no path segments throws instead of returning false.
        if (segments.size() < 1) {
            throw new MalformedURLException();
        }

        String type = segments.get(0);

        // Only "lobby" is compared ignoring case, and any segments after it are ignored.
        if (StringUtils.equalsIgnoreCase("lobby", type)) {
            app.setPendingChatJid("lobby@lobby.chat.example");
            shouldStop = true;
        } else {

            //From here on, we're operating under the assumption that we're looking at the correct format.
            if (segments.size() < 2) {
                throw new MalformedURLException();
            }

            String item = segments.get(1);

            // Mention names of the built-in pseudo users. A link naming one of them, with or
            // without @, is rejected.
            List<String> fakeAccounts = Arrays.asList(UserRepository.FAKE_DORY_USER.mentionName,
                    UserRepository.FAKE_ALL_USER.mentionName, UserRepository.FAKE_HERE_USER.mentionName);


            // List.contains is case-sensitive, so only lowercase room or user gets past this
            // check.
            if (StringUtils.isEmpty(type) || StringUtils.isEmpty(item)
                    || !Arrays.asList(ROOM_RESOURCE_NAME, USER_RESOURCE_NAME).contains(type)
                    || fakeAccounts.contains(StringUtils.replace(item, "@", ""))) {
                throw new MalformedURLException();
            }

            // Null when the query parameter is absent, and passed to the share as it is.
            String message = uri.getQueryParameter("message");

            String jid = getTargetJid(type, item);

            if (jid == null) {
                // A failed lookup shows a toast and returns false rather than throwing.
                String s = context.getString(R.string.resource_x_doesnt_exist, type, item);
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            } else {
                app.setPendingChatJid(jid);
                new PendingShareRequestedEvent(new PendingShare(null, message, null, jid))
                        .post();
                // The JID is read back from the app instead of just returning true, so the result
                // shows what the app holds after the event is posted.
                shouldStop = app.getPendingChatJid() != null;
            }
        }
        return shouldStop;
    }

    /**
     * Matches on the host alone, exactly and with case.
     */
    public boolean shouldHandleSAMLUri(Uri uri) {
        return uri != null
                && uri.getHost() != null
                && uri.getHost().equals(IDP_RETURN_FROM_BROWSER);
    }

    private String getTargetJid(String type, String item) {
        ChatHost chatHost = null;

        // isNumeric accepts digit strings of any length. fitsInInt keeps a value such as
        // 99999999999 from making parseInt throw, so that item goes to the name lookups instead.
        boolean itemIsId = StringUtils.isNumeric(item) && fitsInInt(item);

        if (ROOM_RESOURCE_NAME.equalsIgnoreCase(type)) {
            if (itemIsId) {
                // toBlocking().first() waits for the first value and throws if the observable
                // completes empty, so a miss must arrive as an emitted null for the fallback below
                // to run.
                chatHost = roomRepository.getById(Integer.parseInt(item)).toBlocking().first();
            }
            if (chatHost == null) {
                // A room named with digits, such as 123, is still found by name when no room has
                // that id.
                chatHost = roomRepository.getByName(item).toBlocking().first();
            }
        } else if (USER_RESOURCE_NAME.equalsIgnoreCase(type)) {
            if (itemIsId) {
                chatHost = userRepository.getUserByUserId(Integer.valueOf(item)).toBlocking().first();
            }
            if (chatHost == null) {
                // Lookup order is user id, then mention name with every @ removed, then the raw
                // item as an email. For example, @alice skips the id lookup, tries mention name
                // alice, then tries email @alice.
                chatHost = userRepository.getUserByMentionName(StringUtils.replace(item, "@", "")).toBlocking().first();
            }
            if (chatHost == null) {
                chatHost = userRepository.getUserByEmail(item).toBlocking().first();
            }
        }

        return (chatHost == null) ? null : chatHost.jid;
    }

    private static boolean fitsInInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Matches case-sensitively, and a missing call parameter gives false. A null uri throws
     * NullPointerException.
     */
    public boolean uriContainsAudioOrVideo(Uri uri) {
        String callString = uri.getQueryParameter("call");
        return "video".equals(callString) || "voice".equals(callString);
    }
}
