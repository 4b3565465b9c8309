/*
 * Serves the chat protocol over long-polled HTTP bodies. `handle` parses each request body with
 * `El` and runs every stanza in it through `stanza()` while holding the lock on the shared
 * `State`. It then holds the request until one of four things happens: the session's `out` queue
 * fills, a newer rid arrives, the session ends or the wait runs out. Sessions live in a map keyed
 * by sid; `send()` queues a stanza and wakes every held request, and `reap()` ends sessions that
 * have no held request once the inactivity period passes. Until `auth` sets the session's user,
 * every stanza except `auth` is ignored. Accepted messages are stored in `State` and delivered to
 * the room's occupants or to the other person's sessions, with an echo back to the sender.
 */
package stubserver;

import stubserver.State.FileRec;
import stubserver.State.Msg;
import stubserver.State.Room;
import stubserver.State.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XMPP service of the stand-in server, spoken over BOSH (XEP-0124/0206) at /http-bind: the
 * app's own auth element, startup, roster, emoticons, rooms (disco and MUC), presence, messages
 * relayed to the other party and echoed to the sender, history, files, links, hashes and ping.
 */
final class Xmpp {
    static final String BOSH_NS = "http://jabber.org/protocol/httpbind", CLIENT = "jabber:client";
    static final String ROOM_NS = "http://renrivik.com/protocol/muc#room", MUC_USER = "http://jabber.org/protocol/muc#user";
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    private static final int INACTIVITY = 60;
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");

