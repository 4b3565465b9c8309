/*
 * Tests the app's connection over BOSH against an HTTP server run inside the test. connect starts
 * the server on a free port and opens the connection. Each POST body is recorded in requests and
 * answered by answer, chosen by what the request holds: session creation, SASL auth, a message to
 * echo, termination, or else a held poll that hands out any body queued in pushes. Tests assert on
 * the connection and search the recorded requests with waitFor; stopServer shuts the server after
 * each test.
 */
package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrivik.xmpp.RenriVikAuthenticationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connection over BOSH against a small connection manager in the test. */
@RunWith(RobolectricTestRunner.class)
public class RenriVikConnectionTest {
    /**
     * Every response begins with this. There is no closing '>', so callers append attributes and
     * either '/>' or child content.
     */
    private static final String BODY = "<body xmlns='http://jabber.org/protocol/httpbind' xmlns:xmpp='urn:xmpp:xbosh'";
    /**
     * Captures an outgoing message's id; the echo reuses it, so a collector filtering by packet ID
     * matches.
     */
    private static final Pattern MESSAGE_ID = Pattern.compile("<message id=\"([^\"]+)\"");

    /**
     * Server threads add to this list while the test thread reads it, and copy-on-write lets
     * waitFor iterate during adds.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Bodies the test queues for delivery on the next idle poll.
     */
    private final LinkedBlockingQueue<String> pushes = new LinkedBlockingQueue<>();
    private HttpServer server;
    /**
     * Sent as xmpp:restartlogic in the session answer.
     */
    private boolean restartLogic = true;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void logsInSendsAndGetsTheEchoThenTerminates() throws Exception {
        RenriVikConnection connection = connect();
        RenriVikAuthenticationResult result = connection.loginWithUserPass("a@b.c", "pw", "Android-beta;1");

        // Taken from the attributes of the auth success.
        assertEquals("tok", result.oAuthToken);
        assertEquals("conf.localhost", result.mucHost);
        assertEquals("1_1@chat.localhost/Android-beta;1", connection.getUser());
        assertEquals("s1", connection.getSessionId());
        assertEquals(30000, connection.getPingTimeout());
        // The route comes from the client config set in connect.
        assertTrue(requests.get(0).contains("route='xmpp:localhost:5222'"));
        // Requests arrive on server threads, so waitFor polls for the auth body.
        assertTrue(waitFor("<auth ").contains("oauth2_token=\"true\""));

        Message message = new Message();
        message.setTo("1_2@chat.localhost");
        message.setBody("hi");
        // The collector is created before sending, so the echo cannot be missed.
        PacketCollector echo = connection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
        connection.sendPacket(message);
        Message answer = (Message) echo.nextResult(5000);
        assertEquals("m1", answer.getMessageID());
        assertEquals("1500000000.123456", answer.getTimestampWithMicroseconds());
        assertEquals("1_1@chat.localhost", answer.getFromJid());

        connection.disconnect();
        // The terminating body carries an unavailable presence.
        assertTrue(waitFor("type='terminate'").contains("type=\"unavailable\""));
    }

    @Test
    public void streamErrorClosesTheConnectionWithItsCondition() throws Exception {
        RenriVikConnection connection = connect();
        final LinkedBlockingQueue<Exception> closed = new LinkedBlockingQueue<>();
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() { }
            public void connectionClosedOnError(Exception e) { closed.add(e); }
            public void reconnectingIn(int seconds) { }
            public void reconnectionSuccessful() { }
            public void reconnectionFailed(Exception e) { }
        });
        connection.loginWithUserPass("a@b.c", "pw", "r");
        // The queued error body is handed out on the connection's next idle poll.
        pushes.add(BODY + " type='terminate' condition='remote-stream-error'><stream:error xmlns:stream="
                + "'http://etherx.jabber.org/streams'><policy-violation xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>"
                + "<text xmlns='urn:ietf:params:xml:ns:xmpp-streams'>locked</text></stream:error></body>");

        XMPPException error = (XMPPException) closed.poll(5, TimeUnit.SECONDS);
        assertEquals("policy-violation", error.getStreamError().getCode());
        assertEquals("locked", error.getStreamError().getText());
        assertTrue(!connection.isConnected());
    }

    @Test
    public void managerWithoutRestartLogicIsRefusedAtLogin() throws Exception {
        // Set before connect, so the session answer carries false.
        restartLogic = false;
        RenriVikConnection connection = connect();
        try {
            connection.loginWithUserPass("a@b.c", "pw", "r");
            fail();
        } catch (BOSHConnection.UnsupportedServerException expected) {
            // The BOSH client may poll the manager on its own; no authentication goes out.
            assertTrue(requests.stream().noneMatch(request -> request.contains("<auth ")));
        }
    }

    private RenriVikConnection connect() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps one held poll in answer from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/http-bind", exchange -> {
            String request = read(exchange.getRequestBody());
            requests.add(request);
            byte[] response = answer(request).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
        server.start();
        BOSHConfiguration bosh = new BOSHConfiguration(false, "127.0.0.1", server.getAddress().getPort(),
                "/http-bind", "chat.localhost");
        bosh.setClientConfig(BOSHClientConfig.Builder.create(bosh.getURI(), "chat.localhost")
                .setRoute("xmpp", "localhost", 5222).build());
        bosh.setRosterLoadedAtLogin(false);
        RenriVikConnection connection = new RenriVikConnection(new ConnectionConfiguration("localhost", 5223), bosh, null);
        connection.connect();
        return connection;
    }

    private String answer(String request) {
        // Only the session-creation request lacks a sid.
        if (!request.contains("sid=")) {
            return BODY + " sid='s1' authid='a1' requests='2' hold='1' wait='60' inactivity='30' xmpp:restartlogic='"
                    + restartLogic + "'/>";
        }
        if (request.contains("<auth ")) {
            return BODY + "><success xmlns='urn:ietf:params:xml:ns:xmpp-sasl' jid='1_1@chat.localhost/Android-beta;1'"
                    + " oauth2_token='tok' web_host='w' api_host='a' chat_host='chat.localhost' muc_host='conf.localhost'/></body>";
        }
        Matcher message = MESSAGE_ID.matcher(request);
        if (message.find()) {
            return BODY + "><message id='" + message.group(1) + "' type='chat' from='1_1@chat.localhost/r' mid='m1'"
                    + " ts='1500000000.123456' from_jid='1_1@chat.localhost'><body>hi</body></message></body>";
        }
        // A terminate request that is not a message gets a terminate answer.
        if (request.contains("terminate")) {
            return BODY + " type='terminate'/>";
        }
        try {
            // An idle request is held up to 300 ms for a queued push, then answered with an empty
            // body.
            String push = pushes.poll(300, TimeUnit.MILLISECONDS);
            return push != null ? push : BODY + "/>";
        } catch (InterruptedException e) {
            return BODY + "/>";
        }
    }

    private String waitFor(String text) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about 5 s, before failing.
        for (int i = 0; i < 50; i++) {
            for (String request : requests) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No request with " + text);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads until read returns −1 or 0, then decodes the bytes as UTF-8.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
