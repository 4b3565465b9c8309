package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubserver.State.FileRec;
import stubserver.State.Msg;
import stubserver.State.Room;
import stubserver.State.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.State.obj;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for the app's REST API (https://HOST/v2/..., /v1/...) and XMPP/BOSH service
 * (https://HOST/http-bind), with plain stand-ins for the hosted web and SAML sign-in pages and an
 * analytics collector; no push server. One HTTPS listener, a self-signed certificate made at start,
 * users, rooms and the group seeded from seed.json, all else in memory.
 * Start: {@code stubserver.StubServer [port [bind address [seed file]]]} (443, all, stubs/server/seed.json).
 */
public final class StubServer {
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final State st;
    private final Xmpp xmpp;
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor();

    private StubServer(InetSocketAddress address, Path seed) throws Exception {
        st = State.load(seed);
        xmpp = new Xmpp(st);
        server = HttpsServer.create(address, 64);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext(address.getHostString())));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        reaper.scheduleWithFixedDelay(xmpp::reap, 10, 10, TimeUnit.SECONDS);
        Xmpp.log("listening on https://" + address.getHostString() + ":" + port());
    }

    /** Starts the server on all addresses with the default seed file (relative to the working directory). */
    public static StubServer start(int port) throws Exception {
        return start(null, port, Paths.get(DEFAULT_SEED));
    }

    /** Starts the server on one address (null for all), e.g. a loopback address of its own for a test. */
    public static StubServer start(String bindAddress, int port, Path seed) throws Exception {
        return new StubServer(bindAddress == null ? new InetSocketAddress(port) : new InetSocketAddress(bindAddress, port), seed);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The analytics events received so far, oldest first. */
    public List<JsonElement> analyticsEvents() {
        synchronized (st) {
            return new ArrayList<>(st.analytics);
        }
    }

    public void stop() {
        xmpp.stop();
        server.stop(0);
        reaper.shutdownNow();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 1 ? args[1] : null, args.length > 0 ? Integer.parseInt(args[0]) : 443,
                Paths.get(args.length > 2 ? args[2] : DEFAULT_SEED));
    }

    /** The certificate of the server started last, for a client that is to trust it. */
    public static java.security.cert.Certificate certificate() {
        return certificate;
    }

    private static volatile java.security.cert.Certificate certificate;

    private static SSLContext selfSignedContext(String host) throws Exception {
        File ks = File.createTempFile("stub-server", ".p12");
        ks.delete();
        ks.deleteOnExit();
        char[] pass = State.randomId().toCharArray();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stub-server", "-ext", "SAN=dns:localhost,ip:127.0.0.1"
                        + (host.startsWith("127.") && !host.equals("127.0.0.1") ? ",ip:" + host : ""))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, UTF_8));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        certificate = store.getCertificate("stub");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Host part for in-process use under Robolectric, which puts Conscrypt first: the JDK's TLS
        // tables are built once per JVM, and fail on Conscrypt's EC parameters, so build them without it.
        java.security.Provider conscrypt = Security.getProvider("Conscrypt");
        int position = java.util.Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
        return ctx;
    }

    // ---- HTTP plumbing

    /** One request: method, path (double slashes folded), query, body and the Host it was sent to. */
    private static final class Req {
        final HttpExchange ex;
        final String method, path, host;
        final Map<String, String> query;
        final byte[] body;
        String[] groups;

        Req(HttpExchange ex, String defaultHost) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            java.net.URI uri = ex.getRequestURI();
            // "//v2/..." (the app's share-file URL) parses as an authority "v2"
            path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + uri.getRawPath()).replaceAll("/{2,}", "/");
            query = form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            body = in.readAllBytes();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? defaultHost : h;
        }

        boolean is(String m, String regex) {
            Matcher matcher = Pattern.compile(regex).matcher(path);
            if (!method.equals(m) || !matcher.matches()) return false;
            groups = new String[matcher.groupCount() + 1];
            for (int i = 0; i <= matcher.groupCount(); i++) groups[i] = decode(matcher.group(i));
            return true;
        }

        String g(int i) {
            return groups[i];
        }

        String text() {
            return new String(body, UTF_8);
        }

        JsonObject json() {
            JsonElement e = State.GSON.fromJson(text(), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        int intParam(String name, int def) {
            return query.containsKey(name) && query.get(name).matches("\\d+") ? Integer.parseInt(query.get(name)) : def;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, "localhost:" + port());
            if (r.is("POST", "/http-bind/?")) {
                send(ex, 200, "text/xml; charset=utf-8", xmpp.handle(r.text(), r.host).getBytes(UTF_8));
                return;
            }
            synchronized (st) {
                route(r);
            }
        } catch (Exception e) {
            Xmpp.log("error on " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            try {
                error(ex, 500, "Server error: " + e);
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (!ex.getRequestURI().getPath().startsWith("/http-bind")) Xmpp.log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + code);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json", State.GSON.toJson(body).getBytes(UTF_8));
    }

    /** The API's error body, {"error": {"code", "message", "type"}}; true, for the routes' "handled". */
    private static boolean error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, code, obj("error", obj("code", code, "message", message,
                "type", code == 401 ? "Unauthorized" : code == 403 ? "Forbidden" : code == 404 ? "Not Found" : "Bad Request")));
        return true;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    // ---- routes

    private void route(Req r) throws IOException {
        HttpExchange ex = r.ex;
        if (r.is("POST", "/v2/oauth/token")) {
            token(r);
        } else if (r.is("DELETE", "/v2/oauth/token/([^/]+)")) {
            st.tokens.remove(r.g(1));
            st.refreshTokens.remove(r.g(1));
            send(ex, 204, null, null);
        } else if (r.is("GET", "/v2/features")) {
            json(ex, 200, obj("features", obj("web_client_reconnect_header", st.webSignIn)));
        } else if (r.is("GET", "/v2/auth/mechanisms")) {
            User u = st.userByEmail(r.query.get("email"));
            JsonArray group = new JsonArray(), all = new JsonArray();
            group.add(obj("method", "saml", "value", u != null && u.saml ? "enforced" : "disabled"));
            all.add(group);
            json(ex, 200, all);
        } else if (r.is("GET", "/v2/auth/idp")) {
            Integer uid = st.idpKeys.get(r.query.get("private_key"));
            if (uid == null || uid < 0) {
                error(ex, 400, "Unknown or unfinished sign-in transaction");
            } else {
                st.idpKeys.remove(r.query.get("private_key"));
                json(ex, 200, obj("code", newCode(st.user(uid)), "group_id", st.groupId));
            }
        } else if (r.is("POST", "/v1/([a-z_]+)")) {
            v1(r);
        } else if (r.path.equals("/users/authorize") || r.path.equals("/saml/idp")) {
            signInPage(r);
        } else if (r.is("GET", "/search")) {
            searchPage(r);
        } else if (r.is("GET", "/img/(emoticons|avatar|room)/(.+)")) {
            image(r);
        } else if (r.is("GET", "/files/([^/]+)(/.*)?")) {
            FileRec f = st.files.get(r.g(1));
            String t = r.query.getOrDefault("thumb", "0"), expires = r.query.getOrDefault("expires", "0");
            boolean valid = f != null && st.sign(f.id + ":" + t + ":" + expires).equals(r.query.get("sig"))
                    && Long.parseLong(expires) >= System.currentTimeMillis() / 1000;
            send(ex, valid ? 200 : 403, valid ? f.type : "text/plain", valid ? f.data : "bad or expired signature".getBytes(UTF_8));
        } else if (r.is("POST", "/analytics/events")) {
            JsonElement batch = r.json().get("events");
            for (JsonElement e : batch != null && batch.isJsonArray() ? batch.getAsJsonArray() : new JsonArray()) {
                if (e.isJsonObject()) e.getAsJsonObject().addProperty("receivedAt", System.currentTimeMillis());
                st.analytics.add(e);
            }
            json(ex, 200, new JsonObject());
        } else if (r.is("GET", "/analytics/events")) {
            json(ex, 200, obj("events", st.analytics));
        } else if (r.path.startsWith("/v2/")) {
            String bearer = ex.getRequestHeaders().getFirst("Authorization");
            User me = st.tokenUser(bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7) : r.query.get("auth_token"));
            if (me == null) {
                error(ex, 401, "Invalid OAuth session");
            } else if (!api(r, me) && !chatApi(r, me)) {
                error(ex, 404, "No such resource: " + r.method + " " + r.path);
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    /** The token end point: grant types password, authorization_code (a code works once) and refresh_token. */
    private void token(Req r) throws IOException {
        Map<String, String> f = new HashMap<>();
        r.json().entrySet().forEach(e -> f.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        String grant = String.valueOf(f.get("grant_type")), group = f.get("group_id");
        Integer id = grant.equals("authorization_code") ? st.codes.remove(f.get("code"))
                : grant.equals("refresh_token") ? st.refreshTokens.get(f.get("refresh_token")) : null;
        User u = grant.equals("password") ? st.checkPassword(f.get("username"), f.get("password")) : id == null ? null : st.user(id);
        if (!grant.matches("password|authorization_code|refresh_token")) {
            json(r.ex, 400, obj("error", "unsupported_grant_type"));
        } else if (u == null || u.locked || (group != null && !group.equals(String.valueOf(st.groupId)))) {
            json(r.ex, 400, obj("error", "invalid_grant"));
        } else {
            String refresh = grant.equals("refresh_token") ? f.get("refresh_token") : State.randomId();
            st.refreshTokens.put(refresh, u.id);
            json(r.ex, 200, obj("access_token", st.issueToken(u), "expires_in", st.tokenLifetime, "refresh_token", refresh,
                    "group_id", st.groupId, "token_type", "bearer"));
        }
    }

    private String newCode(User u) {
        String code = State.randomId();
        st.codes.put(code, u.id);
        return code;
    }

    private void v1(Req r) throws IOException {
        Map<String, String> f = form(r.text());
        User u = st.tokenUser(f.remove("token"));
        String userId = f.remove("user_id");
        f.remove("group_id");
        if (u == null) {
            error(r.ex, 401, "Invalid token");
        } else if (userId != null && !userId.equals(String.valueOf(u.id))) {
            error(r.ex, 403, "The token belongs to another user");
        } else if (r.g(1).equals("get_preferences")) {
            JsonObject notifications = new JsonObject();
            for (String kind : new String[]{"mention", "oto_call", "oto_message", "room_invite"}) {
                JsonArray clients = new JsonArray();
                for (String c : u.pushPrefs.getOrDefault(kind, "ios,email").split(",")) if (!c.isEmpty()) clients.add(c);
                notifications.add(kind, clients);
            }
            json(r.ex, 200, obj("notifications", notifications, "preferences", u.prefs));
        } else if (r.g(1).matches("set_push_notif_prefs|save_preferences")) {
            (r.g(1).startsWith("set") ? u.pushPrefs : u.prefs).putAll(f);
            json(r.ex, 200, obj("success", true));
        } else {
            error(r.ex, 400, "Unknown function " + r.g(1));
        }
    }

    /** The authenticated API outside one room or user; false when no route matches. */
    private boolean api(Req r, User me) throws IOException {
        HttpExchange ex = r.ex;
        if (r.is("POST", "/v2/sync/(rooms|users)")) {
            // the body's one object member is the known id -> version map
            Map<Integer, String> known = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                if (e.getValue().isJsonObject()) {
                    e.getValue().getAsJsonObject().entrySet().forEach(k -> known.put(Integer.parseInt(k.getKey()), k.getValue().getAsString()));
                }
            }
            boolean rooms = r.g(1).equals("rooms");
            JsonArray changed = new JsonArray();
            List<Integer> present = new ArrayList<>();
            for (Room room : rooms ? st.visibleRooms(me) : new ArrayList<Room>()) {
                present.add(room.id);
                if (!String.valueOf(room.version).equals(known.get(room.id))) changed.add(st.roomJson(room));
            }
            for (User u : rooms ? new ArrayList<User>() : st.users) {
                present.add(u.id);
                if (!String.valueOf(u.version).equals(known.get(u.id))) changed.add(st.userJson(u, r.host));
            }
            for (Integer id : known.keySet()) if (!present.contains(id)) changed.add(obj("id", id, "is_deleted", true));
            json(ex, 200, obj(rooms ? "changedRooms" : "changedUsers", changed));
        } else if (r.is("POST", "/v2/room")) {
            JsonObject req = r.json();
            String name = String.valueOf(str(req, "name")).trim();
            for (Room room : st.rooms) if (!room.deleted && room.name.equalsIgnoreCase(name)) return error(ex, 400, "Another room exists with that name");
            if (str(req, "name") == null || name.isEmpty() || name.length() > 50) return error(ex, 400, "Room names must be 1 to 50 characters");
            Room room = st.createRoom(me, name, str(req, "topic"), str(req, "privacy"));
            xmpp.roomPush(room, false);
            json(ex, 201, obj("id", room.id, "links", obj("self", "https://" + r.host + "/v2/room/" + room.id),
                    "entity", r.query.containsKey("expand") ? st.roomJson(room) : null));
        } else if (r.is("GET", "/v2/file/([^/]+)/signed(?:/(true|false))?")) {
            FileRec f = st.files.get(r.g(1));
            if (f == null || st.chatFor(me, f.chat.contains("@") ? f.chat : otherJid(me, f.chat)) == null) return error(ex, 404, "No such file");
            boolean thumb = "true".equals(r.g(2)) || "true".equals(r.query.get("thumbnail"));
            json(ex, 200, obj("temp_url", signedUrl(f, r.host, thumb, 300), "external_url", signedUrl(f, r.host, false, 86400)));
        } else if (r.is("GET", "/v2/readstate") || r.is("PATCH", "/v2/readstate")) {
            JsonElement ops = r.method.equals("PATCH") ? State.GSON.fromJson(r.text(), JsonElement.class) : null;
            for (JsonElement e : ops != null && ops.isJsonArray() ? ops.getAsJsonArray() : new JsonArray()) {
                JsonObject op = e.getAsJsonObject(), v = op.has("value") && op.get("value").isJsonObject() ? op.getAsJsonObject("value") : null;
                String path = String.valueOf(str(op, "path")), jid = path.substring(path.lastIndexOf('/') + 1);
                if (st.chatFor(me, jid) == null) continue;
                if ("remove".equals(str(op, "op"))) me.readMarks.remove(jid);
                else if (v != null) me.readMarks.put(jid, new String[]{str(v, "mid"), str(v, "timestamp")});
            }
            ex.getResponseHeaders().set("x-backoff", "6");
            if (ops != null && !r.query.containsKey("expand")) {
                send(ex, 204, null, null);
                return true;
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String[]> e : me.readMarks.entrySet()) {
                items.add(obj("xmppJid", e.getKey(), "mid", e.getValue()[0], "timestamp", e.getValue()[1], "unreadCount",
                        r.query.containsKey("expand") ? st.unread(me, st.chatFor(me, e.getKey()), e.getValue()[0]) : null));
            }
            json(ex, 200, obj("items", items));
        } else {
            return false;
        }
        return true;
    }

    /** /v2/room/{id|name|jid}/... and /v2/user/{id|email|@mention}/...; false when no route matches. */
    private boolean chatApi(Req r, User me) throws IOException {
        HttpExchange ex = r.ex;
        if (!r.is(r.method, "/v2/(room|user)/([^/]+)(/.*)?")) return false;
        boolean isRoom = r.g(1).equals("room");
        Room room = isRoom ? st.room(r.g(2)) : null;
        User u = isRoom ? null : st.user(r.g(2));
        if (isRoom ? room == null || !st.canSee(me, room) : u == null) return error(ex, 404, "No such " + r.g(1));
        String chat = isRoom ? room.jid : State.chatKey(me, u), rest = r.g(3) == null ? "" : r.g(3);
        boolean mayChange = isRoom ? room.owner == me.id || me.admin : u == me || me.admin;
        String text = r.method.equals("POST") && rest.equals("/message") ? str(r.json(), "message") : "";
        if (text == null || text.length() > 10000) return error(ex, 400, "The message must be 1 to 10000 characters");
        if (isRoom && r.method.equals("POST") && rest.startsWith("/invite/")) {
            User invitee = st.user(rest.substring(8));
            if (invitee == null) return error(ex, 404, "No such user");
            room.members.add(invitee.id);
            room.version++;
            xmpp.invite(room, me, invitee, str(r.json(), "reason"));
            send(ex, 204, null, null);
            return true;
        }
        switch (r.g(1) + " " + r.method + " " + rest) {
            case "room DELETE ":
                if (!mayChange) return error(ex, 403, "Only the room owner or an admin can delete the room");
                xmpp.roomPush(room, true);
                room.deleted = true;
                for (User x : st.users) x.autoJoin.remove(room.jid);
                break;
            case "room PUT /topic":
                String topic = str(r.json(), "topic");
                if (topic == null || topic.length() > 250) return error(ex, 400, "The topic must be at most 250 characters");
                xmpp.setTopic(me, room, topic);
                break;
            case "user PUT /photo":
            case "user DELETE /photo":
                if (!mayChange) return error(ex, 403, "You can only change your own photo");
                String photo = r.method.equals("PUT") ? str(r.json(), "photo") : null;
                u.photo = photo == null ? null : Base64.getMimeDecoder().decode(photo.substring(photo.indexOf(',') + 1));
                u.version++;
                xmpp.rosterPush(u);
                break;
            case "room GET /participant":
                List<Integer> ids = new ArrayList<>(xmpp.occupantIds(room));
                if ("true".equals(r.query.get("include-offline"))) for (int id : room.members) if (!ids.contains(id)) ids.add(id);
                int start = r.intParam("start-index", 0), max = r.intParam("max-results", 100);
                JsonArray items = new JsonArray();
                for (int i = start; i < Math.min(ids.size(), start + max); i++) {
                    User p = st.user(ids.get(i));
                    items.add(obj("id", p.id, "name", p.name, "mention_name", p.mentionName));
                }
                String base = "https://" + r.host + "/v2/room/" + room.id + "/participant?max-results=" + max
                        + "&include-offline=" + r.query.getOrDefault("include-offline", "false") + "&start-index=";
                json(ex, 200, obj("items", items, "links", obj("next", start + max < ids.size() ? base + (start + max) : null)));
                return true;
            case "room POST /message":
            case "user POST /message":
                if (text.isEmpty()) return error(ex, 400, "The message must be 1 to 10000 characters");
                Msg m = st.addMessage(chat, me, me.name, text, null, null);
                xmpp.deliver(m, null, null);
                if (isRoom) {
                    json(ex, 201, obj("id", m.mid, "timestamp", State.isoMicros(m.ts)));
                    return true;
                }
                ex.getResponseHeaders().set("Location", "https://" + r.host + "/v2/user/" + u.id + "/history/" + m.mid);
                break;
            case "room GET /history/latest":
            case "user GET /history/latest":
                // the latest max-results messages, oldest first, none before the not-before mid
                List<Msg> all = st.history.getOrDefault(chat, new ArrayList<>());
                int from = 0;
                for (int i = 0; i < all.size(); i++) if (all.get(i).mid.equals(r.query.get("not-before"))) from = i;
                JsonArray latest = new JsonArray();
                for (int i = Math.max(from, all.size() - r.intParam("max-results", 75)); i < all.size(); i++) latest.add(st.messageJson(all.get(i)));
                json(ex, 200, obj("items", latest));
                return true;
            case "room POST /share/file":
            case "user POST /share/file":
                FileRec f = multipart(r);
                if (f == null) return error(ex, 400, "Expected a multipart body with a file part");
                f.from = me.id;
                f.chat = chat;
                f.ts = st.now();
                st.files.put(f.id, f);
                Msg fm = st.addMessage(chat, me, me.name, f.desc, null, null);
                fm.fileId = f.id;
                xmpp.deliver(fm, null, null);
                break;
            default:
                return false;
        }
        send(ex, 204, null, null);
        return true;
    }

    private String otherJid(User me, String chatKey) {
        for (User u : st.users) if (State.chatKey(me, u).equals(chatKey)) return u.jid;
        return "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The file part of a multipart body, described by the "message" of its "metadata" part (else its name). */
    private static FileRec multipart(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) return null;
        FileRec f = null;
        String comment = null;
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), content = part.substring(split + 4).replaceFirst("\r\n$", "");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+/[^\\s;]+)").matcher(headers);
            if (!name.find()) continue;
            if (name.group(1).equals("metadata")) {
                JsonElement meta = State.GSON.fromJson(new String(content.getBytes(ISO_8859_1), UTF_8), JsonElement.class);
                comment = meta != null && meta.isJsonObject() ? str(meta.getAsJsonObject(), "message") : null;
            } else if (name.group(1).equals("file")) {
                f = new FileRec();
                f.id = UUID.randomUUID().toString();
                f.name = file.find() ? new String(file.group(1).getBytes(ISO_8859_1), UTF_8) : "file";
                f.data = content.getBytes(ISO_8859_1);
                // A file server knows a file by its name or its bytes when the client sends no useful type.
                String given = type.find() ? type.group(1) : null, guessed = URLConnection.guessContentTypeFromName(f.name);
                try {
                    guessed = guessed != null ? guessed : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(f.data));
                } catch (IOException e) {
                    guessed = null;
                }
                f.type = given != null && !given.matches("application/(unknown|octet-stream)") ? given : guessed != null ? guessed : "application/octet-stream";
            }
        }
        if (f != null) f.desc = comment == null || comment.isEmpty() ? f.name : comment;
        return f;
    }

    private String signedUrl(FileRec f, String host, boolean thumb, int seconds) {
        long expires = System.currentTimeMillis() / 1000 + seconds;
        String t = thumb && f.type.startsWith("image/") ? "1" : "0";
        return "https://" + host + "/files/" + f.id + "/" + encode(f.name).replace("+", "%20") + "?thumb=" + t
                + "&expires=" + expires + "&sig=" + st.sign(f.id + ":" + t + ":" + expires);
    }

    // ---- images: uploaded ones, or a plain square whose colour tells which

    private void image(Req r) throws IOException {
        String name = r.g(2);
        Matcher m = Pattern.compile("(.+?)(?:@(\\d)x)?(\\.\\w+)$").matcher(name);
        int size = 48;
        if (r.g(1).equals("emoticons")) {
            size = 0;
            for (State.Emoticon e : st.emoticons) {
                if (m.matches() && e.path.equals(m.group(1) + m.group(3))) size = e.width * (m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
            }
            if (size == 0) {
                send(r.ex, 404, "text/plain", "no such emoticon".getBytes(UTF_8));
                return;
            }
        }
        User u = r.g(1).equals("avatar") ? st.user(name.replaceAll("\\..*", "")) : null;
        send(r.ex, 200, u != null && u.photo != null ? "image/*" : "image/png", u != null && u.photo != null ? u.photo : png(size, name.hashCode()));
    }

    /** A square PNG of one colour. */
    static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(int4(size));
        header.write(int4(size));
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        out.write(int4(crc.getValue()));
    }

    private static byte[] int4(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---- web history search

    /**
     * /search?q=..&room=id|user=id: the chat's messages that contain q, for the user of the
     * auth-token cookie (the app's search history screen).
     */
    private void searchPage(Req r) throws IOException {
        String cookies = String.valueOf(r.ex.getRequestHeaders().getFirst("Cookie")), token = null;
        for (String c : cookies.split(";\\s*")) if (c.startsWith("auth-token=")) token = c.substring(11);
        User me = token == null ? null : st.tokenUser(token);
        if (me == null) {
            send(r.ex, 401, "text/plain", "sign in first".getBytes(UTF_8));
            return;
        }
        String q = r.query.getOrDefault("q", "").toLowerCase(), chat = null;
        if (r.query.containsKey("room") && st.room(r.query.get("room")) != null) {
            chat = st.chatFor(me, st.room(r.query.get("room")).jid);
        } else if (r.query.containsKey("user") && st.user(r.query.get("user")) != null) {
            chat = State.chatKey(me, st.user(r.query.get("user")));
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h3>Results for ").append(Xmpp.esc(q)).append("</h3><ul>");
        for (State.Msg m : st.history.getOrDefault(chat, new ArrayList<>())) {
            if (m.body != null && m.body.toLowerCase().contains(q)) {
                page.append("<li><b>").append(Xmpp.esc(st.user(m.from).name)).append("</b>: ").append(Xmpp.esc(m.body)).append("</li>");
            }
        }
        send(r.ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(UTF_8));
    }

    // ---- hosted sign-in and SAML stand-ins

    /**
     * /users/authorize: a sign-in form; good credentials redirect to redirect_uri with code, state and
     * group_id. A SAML user asked with the SAML flow header goes instead, through private_key and
     * url_to_launch, to the IdP page /saml/idp, which on sign-in returns to
     * renrivik://idp_return_from_browser; the key then buys a code at /v2/auth/idp.
     */
    private void signInPage(Req r) throws IOException {
        Map<String, String> f = new HashMap<>(r.query);
        if (r.method.equals("POST")) f.putAll(form(r.text()));
        boolean idp = r.path.equals("/saml/idp");
        String uri = f.getOrDefault("redirect_uri", "renrivik://renrivik.com/authorized"), key = f.get("private_key"), location = null;
        User u = st.userByEmail(f.get("email")), ok = r.method.equals("POST") ? st.checkPassword(f.get("email"), f.get("password")) : null;
        if (!idp && r.method.equals("GET") && u != null && u.saml && "support-saml".equals(r.ex.getRequestHeaders().getFirst("RENRIVIK-AUTH-FLOW"))) {
            key = State.randomId();
            st.idpKeys.put(key, -1);
            location = uri + "?private_key=" + key + "&url_to_launch=" + encode("https://" + r.host + "/saml/idp?private_key=" + key + "&email=" + encode(u.email));
        } else if (ok != null && !ok.locked && idp && st.idpKeys.containsKey(key)) {
            st.idpKeys.put(key, ok.id);
            location = "renrivik://idp_return_from_browser?private_key=" + encode(key);
        } else if (ok != null && !ok.locked && !idp) {
            location = uri + (uri.contains("?") ? "&" : "?") + "code=" + newCode(ok) + "&state=" + encode(f.getOrDefault("state", "")) + "&group_id=" + st.groupId;
        }
        if (location != null) {
            r.ex.getResponseHeaders().set("Location", location);
            send(r.ex, 302, null, null);
            return;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'><title>Sign in</title></head><body><h3>")
                .append(idp ? "Identity provider (stand-in)" : "Sign in to " + Xmpp.esc(st.groupName)).append("</h3>")
                .append(r.method.equals("POST") ? "<p style='color:#b00'>Wrong email or password.</p>" : "").append("<form method='post' action='").append(r.path).append("'>");
        for (String k : new String[]{"state", "redirect_uri", "private_key"}) {
            if (f.containsKey(k)) page.append("<input type='hidden' name='").append(k).append("' value='").append(Xmpp.esc(f.get(k))).append("'>");
        }
        page.append("<p><input name='email' type='email' placeholder='Email' value='").append(Xmpp.esc(f.getOrDefault("email", "")))
                .append("'></p><p><input name='password' type='password' placeholder='Password'></p><p><button type='submit'>Sign in</button></p></form></body></html>");
        send(r.ex, r.method.equals("POST") ? 401 : 200, "text/html; charset=utf-8", page.toString().getBytes(UTF_8));
    }
}
