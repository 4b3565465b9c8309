/*
 * Tests the stub chat server both in process and over HTTPS. The XMPP test drives an Xmpp handler
 * built directly from the default seed, through small BOSH sessions that wrap each stanza in a
 * body with a rising request id, so no socket is used. The REST and web sign-in tests go through
 * one server started on a free port for the whole class, using an SSL context built once in
 * start(). post and get send JSON with an optional bearer token and parse the reply as a JSON
 * object, error replies included.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class StubServerTest {
    /**
     * Shared by every test in the class; started once before them and stopped after all have run.
     */
    private static StubServer server;
    private static SSLContext trustAll;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; open() reads the chosen one from port().
        server = StubServer.start("127.0.0.1", 0, Paths.get(StubServer.DEFAULT_SEED));
        // One context is built here and used by every connection that open() makes.
        trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void roomMessageIsEchoedWithItsIdAndRelayedWithout() throws Exception {
        // A separate handler over the same seed, so this test's sessions do not go through the
        // running server.
        Xmpp xmpp = new Xmpp(State.load(Paths.get(StubServer.DEFAULT_SEED)));
        // A wrong password is refused, and one seeded account is refused with a policy violation,
        // before the valid sessions are opened.
        assertTrue(new Bosh(xmpp, "alice@stub.test", "wrong").auth.contains("<not-authorized/>"));
        assertTrue(new Bosh(xmpp, "dave@stub.test", "dave-pass").auth.contains("<policy-violation/>"));
        Bosh alice = new Bosh(xmpp, "alice@stub.test", "alice-pass");
        Bosh bob = new Bosh(xmpp, "bob@stub.test", "bob-pass");
        assertTrue(alice.auth.contains("oauth2_token='"));
        alice.send("<presence to='1_general@conf.stub.test/Alice Archer'/>");
        // Joining the room answers with status 110, which marks the presence as the joiner's own.
        assertTrue(bob.send("<presence to='1_general@conf.stub.test/Bob Baker'/>").contains("<status code='110'/>"));

        String echo = alice.send("<message to='1_general@conf.stub.test' type='groupchat' id='c1'><body>hi</body></message>");
        // An empty body polls for what is waiting for Bob, here Alice's relayed message.
        String relayed = bob.send("");

        assertTrue(echo.contains("id='c1' mid='"));
        assertTrue(relayed.contains("from='1_general@conf.stub.test/Alice Archer'"));
        assertTrue(relayed.contains("<body>hi</body>"));
        // The relayed copy carries no id attribute, unlike the sender's echo, which keeps id c1
        // and gains a mid.
        assertFalse(relayed.contains(" id="));
        String mid = match(echo, "mid='([^']+)'");
        // Bob tries to correct Alice's message by its mid, and the server refuses with
        // not-acceptable.
        assertTrue(bob.send("<message to='1_general@conf.stub.test' type='groupchat' id='c2'><body>x</body>"
                + "<replace xmlns='urn:xmpp:message-correct:0' id='" + mid + "'/></message>").contains("<not-acceptable"));
    }

    @Test
    public void latestHistoryStartsAtTheNotBeforeMidWhenWithinReach() throws Exception {
        // Gets a bearer token for Bob through the password grant.
        String token = post("/v2/oauth/token", "{\"grant_type\":\"password\",\"username\":\"bob@stub.test\",\"password\":\"bob-pass\"}", null)
                .get("access_token").getAsString();
        // Three messages are posted to room 11; the id of the first one is the not-before mark.
        String first = post("/v2/room/11/message", "{\"message\":\"one\"}", token).get("id").getAsString();
        post("/v2/room/11/message", "{\"message\":\"two\"}", token);
        post("/v2/room/11/message", "{\"message\":\"three\"}", token);

        JsonArray all = get("/v2/room/11/history/latest?max-results=5&not-before=" + first, token).getAsJsonArray("items");
        JsonArray latest = get("/v2/room/11/history/latest?max-results=2&not-before=" + first, token).getAsJsonArray("items");

        // With room for 5, all three come back starting at the mark; with room for 2, the latest
        // two, "two" then "three", come back in order.
        assertEquals(3, all.size());
        assertEquals(first, all.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("two", latest.get(0).getAsJsonObject().get("message").getAsString());
        assertEquals("three", latest.get(1).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void webSignInCodeBuysATokenOnce() throws Exception {
        HttpsURLConnection c = open("/users/authorize", null);
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        write(c, "email=alice%40stub.test&password=alice-pass&state=S&redirect_uri=renrivik%3A%2F%2Frenrivik.com%2Fauthorized");
        assertEquals(302, c.getResponseCode());
        // The code is taken from the redirect, which must also carry the state and the group id
        // back.
        String code = match(c.getHeaderField("Location"), "code=([0-9a-f]+)&state=S&group_id=1");
        String grant = "{\"grant_type\":\"authorization_code\",\"code\":\"" + code + "\",\"group_id\":\"1\"}";

        assertTrue(post("/v2/oauth/token", grant, null).has("access_token"));
        // Reusing the same code is rejected with invalid_grant.
        assertEquals("invalid_grant", post("/v2/oauth/token", grant, null).get("error").getAsString());
    }

    /** A BOSH session signed in with a password; send() posts stanzas and returns the answer body. */
    private static final class Bosh {
        final Xmpp xmpp;
        final String sid, auth;
        /**
         * Starts at the rid used by the session request; send() increments it before each use, so
         * stanzas go out as 101, 102, and so on.
         */
        long rid = 100;

        Bosh(Xmpp xmpp, String email, String password) throws Exception {
            this.xmpp = xmpp;
            // The opening body has no sid; the sid in its reply ties the later bodies to this
            // session.
            sid = match(xmpp.handle("<body rid='100' to='chat.stub.test' wait='1' hold='1' xmlns='http://jabber.org/protocol/httpbind'/>", "h"),
                    "sid='([^']+)'");
            // The email, password and client name are each preceded by a NUL byte and then
            // Base64-encoded into the auth element; the reply is kept so tests can check it.
            auth = send("<auth xmlns='http://renrivik.com' oauth2_token='true'>" + Base64.getEncoder().encodeToString(
                    ("\0" + email + "\0" + password + "\0Android-test").getBytes(StandardCharsets.UTF_8)) + "</auth>");
        }

        String send(String payload) throws Exception {
            return xmpp.handle("<body rid='" + (++rid) + "' sid='" + sid + "' xmlns='http://jabber.org/protocol/httpbind'>" + payload + "</body>", "h");
        }
    }

    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        // Fails with the searched text as its message when nothing matches; otherwise returns the
        // first capture group.
        assertTrue(s, m.find());
        return m.group(1);
    }

    private static HttpsURLConnection open(String path, String token) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.port() + path).openConnection();
        c.setSSLSocketFactory(trustAll.getSocketFactory());
        c.setHostnameVerifier((h, s) -> true);
        // The bearer header is added only when a token is given.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        return c;
    }

    private static void write(HttpsURLConnection c, String body) throws Exception {
        // Enabling output gives the request a body, which makes it a POST.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject read(HttpsURLConnection c) throws Exception {
        // A status below 400 is read from the normal stream and anything else from the error
        // stream, so error JSON such as invalid_grant is parsed too.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return State.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static JsonObject post(String path, String json, String token) throws Exception {
        HttpsURLConnection c = open(path, token);
        c.setRequestProperty("Content-Type", "application/json");
        write(c, json);
        return read(c);
    }

    private static JsonObject get(String path, String token) throws Exception {
        return read(open(path, token));
    }
}
