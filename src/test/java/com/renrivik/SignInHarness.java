package com.renrivik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.services.android.ConnectionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubhost.Host;
import stubserver.StubServer;

/**
 * A test's stub server on a host of its own (started once per JVM), a user signed in there through
 * the app's own ConnectionService (the sign-in screens have their tests elsewhere), and the other
 * users, played with the app's connection class. Each test's app is shut down after it.
 */
public final class SignInHarness extends ExternalResource {
    private static final Map<String, StubServer> SERVERS = new HashMap<>();
    public final String host;
    public ServiceController<ConnectionService> service;
    /** The last disconnect the app announced. */
    public volatile DisconnectedEvent disconnected;
    private final List<RenriVikConnection> others = new ArrayList<>();

    public SignInHarness(String host) {
        this.host = host;
    }

    @Override
    protected void before() throws Exception {
        synchronized (SERVERS) {
            if (!SERVERS.containsKey(host)) {
                SERVERS.put(host, StubServer.start(host, 443, Paths.get("stubs/server/seed.json")));
            }
        }
    }

    @Override
    protected void after() {
        for (RenriVikConnection other : others) {
            other.disconnect();
        }
        List<Service> started = new ArrayList<>(Host.startedServices());
        if (service != null) {
            started.add(service.get());
        }
        for (Service each : started) {
            if (!(each instanceof ConnectionService)) {
                continue;
            }
            each.onDestroy();
            // The process ends with the test: a reconnect already under way finishes first, so that
            // its connection is closed here and not heard by the next test. The app's own start
            // may have started a service of its own beside the test's.
            try {
                Field executor = ConnectionService.class.getDeclaredField("reconnectExecutor");
                executor.setAccessible(true);
                ExecutorService reconnects = (ExecutorService) executor.get(each);
                reconnects.shutdownNow();
                reconnects.awaitTermination(30, TimeUnit.SECONDS);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (service != null) {
            RenriVikConnection connection = app().api.getConnection();
            if (connection != null) {
                connection.disconnect();
            }
        }
        Host.endProcess();
    }

    public static RenriVikApplication app() {
        return (RenriVikApplication) RuntimeEnvironment.getApplication();
    }

    /** A user/password sign-in to the server typed as host; ends signed in or with the error. */
    public ServiceController<ConnectionService> signIn(String email, String password) {
        Host.prepare();
        RenriVikApplication app = app();
        // The screen in front when the service asks for the phone permission.
        Permiso.getInstance().setActivity(Robolectric.buildActivity(Activity.class).create().get());
        app.prefs.boshHost().set(host);
        app.prefs.apiHost().set(host);
        app.prefs.connectHost().set(host);
        app.prefs.requireCertValidation().set(false);
        app.httpApi.setApiHost(host);
        app.authManager.setUserNameAndPassword(email, password);
        if (!Event.eventBus.isRegistered(this)) {
            Event.eventBus.register(this);
        }
        app.authManager.startSignInProcess().subscribe();
        service = Robolectric.buildService(ConnectionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await("the sign-in", () -> app.isFullyConnected || disconnected != null);
        return service;
    }

    public void onEvent(DisconnectedEvent event) {
        disconnected = event;
    }

    public static void await(String what, BooleanSupplier condition) {
        assertTrue("waiting for " + what, Host.runUntil(condition, 20000));
    }

    /** Another user, signed in over BOSH with the app's connection class. */
    public RenriVikConnection other(String email, String password) throws Exception {
        BOSHConfiguration bosh = new BOSHConfiguration(true, host, 443, "/http-bind", "chat.stub.test");
        bosh.setClientConfig(BOSHClientConfig.Builder.create(bosh.getURI(), "chat.stub.test")
                .setRequiresCertValidation(false).setRoute("xmpp", host, 5222).build());
        bosh.setRosterLoadedAtLogin(false);
        RenriVikConnection connection = new RenriVikConnection(new ConnectionConfiguration(host, 5223), bosh, null);
        connection.connect();
        connection.loginWithUserPass(email, password, "test");
        others.add(connection);
        return connection;
    }

    public static void say(RenriVikConnection from, String to, String body) {
        Message message = new Message();
        message.setTo(to);
        message.setType(to.contains("@conf.") ? Message.Type.groupchat : Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
    }

    public static void enterRoom(RenriVikConnection who, String room, String nick) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(room + "/" + nick);
        presence.addExtension(new DefaultPacketExtension("x", "http://jabber.org/protocol/muc"));
        who.sendPacket(presence);
    }

    /** The server ends every BOSH session, as when it drops its connections; its data stays. */
    public void dropSessions() throws Exception {
        Field xmpp = StubServer.class.getDeclaredField("xmpp");
        xmpp.setAccessible(true);
        Method stop = xmpp.getType().getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(xmpp.get(SERVERS.get(host)));
    }
}
