/*
 * Runs the connection jobs through ConnectionService with SignInHarness, a JUnit rule bound to its
 * own loopback address, and checks what the app holds afterwards. That means the jid, hosts and
 * token of a session, the type and message of the disconnect recorded in stub.disconnected, and
 * whether a token still works after logout. Tests that sign in or wait for a disconnect more than
 * once reset stub.disconnected to null first, so each await sees a new event. The idle test swaps
 * the service's timer for an RxJava TestScheduler so the idle timeout can pass on demand.
 */
package com.renrivik.services.android;

import static com.renrivik.SignInHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.SignInHarness;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.HomeActivity;
import com.renrivik.beta.R;
import com.renrivik.events.DisconnectedEvent.DisconnectType;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.login.LaunchActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import rx.schedulers.TestScheduler;

import stubhost.Host;

/**
 * The connection jobs through the app's ConnectionService against stubs/server: sign-in, its
 * failures, reconnecting after a drop, the idle disconnect and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {
    @Rule
    public final SignInHarness stub = new SignInHarness("127.0.0.21");
    private final RenriVikApplication app = SignInHarness.app();

    @Test
    public void signsInAndLoadsTheSession() {
        stub.signIn("alice@stub.test", "alice-pass");

        assertNull(stub.disconnected);
        assertTrue(app.api.isConnected());
        // The signed-in account is user 1, and sign-in stores the harness host as the API host and
        // the conference domain as the MUC host.
        assertEquals("1_1@chat.stub.test", app.getCurrentUserBareJid());
        assertEquals(stub.host, app.prefs.apiHost().get());
        assertEquals("conf.stub.test", app.prefs.mucHost().get());
        assertNotNull(app.authManager.getOAuthToken());
    }

    @Test
    public void aWrongPasswordALockedAccountOrNoCredentialsSignOut() {
        // The controller is kept so the failed service can be destroyed before the next sign-in.
        ServiceController<ConnectionService> service = stub.signIn("alice@stub.test", "wrong");
        assertEquals(DisconnectType.BAD_CREDENTIALS, stub.disconnected.getType());
        assertEquals(app.getString(R.string.bad_credentials_error), stub.disconnected.getMessage());
        // A rejected password leaves no OAuth token and the app is not signed in.
        assertNull(app.authManager.getOAuthToken());
        assertFalse(app.isSignedIn());

        service.destroy();
        stub.disconnected = null;
        stub.signIn("dave@stub.test", "dave-pass");
        // A locked account ends with a policy violation whose message mentions the lock.
        assertEquals(DisconnectType.POLICY_VIOLATION, stub.disconnected.getType());
        assertTrue(stub.disconnected.getMessage().contains("locked"));

        // Neither password nor token: the service gives up before connecting.
        stub.disconnected = null;
        // The token is already gone after the rejected password, so deleting the stored password
        // leaves no credentials at all.
        app.prefs.pw().delete();
        app.connectWithToken();
        await("the refusal", () -> stub.disconnected != null);
        assertEquals(DisconnectType.BAD_CREDENTIALS, stub.disconnected.getType());
    }

    @Test
    public void reconnectsAfterTheConnectionDrops() throws Exception {
        // Stay-connected is on, so a dropped session is followed by a new connection.
        app.prefs.stayConnected().set(true);
        stub.signIn("alice@stub.test", "alice-pass");
        // The old connection is kept so the new one can be told apart by reference.
        RenriVikConnection dropped = app.api.getConnection();

        stub.dropSessions();

        await("a new connection", () -> app.api.getConnection() != dropped && app.api.isConnected());
        assertFalse(dropped.isConnected());
        assertEquals("1_1@chat.stub.test", app.getCurrentUserBareJid());
    }

    @Test
    public void disconnectsAfterTheAppStaysInTheBackgroundAndAStartConnectsAgain() throws Exception {
        ServiceController<ConnectionService> service = stub.signIn("alice@stub.test", "alice-pass");
        TestScheduler clock = new TestScheduler();
        // The real timer is replaced after sign-in, so the idle timer is started on the test
        // clock.
        service.get().timerScheduler = clock;

        // An activity that is set up, paused and stopped puts the app in the background, which
        // starts the idle timer.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The clock is advanced only after the timer has subscribed, because advancing earlier
        // would leave the timer waiting.
        await("the idle timer", () -> service.get().inactivityTimerSubscription != null);
        clock.advanceTimeBy(app.prefs.maxIdleMinutes().get(), TimeUnit.MINUTES);

        await("the idle disconnect", () -> stub.disconnected != null);
        assertEquals(DisconnectType.TIMEOUT, stub.disconnected.getType());
        // An idle timeout disconnects the app but leaves it signed in, so the launcher can connect
        // again.
        assertTrue(app.isSignedIn());

        // The person starts the app again: it goes home and connects with the kept credentials.
        Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(Host.runUntil(() -> Host.followNext() instanceof HomeActivity, 20000));
        await("the new connection", () -> app.isFullyConnected);
        // An unread count of 1 for the other account's one-to-one chat proves that the new
        // connection receives messages.
        SignInHarness.say(stub.other("bob@stub.test", "bob-pass"), "1_1@chat.stub.test", "welcome back");
        await("bob's message", () -> app.unreadTracker.getUnreadCount("1_2@chat.stub.test") == 1);
    }

    @Test
    public void logoutRevokesTheTokenAndForgetsTheUser() throws Exception {
        stub.signIn("alice@stub.test", "alice-pass");
        String token = app.authManager.getOAuthToken();

        new LogoutRequestedEvent(token).post();

        await("the logout", () -> stub.disconnected != null);
        assertEquals(DisconnectType.MANUAL, stub.disconnected.getType());
        assertFalse(app.isSignedIn());
        assertNull(app.authManager.getOAuthToken());
        Request readState = new Request.Builder().url("https://" + stub.host + "/v2/readstate")
                .header("Authorization", "Bearer " + token).build();
        // The old token is polled until the server answers 401. An IOException fails the test
        // rather than counting as a revoked token.
        await("the revoked token", () -> {
            try (Response response = TerriblyInsecureTrustManager.createInsecureOkhttpClient().newCall(readState).execute()) {
                return response.code() == 401;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
