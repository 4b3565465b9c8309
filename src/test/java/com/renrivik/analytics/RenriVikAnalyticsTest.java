/*
 * Runs the app's analytics against a local HTTP server that plays the analytics endpoint. Events
 * posted on the app's event bus go through RenriVikAnalytics and the library's manager to that
 * server, whose handler puts each accepted event into a queue that the tests poll. The provider is
 * subclassed so the manager is built with a config aimed at the local server, while the URL the
 * app asked for is kept for checking. A counter lets a test make the server refuse requests, and
 * each test starts analytics in setUp and destroys it in tearDown.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AnalyticsConfig;
import com.atlassian.android.core.analytics.AnalyticsManager;
import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.StickyEvent;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The app's analytics jobs, from the posted event to the JSON batch the server receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RenriVikAnalyticsTest.TestApp.class)
public class RenriVikAnalyticsTest {
    /** A cloud customer (analytics on) whose injection graph is not built. */
    public static class TestApp extends RenriVikApplication {
        @Override
        public void onCreate() {
        }

        @Override
        public boolean isBehindTheFirewallCustomer() {
            return false;
        }
    }

    /**
     * Events the server accepted, in arrival order; events of a refused batch never get here.
     */
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    /**
     * How many of the next requests the server answers with 500; see the handler.
     */
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * Every request the handler saw, refused ones included.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * The API URL the app passed to the provider, before the test config replaced it.
     */
    private String configuredApiUrl;
    private RenriVikAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the API URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/analytics/events", exchange -> {
            requests.incrementAndGet();
            JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
            // getAndDecrement refuses while the counter is positive: set to 1, the first request
            // gets 500 and drops the counter to 0, the second passes; after that it only goes
            // negative and keeps passing.
            boolean fail = failures.getAndDecrement() > 0;
            // A length of -1 sends the 500 with no body; 2 is the byte length of the {} written
            // below.
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : 2);
            if (!fail) {
                exchange.getResponseBody().write("{}".getBytes("UTF-8"));
                // Only an accepted batch adds its events, so an event from a refused batch shows
                // up only when a later request delivers it.
                for (JsonElement event : body.getAsJsonArray("events")) {
                    received.add(event.getAsJsonObject());
                }
            }
            exchange.close();
        });
        server.start();
        final AnalyticsConfig testConfig = new AnalyticsConfig.Builder()
                .apiUrl("http://localhost:" + server.getAddress().getPort()).dispatchInterval(300).build();
        AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> provider =
                new AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>(new RenriVikAnalyticsEventFactory()) {
                    @Override
                    public AnalyticsManager<RenriVikAnalyticsContext> getAnalyticsManager(RenriVikAnalyticsContext context, AnalyticsConfig config) {
                        // The manager is then built from the local config instead, so events reach
                        // the local server while the first test can still compare this URL with
                        // the resource string.
                        configuredApiUrl = config.getApiUrl();
                        return super.getAnalyticsManager(context, testConfig);
                    }
                };
        // The Robolectric application here is TestApp.
        analytics = new RenriVikAnalytics((RenriVikApplication) RuntimeEnvironment.getApplication(), provider);
        analytics.start();
    }

    @After
    public void tearDown() {
        analytics.destroy();
        // Clears sticky events posted during this test so the next test does not start with them.
        StickyEvent.unstickAll();
        server.stop(0);
    }

    private void signIn() {
        // Group 7 and user 42 become the gid-7 and uid-42 context the first test expects, and
        // conn-1 becomes its sid.
        RenriVikUser user = RenriVikUser.newBuilder().jid("7_42@chat.localhost").groupId(7).userId(42).build();
        new RenriVikSessionCreatedEvent(RenriVikSession.newBuilder().user(user).build(), "conn-1").post();
    }

    private JsonObject next() throws InterruptedException {
        // Waits up to five seconds for one event and fails the test if none came.
        JsonObject event = received.poll(5, SECONDS);
        assertNotNull("no event reached the server", event);
        return event;
    }

    @Test
    public void openingAChatIsHeldUntilTheSessionAndThenSentWithItsContext() throws Exception {
        RenriVikAnalyticsOpenChatEvent.newEventForOpenChat("7_dev@conf.localhost", 3).post();
        // Before any session exists, no event may reach the server in this window.
        assertNull(received.poll(700, MILLISECONDS));
        // Posting the session releases the held event, which is sent with the session's context.
        signIn();
        JsonObject event = next();
        assertEquals("renrivik.client.lobby.open.room", event.get("name").getAsString());
        assertEquals("gid-7", event.get("server").getAsString());
        assertEquals("uid-42", event.get("user").getAsString());
        assertEquals("3.20.001", event.get("version").getAsString());
        JsonObject properties = event.getAsJsonObject("properties");
        assertEquals(3, properties.get("unreadCount").getAsInt());
        assertEquals("conn-1", properties.get("sid").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.analytics_api_url), configuredApiUrl);
    }

    @Test
    public void sendingAMessageReportsTheTimeToItsEcho() throws Exception {
        signIn();
        MessageConfirmationMonitor monitor = new MessageConfirmationMonitor();
        monitor.sentMessage("cache-1");
        // The echo confirms the message sent under the local id cache-1 and names r12, which ends
        // up in the event's chat property.
        monitor.confirmedMessageSent("cache-1", "r12");
        JsonObject event = next();
        assertEquals("browser.metrics.app", event.get("name").getAsString());
        JsonObject properties = event.getAsJsonObject("properties");
        assertEquals(RenriVikAnalyticsEventType.PERF_MESSAGE_ECHO.toString(), properties.get("key").getAsString());
        assertEquals("r12", properties.get("chat").getAsString());
    }

    @Test
    public void aFileEventRefusedByTheServerIsSentAgain() throws Exception {
        signIn();
        // The first request is refused with 500; the event must still arrive, and a request count
        // of 2 shows it was resent exactly once.
        failures.set(1);
        new RenriVikAnalyticsFileEvent(RenriVikAnalyticsEventType.FILE_UPLOADED_ROOM, "pdf").post();
        JsonObject event = next();
        assertEquals("renrivik.client.file.uploaded.room", event.get("name").getAsString());
        assertEquals("pdf", event.getAsJsonObject("properties").get("fileType").getAsString());
        assertEquals("upload", event.getAsJsonObject("properties").get("method").getAsString());
        assertEquals(2, requests.get());
    }

    @Test
    public void aFullConnectionReportsTheConnectAndLoadTimes() throws Exception {
        signIn();
        // The monitor is given no prefs; it is unregistered from the bus in finally so it cannot
        // react to later tests' events.
        PerfAnalyticsMonitor monitor = new PerfAnalyticsMonitor(null);
        try {
            monitor.connectedToXmpp();
            new FullyConnectedEvent().post();
            Map<String, JsonObject> byKey = new HashMap<>();
            // Three events are expected: two performance ones, told apart by their key property,
            // and the connected one, keyed by its name.
            for (int i = 0; i < 3; i++) {
                JsonObject event = next();
                JsonObject properties = event.getAsJsonObject("properties");
                byKey.put(properties.has("key") ? properties.get("key").getAsString() : event.get("name").getAsString(), properties);
            }
            assertNotNull(byKey.get(RenriVikAnalyticsEventType.PERF_CONNECT_READY.toString()).get("probes"));
            assertNotNull(byKey.get(RenriVikAnalyticsEventType.PERF_READY_LOAD.toString()).get("probes"));
            assertNotNull(byKey.get(RenriVikAnalyticsEventType.CONNECTED.toString()).get("time_since_launch"));
        } finally {
            Event.eventBus.unregister(monitor);
        }
    }
}
