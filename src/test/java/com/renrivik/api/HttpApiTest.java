package com.renrivik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.RenriVikOpenHelper;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.ChangedRoom;
import com.renrivik.http.model.ChangedUser;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.http.StubServerSupport;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.model.Room;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.util.FileInfo;
import com.renrivik.util.VersionHasher;
import com.renrivik.xmpp.RenriVikXmppService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Sign-in, cache sync and file sharing through HttpApi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HttpApiTest.App.class)
public class HttpApiTest {
    /**
     * Shared by every test of the class, so a change one test makes on it, such as a deleted room,
     * remains for tests run after it.
     */
    private static StubServer server;
    private static String host;

    private App app;
    private HttpApi api;

    /** The application without its start-up, which would connect on its own. */
    public static class App extends RenriVikApplication {
        @Override
        public void onCreate() {
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServerSupport.start();
        host = StubServerSupport.host(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        RenriVikPrefs prefs = new RenriVikPrefs(app);
        // The stub server is reached without certificate validation, both here and by the insecure
        // client used to fetch files.
        prefs.requireCertValidation().set(false);
        prefs.apiHost().set(host);
        // The constructor takes nulls for parts these tests do not use, and the tests ask for
        // every scope.
        api = new HttpApi(prefs, null, app, null, Scopes.with(Scopes.Scope.values()).build());
        api.setApiHost(host);

        // toBlocking().subscribe() waits for the whole sign-in, so each test starts with its
        // tokens in place.
        api.getAuthManager().getOAuthTokensAndConnect(StubServerSupport.signInCode(server, "alice@stub.test", "alice-pass"), 1).toBlocking().subscribe();
    }

    @Test
    public void signInStoresTheTokensAndConnects() {
        assertNotNull(api.getAuthManager().getOAuthToken());
        assertNotNull(api.getAuthManager().getTokenStorage().getRefreshToken());
        // Connecting shows up as a start request for ConnectionService recorded by Robolectric,
        // not as a running service.
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void roomsAndUsersSyncIntoTheCacheAndDeletionsFollow() {
        Hipstor hipstor = new Hipstor(new RenriVikOpenHelper(app, null));
        RoomRepository rooms = new RoomRepository(app, hipstor, new PerfAnalyticsMonitor(new RenriVikPrefs(app)));
        UserRepository users = new UserRepository(app, hipstor);
        RenriVikXmppService xmpp = new ServerHashes();
        List<String> results = new ArrayList<>();

        // Each start(false) below runs its sync and its callback before returning, which is why
        // the results list can be checked right after.
        RoomState roomState = new RoomState(rooms, app, api, xmpp);
        roomState.setCallback(callback(results, "rooms"));
        roomState.start(false);
        UserState userState = new UserState(users, api, xmpp);
        userState.setCallback(callback(results, "users"));
        userState.start(false);

        // Rooms finish before users because they were started first.
        assertEquals("[rooms ok, users ok]", results.toString());
        assertEquals("Design", rooms.getById(11).toBlocking().first().name);
        assertEquals("Bob Baker", users.getUserByUserId(2).toBlocking().first().name);

        // The room is deleted on the server only; the next rooms sync must notice the changed hash
        // and drop room 11 from the cache.
        api.rooms().delete(11).toBlocking().subscribe();
        roomState.start(false);
        // firstOrDefault(null) turns an empty result into null instead of an error.
        assertNull(rooms.getById(11).toBlocking().firstOrDefault(null));
        assertEquals("[rooms ok, users ok, rooms ok]", results.toString());
    }

    @Test
    public void aSharedFileBecomesAMessageWhoseSignedUrlServesIt() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "stand-up notes".getBytes(StandardCharsets.UTF_8));
        List<Integer> progress = new ArrayList<>();
        Room general = Room.newBuilder().id(10).jid("1_general@conf.stub.test").name("General").build();

        // The listener collects each progress value reported; the last one must be 100.
        UploadState state = api.shareFile(app, 7, general, "today's notes",
                new FileInfo(Uri.fromFile(file), app, false), progress::add);

        assertEquals(UploadState.COMPLETE, state);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The shared file is the newest message of room 10, last in the list of up to 50 latest
        // messages.
        List<Message> history = api.rooms().latestMessages(10, 50, null, null).toBlocking().first().items;
        Message shared = history.get(history.size() - 1);
        assertEquals(file.getName(), shared.authenticatedFile.name);

        FileUrlResolver resolver = new FileUrlResolver(null, api, null, new RenriVikPrefs(app));
        SignedFileResponse signed = resolver.getSignedFileUrl(app, shared.authenticatedFile.id, false).toBlocking().first();
        assertNull(signed.error);
        // The signed URL points at the stub server, so it is fetched with a client that skips
        // certificate checks.
        OkHttpClient plain = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        assertEquals("stand-up notes", plain.newCall(new Request.Builder().url(signed.tempUrl).build()).execute().body().string());

        // The views only handle results, so a failure comes back as a message to show.
        assertNotNull(resolver.getSignedFileUrl(app, "no-such-file", false).toBlocking().first().error);
    }

    /** The hashes that the server gives over XMPP: of every id and version it syncs. */
    private class ServerHashes extends RenriVikXmppService {
        ServerHashes() {
            // Only app and api are given; the hash overrides below use nothing else.
            super(app, api, null, null, null, null, null, null, null, null, null);
        }

        @Override
        public String requestRoomHash() {
            List<VersionIDPair> all = new ArrayList<>();
            // A full sync with an empty map of known versions returns every room, so the hash
            // covers every id and version on the server.
            for (ChangedRoom room : api.syncRooms(true, Collections.<String, String>emptyMap()).changedRooms) {
                all.add(new VersionIDPair(room.id, room.version));
            }
            return new VersionHasher().createVersionHash(all);
        }

        @Override
        public String requestUserHash() {
            List<VersionIDPair> all = new ArrayList<>();
            // Same as for rooms, over every user.
            for (ChangedUser user : api.syncUsers(true, Collections.<String, String>emptyMap()).changedUsers) {
                all.add(new VersionIDPair(user.id, user.version));
            }
            return new VersionHasher().createVersionHash(all);
        }
    }

    /**
     * Both callbacks append to one list, so the order in which the syncs finish is part of what
     * the test checks.
     */
    private static CacheSyncService.CacheSyncServiceCallback callback(final List<String> results, final String name) {
        return new CacheSyncService.CacheSyncServiceCallback() {
            @Override
            public void onSuccess() {
                results.add(name + " ok");
            }

            @Override
            public void onError() {
                results.add(name + " failed");
            }
        };
    }
}