    static final class Session {
        String sid, host, full, token, status = "";
        User user;
        boolean available, ended;
        int wait, held;
        long lastRid, lastSeen = System.currentTimeMillis();
        final Deque<String> out = new ArrayDeque<>();
        /** the last answers by rid, for a client that sends a request again */
        final Map<Long, String> answered = new LinkedHashMap<Long, String>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, String> e) {
                return size() > 4;
            }
        };
        /** room jid to nickname, for the rooms this session has joined */
        final Map<String, String> rooms = new LinkedHashMap<>();
        Set<Integer> presenceFilter;
    }

    private final State st;
    private final Map<String, Session> sessions = new HashMap<>();
    private int pushId;

    Xmpp(State st) {
        this.st = st;
    }

    // ---- BOSH

    /** Answers one BOSH request; a request that brings nothing to answer waits up to `wait` seconds for output. */
    String handle(String xml, String host) throws InterruptedException {
        El body = El.parse(xml);
        synchronized (st) {
            Session s = sessions.get(String.valueOf(body.attr("sid")));
            if (body.attr("sid") == null) return create(body, host);
            if (s == null) return x("body", null, "xmlns", BOSH_NS, "type", "terminate", "condition", "item-not-found");
            long rid = Long.parseLong(body.attr("rid"));
            // A repeated rid gets its cached answer, and any other rid is taken as new, however
            // far it lies below or above the last one; a BOSH connection manager instead
            // terminates the session with item-not-found when a rid falls outside its window.
            if (s.answered.containsKey(rid)) return s.answered.get(rid);
            s.lastSeen = System.currentTimeMillis();
            s.lastRid = Math.max(s.lastRid, rid);
            st.notifyAll();
            if ("true".equals(body.attr("restart"))) s.out.add("<stream:features/>");
            for (El stanza : body.elements()) {
                try {
                    stanza(s, stanza);
                } catch (RuntimeException e) {
                    log("error on " + stanza + ": " + e);
                }
            }
            if ("terminate".equals(body.attr("type"))) {
                end(s);
                return x("body", null, "xmlns", BOSH_NS, "type", "terminate");
            }
            long deadline = System.currentTimeMillis() + s.wait * 1000L;
            s.held++;
            for (long left; s.out.isEmpty() && !s.ended && s.lastRid == rid && (left = deadline - System.currentTimeMillis()) > 0; ) {
                st.wait(left);
            }
            s.held--;
            s.lastSeen = System.currentTimeMillis();
            StringBuilder stanzas = new StringBuilder();
            while (!s.out.isEmpty()) stanzas.append(s.out.poll());
            String answer = x("body", stanzas.toString(), "xmlns", BOSH_NS, "xmlns:stream", "http://etherx.jabber.org/streams");
            s.answered.put(rid, answer);
            return answer;
        }
    }

    private String create(El body, String host) {
        Session s = new Session();
        s.sid = State.randomId();
        s.host = host;
        s.wait = (int) Math.min(longAttr(body, "wait", 60), 60);
        s.lastRid = Long.parseLong(body.attr("rid"));
        long hold = Math.max(1, longAttr(body, "hold", 1));
        sessions.put(s.sid, s);
        log("bosh session " + s.sid.substring(0, 8) + " for " + host);
        return x("body", "<stream:features/>", "xmlns", BOSH_NS, "xmlns:xmpp", "urn:xmpp:xbosh", "xmlns:stream", "http://etherx.jabber.org/streams",
                "sid", s.sid, "authid", s.sid, "wait", s.wait, "hold", hold, "requests", hold + 1, "inactivity", INACTIVITY, "polling", 2,
                "ver", "1.6", "from", st.chatHost, "secure", true, "xmpp:version", "1.0", "xmpp:restartlogic", true);
    }

    /** Ends sessions whose client stopped polling for longer than the inactivity period. */
    void reap() {
        synchronized (st) {
            for (Session s : new ArrayList<>(sessions.values())) {
                if (s.held == 0 && System.currentTimeMillis() - s.lastSeen > INACTIVITY * 1000L) end(s);
            }
        }
    }

    void stop() {
        synchronized (st) {
            for (Session s : new ArrayList<>(sessions.values())) end(s);
        }
    }

    private void end(Session s) {
        if (s.available) setAvailable(s, false, "");
        for (String room : new ArrayList<>(s.rooms.keySet())) leave(s, st.roomByJid(room));
        s.ended = true;
        sessions.remove(s.sid);
        st.notifyAll();
        log("bosh session " + s.sid.substring(0, 8) + " ended");
    }

    private void send(Session s, String xml) {
        s.out.add(xml);
        st.notifyAll();
    }

    /** The signed-in sessions, all or those of one user. */
    private List<Session> signedIn(User only) {
        List<Session> result = new ArrayList<>();
        for (Session s : sessions.values()) if (s.user != null && (only == null || s.user == only)) result.add(s);
        return result;
    }

    // ---- stanzas

    private void stanza(Session s, El e) {
        if (e.name.equals("auth")) {
            auth(s, e);
        } else if (s.user == null) {
            log("stanza before auth ignored: " + e.name);
        } else if (e.name.equals("iq")) {
            iq(s, e);
        } else if (e.name.equals("message")) {
            message(s, e);
        } else if (e.name.equals("presence")) {
            presence(s, e);
        }
    }

    /** The app's auth element: base64 of \0email\0password\0resource, or with mechanism oauth2 \0token\0resource. */
    private void auth(Session s, El e) {
        String[] parts = new String(Base64.getMimeDecoder().decode(e.text()), StandardCharsets.UTF_8).split("\0", -1);
        boolean oauth = "oauth2".equals(e.attr("mechanism"));
        User u = oauth && parts.length == 3 ? st.tokenUser(parts[1]) : !oauth && parts.length == 4 ? st.checkPassword(parts[1], parts[2]) : null;
        if (u == null || u.locked) {
            log("auth refused for " + (oauth || parts.length < 2 ? "a token" : parts[1]));
            send(s, x("failure", x(u == null ? "not-authorized" : "policy-violation", null), "xmlns", SASL));
            return;
        }
        s.user = u;
        s.token = oauth ? parts[1] : st.issueToken(u);
        s.full = u.jid + "/" + parts[parts.length - 1];
        log("auth ok " + s.full);
        send(s, x("success", null, "xmlns", SASL, "jid", s.full, "oauth2_token", oauth ? null : s.token, "web_host", s.host,
                "api_host", s.host, "chat_host", st.chatHost, "muc_host", st.mucHost));
    }

    private void iq(Session s, El iq) {
        String type = iq.attr("type"), to = iq.attr("to");
        if (!"get".equals(type) && !"set".equals(type)) return;
        El q = iq.elements().isEmpty() ? null : iq.elements().get(0);
        String ns = q == null ? "" : q.ns(), reply = "";
        switch (ns) {
            case "urn:xmpp:ping":
                reply = x("ping", null, "xmlns", ns);
                break;
            case "http://renrivik.com/protocol/startup":
                reply = startup(s);
                break;
            case "jabber:iq:roster":
                reply = st.usersHash().equals(q.attr("ver")) ? "" : roster(s, null);
                break;
            case "http://renrivik.com/protocol/emoticons":
                if (st.emoticonVersion.equals(q.attr("ver"))) break;
                StringBuilder items = new StringBuilder(tag("path_prefix", "https://" + s.host + "/img/emoticons"));
                for (State.Emoticon e : st.emoticons) {
                    items.append(x("item", tag("path", e.path) + tag("shortcut", e.shortcut) + tag("w", e.width) + tag("h", e.height)));
                }
                reply = x("query", items.toString(), "xmlns", ns, "ver", st.emoticonVersion);
                break;
            case "http://jabber.org/protocol/disco#items":
                StringBuilder rooms = new StringBuilder();
                for (Room r : st.mucHost.equalsIgnoreCase(to) ? st.visibleRooms(s.user) : new ArrayList<Room>()) {
                    rooms.append(x("item", roomX(r), "jid", r.jid, "name", r.name));
                }
                reply = x("query", rooms.toString(), "xmlns", ns);
                break;
            case "http://renrivik.com/protocol/users#hash":
            case "http://renrivik.com/protocol/rooms#hash":
                reply = x("query", ns.endsWith("users#hash") ? st.usersHash() : st.roomsHash(s.user), "xmlns", ns);
                break;
            case "http://renrivik.com/protocol/device":
                El id = q.child("device_id"), reg = q.child("registration_id");
                s.user.device = id == null && reg == null ? null : new String[]{id == null ? null : id.text(), reg == null ? null : reg.text()};
                log((s.user.device == null ? "device removed for " : "device registered for ") + s.full);
                break;
            case "http://renrivik.com/protocol/auth":
                if ("delete".equals(q.attr("action"))) {
                    st.tokens.remove(s.token);
                    break;
                }
                if (st.tokenExpiry(s.token) - System.currentTimeMillis() < st.tokenLifetime * 500L) s.token = st.issueToken(s.user);
                reply = x("query", tokenXml(s), "xmlns", ns);
                break;
            case "http://renrivik.com/protocol/presence":
                presenceIq(s, q, "set".equals(type));
                break;
            case "http://renrivik.com/protocol/profile":
                User p = st.userByJid(String.valueOf(to));
                reply = p == null ? null : x("query", tag("name", p.name) + tag("mention_name", p.mentionName) + tag("email", p.email)
                        + tag("title", p.title) + tag("timezone", p.timezone) + tag("photo_large", State.photoUrl(p, s.host)), "xmlns", ns);
                break;
            case "http://renrivik.com/protocol/files":
            case "http://renrivik.com/protocol/links":
            case "http://renrivik.com/protocol/history":
                reply = sharedItems(s, to, q, ns.substring(ns.lastIndexOf('/') + 1));
                break;
            default:
                reply = null;
        }
        if (reply == null) {
            send(s, x("iq", (q == null ? "" : q.toString()) + x("error", x("service-unavailable", null, "xmlns", STANZAS), "type", "cancel"),
                    "xmlns", CLIENT, "type", "error", "id", iq.attr("id"), "from", to, "to", s.full));
        } else {
            send(s, x("iq", reply, "xmlns", CLIENT, "type", "result", "id", iq.attr("id"), "from", to == null ? st.chatHost : to, "to", s.full));
        }
    }

    private String tokenXml(Session s) {
        return x("token", s.token, "expiration", st.tokenExpiry(s.token) / 1000);
    }

    private String startup(Session s) {
        User u = s.user;
        StringBuilder b = new StringBuilder(tag("user_id", u.id) + tag("group_id", st.groupId) + tag("email", u.email)
                + tag("mention_name", u.mentionName) + tag("name", u.name) + tag("photo_large", State.photoUrl(u, s.host))
                + tag("photo_small", State.photoUrl(u, s.host)) + tag("title", u.title) + tag("is_admin", u.admin) + tokenXml(s));
        for (String pref : new String[]{"notifyForTag", "notifyForPrivate", "notifyForPrivateRoom", "enableEmoticons", "showToasters",
                "visualNotifications", "notifyForRoom", "timeFormat24Hour", "hidePresenceMessages", "disableSounds", "dndWhenInCall"}) {
            b.append(tag(pref, u.prefs.getOrDefault(pref, String.valueOf(pref.matches("notifyFor(Tag|Private.*)|enable.*|show.*|visual.*")))));
        }
        b.append(tag("secondsToIdle", 300)).append(tag("read_only_mode", 0))
                .append("<features><message_editing>1</message_editing><create_rooms>1</create_rooms><video>0</video></features><notifications>");
        for (String kind : new String[]{"mention", "oto_message", "oto_call", "room_invite"}) b.append(tag(kind, u.pushPrefs.getOrDefault(kind, "ios,email")));
        b.append("</notifications><preferences><autoJoin>");
        for (String jid : u.autoJoin) {
            Room r = st.roomByJid(jid);
            if (r != null && st.canSee(u, r)) b.append(x("item", roomX(r), "jid", r.jid, "name", r.name));
            else if (st.userByJid(jid) != null) b.append(x("item", null, "jid", jid));
        }
        return x("query", b.append("</autoJoin></preferences>").toString(), "xmlns", "http://renrivik.com/protocol/startup");
    }

    private String roomValues(Room r) {
        return tag("id", r.id) + tag("name", r.name) + tag("topic", r.topic) + tag("privacy", r.privacy) + tag("owner", st.user(r.owner).jid)
                + tag("version", r.version) + tag("last_active", r.lastActive) + (r.guestUrl == null ? "" : tag("guest_url", r.guestUrl));
    }

    private String roomX(Room r) {
        return x("x", roomValues(r), "xmlns", ROOM_NS);
    }

    private String roster(Session s, User only) {
        StringBuilder b = new StringBuilder();
        for (User u : st.users) {
            if (u == s.user || (only != null && u != only)) continue;
            b.append(x("item", null, "jid", u.jid, "name", u.name, "subscription", "both", "display_name", u.name, "email", u.email,
                    "mention_name", u.mentionName, "photo_url", State.photoUrl(u, s.host), "version", u.version));
        }
        return x("query", b.toString(), "xmlns", "jabber:iq:roster", "ver", st.usersHash());
    }

    /** Tells every other connected client of a changed user, as a roster push. */
    void rosterPush(User changed) {
        for (Session s : signedIn(null)) {
            if (s.user != changed) send(s, x("iq", roster(s, changed), "xmlns", CLIENT, "type", "set", "id", "push" + (++pushId), "to", s.full));
        }
    }

    /** A room push to each client that can see the room; a deleted room is pushed before it goes, and its occupants get a destroy. */
    void roomPush(Room r, boolean deleted) {
        for (Session s : signedIn(null)) {
            if (!st.canSee(s.user, r)) continue;
            String item = x("item", roomValues(r), "jid", r.jid, "name", r.name, "status", deleted ? "deleted" : "added");
            send(s, x("iq", x("query", item, "xmlns", "http://renrivik.com/"), "xmlns", CLIENT, "type", "set", "id", "push" + (++pushId), "to", s.full));
            String nick = deleted ? s.rooms.remove(r.jid) : null;
            if (nick != null) {
                send(s, x("presence", x("x", x("item", null, "affiliation", "none", "role", "none") + "<destroy/>", "xmlns", MUC_USER),
                        "xmlns", CLIENT, "type", "unavailable", "from", r.jid + "/" + nick, "to", s.full));
            }
        }
    }

    // ---- presence and rooms

    private void presence(Session s, El p) {
        String to = p.attr("to"), nick = to == null || to.indexOf('/') < 0 ? "" : to.substring(to.indexOf('/') + 1);
        boolean off = "unavailable".equals(p.attr("type"));
        StringBuilder status = new StringBuilder();
        for (El c : p.elements()) if (c.name.matches("show|status|priority")) status.append(c);
        Room r = to == null ? null : st.roomByJid(to);
        if (to == null) {
            setAvailable(s, !off, status.toString());
            if (off) for (String room : new ArrayList<>(s.rooms.keySet())) leave(s, st.roomByJid(room));
        } else if (r == null || nick.isEmpty()) {
            if (st.userByJid(to) == null) presenceError(s, to, "cancel", "item-not-found");
        } else if (off) {
            leave(s, r);
        } else if (!st.canSee(s.user, r)) {
            presenceError(s, to, "auth", "registration-required");
        } else if (nickTaken(r, nick, s.user)) {
            presenceError(s, to, "cancel", "conflict");
        } else {
            s.status = status.toString();
            join(s, r, nick);
        }
    }

    private void presenceError(Session s, String from, String type, String condition) {
        send(s, x("presence", x("error", x(condition, null, "xmlns", STANZAS), "type", type), "xmlns", CLIENT, "type", "error", "from", from, "to", s.full));
    }

    private boolean nickTaken(Room r, String nick, User u) {
        for (Session o : sessions.values()) if (o.user != u && nick.equals(o.rooms.get(r.jid))) return true;
        return false;
    }

    private List<Session> occupants(Room r) {
        List<Session> result = new ArrayList<>();
        for (Session s : sessions.values()) if (s.rooms.containsKey(r.jid)) result.add(s);
        return result;
    }

    Set<Integer> occupantIds(Room r) {
        Set<Integer> ids = new HashSet<>();
        for (Session s : occupants(r)) ids.add(s.user.id);
        return ids;
    }

    /** who's presence in the room as `to` gets it: muc#user item with the real jid, status 110 for oneself. */
    private String roomPresence(Room r, Session who, Session to, boolean off, String extra) {
        String affiliation = r.owner == who.user.id ? "owner" : r.members.contains(who.user.id) ? "member" : "none";
        String item = x("item", null, "affiliation", affiliation, "role", off ? "none" : "participant", "jid", who.full);
        return x("presence", (off ? "" : who.status) + x("x", item + (who == to ? "<status code='110'/>" : ""), "xmlns", MUC_USER) + extra,
                "xmlns", CLIENT, "type", off ? "unavailable" : null, "from", r.jid + "/" + who.rooms.get(r.jid), "to", to.full);
    }

    private void join(Session s, Room r, String nick) {
        s.rooms.put(r.jid, nick);
        Set<Integer> everyone = new HashSet<>(r.members);
        for (Session o : occupants(r)) {
            everyone.add(o.user.id);
            if (o != s) {
                send(s, roomPresence(r, o, s, false, ""));
                send(o, roomPresence(r, s, o, false, ""));
            }
        }
        send(s, roomPresence(r, s, s, false, x("x", tag("rostersize", everyone.size()), "xmlns", ROOM_NS)));
        log(s.full + " joined " + r.jid);
    }

    private void leave(Session s, Room r) {
        if (r == null || !s.rooms.containsKey(r.jid)) return;
        for (Session o : occupants(r)) send(o, roomPresence(r, s, o, true, ""));
        s.rooms.remove(r.jid);
    }

    /** A session's own presence to its user's sessions and to the other users (as their filters allow); a newcomer gets theirs back. */
    private void setAvailable(Session s, boolean available, String status) {
        boolean first = available && !s.available;
        s.available = available;
        s.status = status;
        for (Session o : signedIn(null)) {
            if (o.user == s.user) { send(o, userPresence(s, o)); continue; }
            if (o.presenceFilter == null || o.presenceFilter.contains(s.user.id)) send(o, userPresence(s, o));
            if (first && o.available && (s.presenceFilter == null || s.presenceFilter.contains(o.user.id))) send(s, userPresence(o, s));
        }
    }

    private String userPresence(Session who, Session to) {
        return x("presence", (who.available ? who.status : "")
                        + (who.full.contains("/Android-") ? x("mobile", "android", "xmlns", "http://renrivik.com/protocol/presence") : ""),
                "xmlns", CLIENT, "type", who.available ? null : "unavailable", "from", who.full, "to", to.full);
    }

    /** set: which users' presences this session gets; get: those users' (all when none named) presences now. */
    private void presenceIq(Session s, El q, boolean set) {
        Set<Integer> ids = new HashSet<>();
        for (El u : q.elements()) if (u.attr("id") != null) ids.add(Integer.parseInt(u.attr("id")));
        if (set) s.presenceFilter = ids;
        for (Session o : set ? new ArrayList<Session>() : signedIn(null)) {
            if (o.available && (ids.isEmpty() || ids.contains(o.user.id))) send(s, userPresence(o, s));
        }
    }

    // ---- messages

    private void message(Session s, El m) {
        String to = m.attr("to");
        El body = m.child("body"), subject = m.child("subject"), replace = m.child("replace"), html = m.child("html");
        Room r = to == null ? null : st.roomByJid(to);
        User peer = to == null ? null : st.userByJid(to);
        String chat = r != null ? r.jid : peer != null ? State.chatKey(s.user, peer) : null;
        String replaces = replace == null ? null : replace.attr("id");
        Msg original = replaces == null ? null : st.message(chat, replaces);
        if (chat == null || (r != null && !st.canSee(s.user, r)) || (replaces != null && (original == null || original.from != s.user.id))) {
            String condition = chat == null ? "item-not-found" : r != null && !st.canSee(s.user, r) ? "forbidden" : "not-acceptable";
            send(s, x("message", m.inner() + x("error", x(condition, null, "xmlns", STANZAS), "type", "cancel"),
                    "xmlns", CLIENT, "type", "error", "id", m.attr("id"), "from", to, "to", s.full));
        } else if (r != null && subject != null) {
            setTopic(s.user, r, subject.text());
        } else if (body != null || replace != null) {
            Msg msg = st.addMessage(chat, s.user, r == null ? s.user.name : s.rooms.getOrDefault(r.jid, s.user.name),
                    body == null ? "" : body.text(), html == null ? null : html.toString(), replaces);
            deliver(msg, s, m.attr("id"));
        }
    }

    /**
     * Hands a stored message to everyone in its chat, the room's occupants or the other person's
     * sessions, without an id; the sending session gets its stanza back with its id (the echo),
     * from the chat as the client files it: the room, or in a one-to-one chat the other person, with
     * the sending session in the delay.
     */
    void deliver(Msg msg, Session sender, String id) {
        Room r = st.roomByJid(msg.chat);
        User from = st.user(msg.from), peer = from;
        for (User u : st.users) if (r == null && u != from && State.chatKey(from, u).equals(msg.chat)) peer = u;
        String fromJid = r != null ? r.jid + "/" + msg.nick : sender != null ? sender.full : from.jid;
        for (Session o : r != null ? occupants(r) : signedIn(peer)) if (o != sender) send(o, messageXml(msg, fromJid, o.full, null, null));
        if (sender != null) send(sender, r != null ? messageXml(msg, fromJid, sender.full, id, null) : messageXml(msg, peer.jid, sender.full, id, sender.full));
    }

    /** A message stanza; with a delay naming delayFrom as the sender when that is given. */
    String messageXml(Msg m, String from, String to, String id, String delayFrom) {
        String sender = st.user(m.from).jid;
        FileRec f = m.fileId == null ? null : st.files.get(m.fileId);
        return x("message", tag("body", m.body) + (m.html == null ? "" : m.html)
                        + (m.replaces == null ? "" : x("replace", null, "xmlns", "urn:xmpp:message-correct:0", "id", m.replaces))
                        + (f == null ? "" : fileXml(f)) + (delayFrom != null ? x("delay", null, "xmlns", "urn:xmpp:delay", "stamp", State.stamp(m.ts), "from_jid", delayFrom) : ""),
                "xmlns", CLIENT, "type", st.roomByJid(m.chat) != null ? "groupchat" : "chat", "from", from, "to", to, "id", id,
                "mid", m.mid, "ts", State.secMicros(m.ts), "from_jid", sender);
    }

    private String fileXml(FileRec f) {
        return x("authenticated_file", tag("id", f.id) + tag("has_thumbnail", f.type.startsWith("image/")) + tag("name", f.name)
                + tag("size", f.data.length) + tag("desc", f.desc) + tag("date", State.stamp(f.ts)) + tag("user_id", f.from),
                "xmlns", "http://renrivik.com/protocol/file");
    }

    void setTopic(User u, Room r, String topic) {
        r.topic = topic;
        r.version++;
        Msg msg = st.addMessage(r.jid, u, u.name, topic, null, null);
        msg.type = "topic";
        for (Session o : occupants(r)) {
            send(o, x("message", tag("subject", topic), "xmlns", CLIENT, "type", "groupchat", "from", r.jid + "/" + msg.nick,
                    "to", o.full, "mid", msg.mid, "ts", State.secMicros(msg.ts), "from_jid", u.jid));
        }
    }

    /** A room invitation to every session of the invited user. */
    void invite(Room r, User from, User to, String reason) {
        for (Session o : signedIn(to)) {
            send(o, x("message", x("x", x("invite", tag("reason", reason), "from", from.jid), "xmlns", MUC_USER) + roomX(r),
                    "xmlns", CLIENT, "from", r.jid, "to", o.full));
        }
    }

    // ---- shared items and history

    /**
     * Files, links or older messages of the chat the IQ is addressed to, the latest `limit` (or
     * `maxstanzas`) between `after` and `before` (epoch ms). History goes out as delayed message
     * stanzas before the IQ result that ends them; in a one-to-one chat they come from the other
     * person's jid, with the sender in the delay.
     */
    private String sharedItems(Session s, String to, El q, String kind) {
        String chat = to == null ? null : st.chatFor(s.user, to);
        List<Msg> found = new ArrayList<>();
        long before = longAttr(q, "before", Long.MAX_VALUE), after = longAttr(q, "after", 0);
        for (Msg m : chat == null ? new ArrayList<Msg>() : st.history.getOrDefault(chat, new ArrayList<>())) {
            boolean wanted = kind.equals("files") ? m.fileId != null : kind.equals("links") ? URL.matcher(m.body).find() : !m.type.equals("topic");
            if (wanted && m.ts / 1000 < before && m.ts / 1000 > after) found.add(m);
        }
        StringBuilder b = new StringBuilder();
        for (Msg m : found.subList(Math.max(0, found.size() - (int) longAttr(q, "limit", longAttr(q, "maxstanzas", 50))), found.size())) {
            if (kind.equals("files")) b.append(fileXml(st.files.get(m.fileId)));
            for (Matcher u = URL.matcher(kind.equals("links") ? m.body : ""); u.find(); ) {
                b.append(x("item", tag("id", m.mid) + tag("user_id", m.from) + tag("date", State.stamp(m.ts)) + tag("url", u.group())));
            }
            if (kind.equals("history")) send(s, messageXml(m, chat.contains("@") ? chat + "/" + m.nick : State.bare(to), s.full, null, st.user(m.from).jid));
        }
        return kind.equals("history") ? "" : x("query", b.toString(), "xmlns", q.ns());
    }

    // ---- small helpers

    private static long longAttr(El e, String name, long def) {
        try {
            return Long.parseLong(e.attr(name).trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    /** An element with attributes from key, value pairs (null values left out) around inner XML, or empty. */
    static String x(String name, String inner, Object... kv) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("='").append(esc(String.valueOf(kv[i + 1]))).append('\'');
        return inner == null ? b.append("/>").toString() : b.append('>').append(inner).append("</").append(name).append('>').toString();
    }

    static String tag(String name, Object text) {
        return x(name, esc(text == null ? "" : String.valueOf(text)));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static void log(String line) {
        System.err.println("[stub-server] " + line);
    }

    /** A parsed XML element: enough of XML for the stanzas a client sends over BOSH. */
    static final class El {
        private static final Pattern ATTR = Pattern.compile("([^\\s=]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
        private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);");
        final String qname, name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> children = new ArrayList<>();
        El parent;

        El(String qname) {
            this.qname = qname;
            this.name = qname.substring(qname.indexOf(':') + 1);
        }

        static El parse(String xml) {
            El root = null, cur = null;
            for (int i = 0, lt; i < xml.length(); ) {
                lt = xml.indexOf('<', i) < 0 ? xml.length() : xml.indexOf('<', i);
                if (cur != null && lt > i) cur.children.add(unesc(xml.substring(i, lt)));
                if (lt == xml.length()) break;
                if (xml.startsWith("<?", lt)) {
                    i = xml.indexOf("?>", lt) + 2;
                } else if (xml.startsWith("</", lt)) {
                    cur = cur.parent;
                    i = xml.indexOf('>', lt) + 1;
                } else {
                    int gt = lt;
                    for (char quote = 0; quote != 0 || xml.charAt(gt) != '>'; gt++) {
                        char c = xml.charAt(gt);
                        quote = quote == 0 && (c == '"' || c == '\'') ? c : quote == c ? 0 : quote;
                    }
                    boolean empty = xml.charAt(gt - 1) == '/';
                    String inside = xml.substring(lt + 1, empty ? gt - 1 : gt).trim();
                    El e = new El(inside.split("\\s", 2)[0]);
                    for (Matcher a = ATTR.matcher(inside.substring(e.qname.length())); a.find(); ) {
                        e.attrs.put(a.group(1), unesc(a.group(3) != null ? a.group(3) : a.group(4)));
                    }
                    e.parent = cur;
                    if (cur != null) cur.children.add(e);
                    if (root == null) root = e;
                    if (!empty) cur = e;
                    i = gt + 1;
                }
            }
            return root;
        }

        private static String unesc(String s) {
            Matcher m = ENTITY.matcher(s);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                String g = m.group(1);
                int c = g.startsWith("#x") ? Integer.parseInt(g.substring(2), 16) : g.startsWith("#") ? Integer.parseInt(g.substring(1))
                        : "&<>\"'".charAt(List.of("amp", "lt", "gt", "quot", "apos").indexOf(g));
                m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(c))));
            }
            return m.appendTail(b).toString();
        }

        /** An attribute by its name, with or without a namespace prefix. */
        String attr(String key) {
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                if (e.getKey().equals(key) || e.getKey().endsWith(":" + key) && !e.getKey().startsWith("xmlns")) return e.getValue();
            }
            return null;
        }

        String ns() {
            for (El e = this; e != null; e = e.parent) if (e.attrs.containsKey("xmlns")) return e.attrs.get("xmlns");
            return "";
        }

        List<El> elements() {
            List<El> result = new ArrayList<>();
            for (Object c : children) if (c instanceof El) result.add((El) c);
            return result;
        }

        El child(String name) {
            for (El e : elements()) if (e.name.equals(name)) return e;
            return null;
        }

        String text() {
            StringBuilder b = new StringBuilder();
            for (Object c : children) if (c instanceof String) b.append(c);
            return b.toString();
        }

        String inner() {
            StringBuilder b = new StringBuilder();
            for (Object c : children) b.append(c instanceof El ? c.toString() : esc((String) c));
            return b.toString();
        }

        @Override
        public String toString() {
            Object[] kv = new Object[attrs.size() * 2];
            int i = 0;
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                kv[i++] = e.getKey();
                kv[i++] = e.getValue();
            }
            return x(qname, children.isEmpty() ? null : inner(), kv);
        }
    }
}
