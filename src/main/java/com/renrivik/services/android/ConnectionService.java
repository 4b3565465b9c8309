/*
 * Keeps one XMPP connection alive as an Android background service: start intents and event-bus
 * handlers drive connecting, reconnecting and disconnecting, and outcomes are reported back by
 * posting events. A connect attempt builds a fresh connection in initializeConnection, checks
 * credentials or refreshes the OAuth token, connects, then logs in over the default flavor or
 * falls back to a direct socket, while a RenriVikConnectionListener turns connection callbacks
 * into events. The field conn is the current connection; each attempt compares its captured
 * connection against it and abandons itself by CancellationException once it has been replaced.
 * ReconnectTask counts down and retries with backoff on a single-thread executor, PingTask checks
 * liveness every 90 seconds, and StopSelfTask stops the service after a short grace period unless
 * a new start arrives. disconnect tears the connection down, revokes credentials for some
 * disconnect types, and stops the service.
 */
package com.renrivik.services.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.DeviceRegistrar;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.events.AppVisibilityChangeEvent;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.ConnectStartedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.DisconnectedEvent.DisconnectType;
import com.renrivik.events.Event;
import com.renrivik.events.ForceDisconnectEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.FatPingPacket;
import com.renrivik.extensions.PingPacket;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikSession.SessionType;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikAuthenticationResult;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.HipstorRosterStorage;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.AuthenticationException;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.RenriVikAuthentication;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConnectionService extends Service {

    /**
     * Guards creation and clearing of reconnectTask, so reconnectAfterDelay and
     * ReconnectTask.clearIfCurrent agree on the single active task.
     */
    private static final Object LOCK = new Object();
    /**
     * Boolean start-intent extra; when true, onStartCommand stores the reconnection flag in prefs
     * so the start takes the reconnect path.
     */
    public static final String AUTO_RECONNECT_EXTRA = "autoReconnect";

    /**
     * ReconnectTask counts attempts before each doStartConnection; once the count passes 10, that
     * is after the 11th attempt, normal backoff retries stop and run posts a progress value of -1.
     */
    private static final int MAX_RECONNECTION_ATTEMPTS = 10;
    /**
     * Lower and upper bounds in seconds for the backoff generator; the upper bound also clamps the
     * starting delay passed to ReconnectTask(int).
     */
    private static final int MIN_RECONNECT_DELAY_SECONDS = 10;
    public static final int MAX_RECONNECT_DELAY_SECONDS = 180;

    private static final String TAG = "ConnectionService";
    
    /** Notification ID for disconnection notifications */
    protected static final int DISCONNECTED_NOTIF_ID = 0x56;

    public RenriVikAnalytics analytics;

    public DeviceRegistrar deviceRegistrar;

    RenriVikXmppService api;
    /**
     * Current connection; attempts capture it and call throwIfConnectionChanged to detect being
     * superseded, initializeConnection replaces it, and disconnect sets it to null.
     */
    RenriVikConnection conn;
    RenriVikApplication app;
    AuthenticationManager authManager;
    HttpApi httpApi;
    ThreadHelper threadHelper;
    NotificationManager notificationManager;
    public RenriVikPrefs prefs;
    Hipstor cache;
    AppStateManager appState;
    FeatureManager features;
    TelephonyManager telephonyManager;

    /**
     * Set only in onDestroy; afterwards disconnect returns at once, readyToConnect is false and
     * PingTask skips its work.
     */
    private boolean stopped = false;

    /**
     * One-shot idle timer started when the app goes to the background and cancelled when it
     * returns.
     */
    Subscription inactivityTimerSubscription;
    Scheduler timerScheduler = Schedulers.computation();
    /**
     * Runs the periodic PingTask and the delayed StopSelfTask; both executors are shut down in
     * onDestroy.
     */
    ScheduledThreadPoolExecutor timedExecutor = new ScheduledThreadPoolExecutor(2);
    /**
     * A single thread, so ReconnectTask runs never overlap and each scheduled second of the
     * countdown runs in order.
     */
    ScheduledThreadPoolExecutor reconnectExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Compared in PingTask with lastPacketReceived: any packet received after the ping was sent
     * counts as proof the link is alive.
     */
    private long lastPingPacketSent;
    private long lastPacketReceived;
        
    /**
     * Listener currently attached to conn; the lost-connection handler, ForceDisconnectEvent and
     * disconnectHCConnection detach whichever listener this field holds at that moment.
     */
    private RenriVikConnectionListener connectionListener;
    
    /**
     * One instance for the service's lifetime, so its scheduled and extraLife flags carry across
     * start commands.
     */
    private final StopSelfTask impendingDeath = new StopSelfTask();
    private final PingTask pingTask = new PingTask();
         
    /**
     * Non-null while a reconnect is pending or running; reconnectAfterDelay will not create a
     * second one, and it is cleared by the established event or clearIfCurrent.
     */
    private ReconnectTask reconnectTask;
    
    /**
     * Set by the logout handler; while true, readyToConnect is false and the next lost-connection
     * event stops the service instead of reconnecting.
     */
    private boolean waitingForManualDisconnect = false;
    
    /**
     * True once login succeeded on the current conn; reset by initializeConnection and by
     * disconnects that don't reconnect; false with auto-login off makes a lost connection stop the
     * service.
     */
    private boolean authenticated;
    /**
     * Futures of the scheduled ping; onStartCommand keeps exactly one and cancels them all when
     * the service should not stay connected.
     */
    private List<ScheduledFuture> scheduledFutures = new ArrayList<>();
    
    public static Intent createIntent(Context context) {
        // Explicit intent without extras, so AUTO_RECONNECT_EXTRA reads as false in
        // onStartCommand.
        Intent service = new Intent(context, ConnectionService.class);
        
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs before registering on the bus so event handlers never see unset
        // collaborators.
        RenriVikApplication.getComponent(this).inject(this);
        Event.eventBus.register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Sawyer.w(TAG, "ConnectionService is being destroyed");
        // The flag is set before the executors shut down so any task still running sees the
        // service as stopped.
        stopped = true;
        analytics.destroy();
        Event.eventBus.unregister(this);
        // shutdownNow also drops any pending StopSelfTask and ReconnectTask runs.
        timedExecutor.shutdownNow();
        reconnectExecutor.shutdownNow();
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Sawyer.d(TAG, "Received start intent with flags %d and Intent %s", flags, intent);
        
        int returnVal = START_NOT_STICKY;
        // Bit value 1 of flags is tested: a start with that bit clear and a delivered intent
        // counts as deliberate, while any other start, including a sticky restart with a null
        // intent, proceeds only if stay-connected is on. Example: flags 0 with an intent proceeds;
        // flags 1 proceeds only with stay-connected.
        int AUTO_RESTART = 1;
        //Cases for when we stay connected:
        //  1) the app is starting up and we have stay connected enabled
        //  2) the service is restarting itself because of a push notification or Intent.
        if ( ((flags & AUTO_RESTART) == 0 && intent != null) || prefs.stayConnected().get()) {
                
            // Keeps exactly one ping future: on the first start the list is empty, so one is
            // scheduled; with more than one, all are cancelled and a fresh one scheduled.
            // cancel(false) lets a ping already in progress finish.
            if (scheduledFutures.size() != 1) {
                for (ScheduledFuture future : scheduledFutures) {
                    Sawyer.d(TAG, "Had futures that were not 1!");
                    future.cancel(false);
                }
                scheduledFutures.clear();
                scheduleTimeExecutorTasks();                    
            } else {
                Sawyer.d(TAG, "Did not schedule new tasks had %s futures", scheduledFutures.size());
            }

            // When already connected, stopped or logging out, no attempt starts, but analytics
            // still start and the service is still sticky.
            if (readyToConnect()) {

                // A start arriving during the 5-second grace period after a lost connection vetoes
                // that pending stop.
                impendingDeath.cheatDeath();
                // The flag lives in prefs and this method never sets it back to false, so later
                // starts keep taking the reconnect path.
                if (intent != null && intent.getBooleanExtra(AUTO_RECONNECT_EXTRA, false)) {
                    prefs.isReconnection().set(true);
                }

                if (prefs.isReconnection().get()) {
                    // reconnect goes through ReconnectTask with countdown events and backoff;
                    // startConnection makes one attempt on a worker thread.
                    reconnect();
                } else {
                    startConnection(false);
                }

            }
            analytics.start();
            // Sticky, so the system may restart the service with a null intent, which lands in the
            // else branch unless stay-connected is on.
            returnVal = START_STICKY;

        } else {
            //case 3) ie the service is automatically restarting itself
            Sawyer.w(TAG, "Service was restarted, but the user doesn't want to stay connected. Cancelling %s futures", scheduledFutures.size());
            // No pinging for a service restarted against the user's preference; the service itself
            // is left running with START_NOT_STICKY.
            for (ScheduledFuture future : scheduledFutures) {
                future.cancel(false);
            }
            scheduledFutures.clear();
        }

        return returnVal;
    }

    private void kickOffNewInactivityTimer() {
        // Any earlier timer is cancelled first, so only the latest background transition counts.
        unsubscribeFromInactivityTimer();
        // Read once when the timer starts; a preference change applies from the next
        // backgrounding. Example: 30 fires the check 30 minutes later on the computation
        // scheduler.
        final int maxIdleMinutes = prefs.maxIdleMinutes().get();
        inactivityTimerSubscription = Observable.timer(maxIdleMinutes, TimeUnit.MINUTES, timerScheduler)
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long time) {
                        // Visibility is rechecked at expiry, so a foregrounding that slipped past
                        // the unsubscribe does not cause a TIMEOUT disconnect.
                        if (!appState.isAppVisible()) {
                            String inactiveMessage = "App is inactive for " + maxIdleMinutes + " minutes - disconnecting.";
                            Sawyer.i(TAG, inactiveMessage);
                            disconnect(null, DisconnectType.TIMEOUT);
                        }
                    }
                });
    }

    private void unsubscribeFromInactivityTimer() {
        // The field is only nulled when an active subscription was actually cancelled.
        if (inactivityTimerSubscription != null && !inactivityTimerSubscription.isUnsubscribed()) {
            inactivityTimerSubscription.unsubscribe();
            inactivityTimerSubscription = null;
        }

    }

    private void scheduleTimeExecutorTasks  () {

        Sawyer.d(TAG, " Scheduling futures for PingTask");
        // 90000 ms, so the first ping runs 90 seconds after scheduling and then every 90 seconds.
        long pingPeriod = 90000L; // a minute and a half
        // The future is kept so onStartCommand can count and cancel it.
        scheduledFutures.add(timedExecutor.scheduleAtFixedRate(pingTask, pingPeriod, pingPeriod, TimeUnit.MILLISECONDS));
        Sawyer.w(TAG, " %s futures added", scheduledFutures.size());

    }

    /**
     * Shows a toast informing the user that their plan is changing.
     */
    void showPlanChangeToast() {
        // Toasts must be shown on the UI thread, while this is called from a background event
        // handler.
        threadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(app, R.string.an_admin_is_changing_your_plan, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles a dropped connection. The plan-change toast is independent; the listener is then
     * detached, and the first matching case wins: logout in progress stops the service, policy
     * violation or resource constraint notify or disconnect, an inactive or unauthenticated
     * session without auto-login stops after a grace period, and otherwise a reconnect starts.
     */
    public void onEventBackgroundThread(XMPPConnectionLostEvent evt) {
        Sawyer.d(TAG, "Connection lost");

        if (evt != null && exceptionIsPlanChange(evt.getException())) {
            showPlanChangeToast();
        }

        if (conn != null && connectionListener != null) {
            // Detached so the dead connection's listener posts no further events into this
            // handler.
            conn.removeConnectionListener(connectionListener);
        }

        if (waitingForManualDisconnect) {
            Sawyer.d(TAG, "Detected manual disconnect... stopping service...");
            // Cleared so the service can connect again if it is started later.
            waitingForManualDisconnect=false;
            stopSelf();
        } else if (evt != null && exceptionIsPolicyViolation(evt.getException())) {
            // Stay-connected users get a notification and a timed reconnect; others are
            // disconnected with the lockout message, which also stops the service.
            if (prefs.stayConnected().get()) {
                notifyAndScheduleDelayedReconnect(DisconnectType.POLICY_VIOLATION);
            }
            else {
                disconnect("Your account is temporarily locked out due to too many login attempts. Try logging in again after a few minutes.", DisconnectType.POLICY_VIOLATION);
            }
        } else if (evt != null && exceptionIsResourceConstraint(evt.getException())) {
            if (prefs.stayConnected().get()) {
                notifyAndScheduleDelayedReconnect(DisconnectType.RESOURCE_CONSTRAINT);
            }
            else {
                // The cast holds because exceptionIsResourceConstraint returned true only for an
                // XMPPException; the stream error's text is shown unless blank, else the default
                // message.
                if(((XMPPException)evt.getException()).getStreamError() != null) {
                    disconnect(StringUtils.defaultIfBlank(
                            (((XMPPException)evt.getException()).getStreamError().getText()),
                            "RenriVik is experiencing high volume. Try reconnecting in a little while."),
                            DisconnectType.RESOURCE_CONSTRAINT);
                }
                else {
                    disconnect("RenriVik is experiencing high volume. Try reconnecting in a little while.",
                            DisconnectType.RESOURCE_CONSTRAINT);
                }
            }
        }
        //Cases for when we shouldn't reconnect
        //  1) user has stay connected set to false and the UI isn't visible OR
        //  2) we haven't authenticated and auto-login is disabled
        else if ((!appState.isAppVisible() && !prefs.stayConnected().get()) ||
                (!authenticated && !prefs.autoLogin().get())) {
            Sawyer.d(TAG, "Lost connection while inactive... stopping service in 5 seconds (unless something" +
            		" else requests this service in the meantime)");
            // Stops the service after 5 seconds; a start command within that window calls
            // cheatDeath and keeps it alive.
            impendingDeath.schedule();

        } else {
            Sawyer.d(TAG, "Lost connection while active... trying to reconnect...");
            // Ignored if a ReconnectTask already exists.
            reconnect();
        }
    }

    /**
     * Notify the user that they were disconnected for a policy violation or resource constraint and
     * schedule a delayed reconnect
     */
    private void notifyAndScheduleDelayedReconnect(DisconnectType type) {
        // Informational notification under DISCONNECTED_NOTIF_ID, which the established and logout
        // handlers cancel.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setSmallIcon(R.drawable.ic_stat_renrivik);
        b.setWhen(System.currentTimeMillis());
        b.setColor( getResources().getColor(R.color.launcher_icon_color));

        // For other disconnect types ticker, title and text stay unset and the delay below stays
        // 0.
        if (type == DisconnectType.POLICY_VIOLATION) {
            b.setTicker("RenriVik disconnected - account temporarily blocked");
            b.setContentTitle("Disconnected: account temporarily blocked");
            b.setContentText("RenriVik will attempt to automatically reconnect in ~5 minutes");
        }
        else if (type == DisconnectType.RESOURCE_CONSTRAINT) {
            b.setTicker("RenriVik disconnected - server too busy");
            b.setContentTitle("Disconnected: server too busy");
            b.setContentText("RenriVik will attempt to automatically reconnect in ~1 minute");
        }

        b.setAutoCancel(true);

        //the notification is just informative, so the content intent is empty
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), DISCONNECTED_NOTIF_ID, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pendingIntent);

        int defaults = 0;
        // A non-empty alertUri becomes the custom sound; an empty one falls back to the default
        // sound; with sounds and vibration off, defaults stays 0.
        if(prefs.playSounds().get()) {
            String alertUri = prefs.alertUri().get();
            if(alertUri.length() > 0) {
                b.setSound(Uri.parse(alertUri));
            }
            else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if(prefs.vibrate().get()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        b.setDefaults(defaults);

        //send the notification
        Notification notification = b.build();
        notificationManager.notify(DISCONNECTED_NOTIF_ID, notification);

        // Seconds with random spread: nextInt(0, 120) yields 0 to 119, so a policy violation waits
        // 240 to 359 seconds, and nextInt(0, 20) makes a resource constraint wait 50 to 69
        // seconds.
        int delay = 0;
        if (type == DisconnectType.POLICY_VIOLATION) { // 4-6 minutes
            delay = 240 + RandomUtils.nextInt(0, 120);
        }
        else if (type == DisconnectType.RESOURCE_CONSTRAINT) { // 50 - 70 seconds
            delay = 50 + RandomUtils.nextInt(0, 20);
        }

        //schedule reconnect
        reconnectAfterDelay(delay, false);
    }

    /**
     * Checks if an exception is the result of a policy-violation
     */
    private boolean exceptionIsPolicyViolation(Exception exception) {

         // True only for an XMPPException whose stream error code is exactly policy-violation;
         // null, other exception types or no stream error give false.
         if (exception != null && exception instanceof XMPPException) {
             XMPPException xmppex = (XMPPException) exception;

             if (xmppex.getStreamError() != null && "policy-violation".equals(xmppex.getStreamError().getCode())) {
                 return true;
             }
         }

         return false;
    }

    /**
     * Checks if an exception is the result of a resource-constraint
     */
    private boolean exceptionIsResourceConstraint(Exception exception) {

         // Same test with the code resource-constraint; the lost-connection handler relies on a
         // true result implying an XMPPException before casting.
         if (exception != null && exception instanceof XMPPException) {
             XMPPException xmppex = (XMPPException) exception;

             if (xmppex.getStreamError() != null && "resource-constraint".equals(xmppex.getStreamError().getCode())) {
                 return true;
             }
         }

         return false;
    }

    /**
     * Checks if an exception is the result of a plan change
     */
    private boolean exceptionIsPlanChange(Exception exception) {

        // Same test with plan-change; it is checked before and independently of the other two, so
        // the toast appears alongside whichever branch follows.
        if (exception != null && exception instanceof XMPPException) {
            XMPPException xmppex = (XMPPException) exception;

            if (xmppex.getStreamError() != null && "plan-change".equals(xmppex.getStreamError().getCode())) {
                return true;
            }
        }

        return false;
    }

    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent evt) {
        // Clearing the task lets a later lost connection start a fresh ReconnectTask with a reset
        // attempt count.
        this.reconnectTask = null;
        notificationManager.cancel(DISCONNECTED_NOTIF_ID);
    }
    
    public void onEventBackgroundThread(LogoutRequestedEvent evt) {
        // Set before disconnecting, so the connection-lost event caused by the teardown stops the
        // service and readyToConnect refuses new attempts.
        waitingForManualDisconnect=true;
        // Sent while the connection is still open, before disconnect tears it down.
        api.sendRemoveDeviceIQ();
        // A missing type defaults to MANUAL, which revokes the token and clears auth in
        // disconnect.
        DisconnectType type = ObjectUtils.firstNonNull(evt.getDisconnectionType(), DisconnectType.MANUAL);        
        // A token carried by the event is revoked in preference to the stored one.
        disconnect(evt.getError(), type, evt.getToken());

        notificationManager.cancel(DISCONNECTED_NOTIF_ID);
    }

    /**
     * Drops the forcibly disconnected connection and schedules a reconnect.
     */
    public void onEvent(ForceDisconnectEvent forceDisconnectEvent) {
        // Reference comparison ignores force-disconnects aimed at a connection that has already
        // been replaced.
        if(forceDisconnectEvent.connection == conn) {
            if(conn != null) {
                if(connectionListener != null) {
                    conn.removeConnectionListener(connectionListener);
                }
                conn.disconnect();
            }
            // With true, the requested delay is also the starting backoff, clamped to 180 seconds;
            // an existing ReconnectTask makes this call a no-op.
            reconnectAfterDelay(forceDisconnectEvent.reconnectDelay, true);
        }
    }

    public void onEventBackgroundThread(ImmediateReconnectRequestedEvent evt) {
        // An existing task is reused, so its attempt count carries on.
        if (reconnectTask == null) {
            reconnectTask = new ReconnectTask();
        }
        reconnectTask.executeNowish();
    }

    public void onEventBackgroundThread(AppVisibilityChangeEvent event) {
        
        // Foregrounding cancels the idle timer and backgrounding starts a new one.
        if (event.isForegrounded()) {
            Sawyer.d(TAG, "AppVisibilityChangeEvent - app foregrounded");
                unsubscribeFromInactivityTimer();
        } else {
            Sawyer.d(TAG, "AppVisibilityChangeEvent - app backgrounded");
            kickOffNewInactivityTimer();
        }

    }

    void startConnection(final boolean isReconnection) {

        // The attempt runs on a worker thread from threadHelper, so callers never block on
        // networking.
        threadHelper.submitWork(new Runnable() {

            @Override
            public void run() {
                doStartConnection(isReconnection);
            }
        });

    }

    private void throwIfConnectionChanged(RenriVikConnection connectionArg) {
        // Reference comparison: any initializeConnection or disconnect since the attempt captured
        // its connection makes it stale, and the CancellationException unwinds it to the catch
        // that abandons it.
        if (connectionArg != conn) {
            throw new CancellationException();
        }
    }

    private void doStartConnection(boolean isReconnection) {
        //the entire method is synchronized to be safe
        synchronized (this) {
            // Rechecked under the lock because state can change between submitting the work and
            // running it.
            if (!readyToConnect()) {
                Sawyer.w(TAG, "Aborting connection process - not ready to connect");
                return;
            }

            // SERVER logs in with email and password; CLOUD and SERVER_OAUTH use the OAuth token;
            // UNKNOWN aborts as bad credentials.
            SessionType type = authManager.getSessionType();
            Sawyer.d(TAG, "Starting connection process");

            if (type == SessionType.UNKNOWN) {
                Sawyer.e(TAG, "Server Type was NULL - should never happen");
                disconnect(null, DisconnectType.BAD_CREDENTIALS);
                return;
            }

            if (type == SessionType.SERVER) {
                Sawyer.d(TAG, "Server Login");
                if (StringUtils.isBlank(app.getEmail()) || StringUtils.isBlank(app.getPassword())) {
                    Sawyer.i(TAG, "Connection failed: No credentials available");
                    disconnect(null, DisconnectType.BAD_CREDENTIALS);
                    return;
                }
            }

            // No network only posts a failed event without disconnecting, so the service stays up
            // for a later retry.
            if (!app.isNetworkAvailable()) {
                Sawyer.i(TAG, "Connection failed: No network available");
                XMPPConnectionFailedEvent evt = new XMPPConnectionFailedEvent("There is no network connection available", isReconnection);
                evt.post();
                return;
            }

            Sawyer.d(TAG, "Network is available");

            if (type == SessionType.CLOUD || type == SessionType.SERVER_OAUTH) {

                Sawyer.d(TAG, "Oauth login of %s, checking token", type);
                // A blank refresh token means the user must sign in again, so the attempt
                // disconnects as BAD_CREDENTIALS, which clears auth and stops the service.
                String token = authManager.getTokenStorage().getRefreshToken();
                if (StringUtils.isBlank(token)) {
                    Sawyer.i(TAG, "Connection failed: No token available");
                    disconnect(null, DisconnectType.BAD_CREDENTIALS);
                    return;
                }
                try {
                    // Blocks until the refresh completes; an expired token is treated as bad
                    // credentials, while any other error only posts a failed event.
                    httpApi.auth().refreshAuthToken(false).toBlocking().first();
                } catch (RenriVikClient.TokenExpiredException e) {
                    Sawyer.i(TAG, "Connection failed: No token available");
                    disconnect(null, DisconnectType.BAD_CREDENTIALS);
                    return;
                } catch (Exception e) {
                    Sawyer.e(TAG, e, "Connection failed: could not refresh token");
                    new XMPPConnectionFailedEvent("Could not contact RenriVik Server!", isReconnection).post();
                    return;
                }
            }

            // Builds a new conn and disconnects the previous one asynchronously; any older attempt
            // still holding it now fails throwIfConnectionChanged.
            initializeConnection();
            Sawyer.d(TAG, "Connection initialized");
            new ConnectStartedEvent(isReconnection).post();
            new XMPPConnectingEvent().post();

            // A fresh listener per attempt; establishBaseConnection attaches it, and it is stored
            // in the field only after login.
            final RenriVikConnectionListener connectionListener = new RenriVikConnectionListener();

            final SessionType finalType = type;
            // Login happens in the device-id callback; the resource becomes "Android-" followed by
            // the device id.
            deviceRegistrar.getDeviceId(deviceId -> {
                // Captured so the later throwIfConnectionChanged detects whether this attempt was
                // superseded.
                RenriVikConnection connection = conn;

                if (establishBaseConnection(connection, isReconnection, connectionListener)) {
                    try {
                        RenriVikAuthenticationResult result;
                        String resource = "Android-" + deviceId;
                        if (finalType == SessionType.CLOUD || finalType == SessionType.SERVER_OAUTH) {
                            try {
                                // Callbacks are queued during login so a close while
                                // authenticating does not reach the lost-connection handler
                                // mid-attempt; the finally replays them.
                                connectionListener.queueEvents();
                                result = connection.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), resource);
                                this.connectionListener = connectionListener;
                            } catch (BOSHConnection.UnsupportedServerException e) {
                                // When the server rejects the default flavor, the first listener
                                // is disabled so its queued events are discarded, detached, and
                                // the same connection is switched to a direct socket and
                                // reconnected with a new listener.
                                final RenriVikConnectionListener connectionListener1 = new RenriVikConnectionListener();
                                connectionListener.disable();
                                connection.removeConnectionListener(connectionListener);
                                connection.switchConnectionFlavor(RenriVikConnection.ConnectionFlavor.DIRECT_SOCKET);
                                if (establishBaseConnection(connection, isReconnection, connectionListener1)) {
                                    try {
                                        connectionListener1.queueEvents();
                                        result = connection.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), resource);
                                        this.connectionListener = connectionListener1;
                                    } catch (AuthenticationException e1) {
                                        // An auth failure on the fallback gets the same
                                        // refresh-and-retry; null means a failed event was already
                                        // posted, and conn is reread because the retry built a new
                                        // connection.
                                        result = retryCloudLoginAfterRefreshingAuth(isReconnection, connectionListener1, resource, e1);
                                        if (result == null) {
                                            return;
                                        }
                                        connection = conn;
                                    } finally {
                                        connectionListener1.replayEvents();
                                    }
                                } else {
                                    //if we fail to make a base connection, bail
                                    return;
                                }
                            } catch (AuthenticationException e) {
                                // Null means the refresh or reconnect failed and already reported
                                // it; otherwise the retry ran on a newly built conn, which is
                                // reread for the checks below.
                                result = retryCloudLoginAfterRefreshingAuth(isReconnection, connectionListener, resource, e);
                                if (result == null) {
                                    return;
                                }
                                connection = conn;

                            } finally {
                                // Posts the queued callbacks unless the listener was disabled by a
                                // fallback or retry.
                                connectionListener.replayEvents();
                            }

                        } else {
                            // The password path has no token refresh on auth failure; an
                            // AuthenticationException goes straight to the outer catch.
                            try {
                                connectionListener.queueEvents();
                                result = connection.loginWithUserPass(app.getEmail(), app.getPassword(), "Android-" + deviceId);
                                this.connectionListener = connectionListener;
                            } catch (BOSHConnection.UnsupportedServerException e) {
                                connectionListener.disable();
                                connection.removeConnectionListener(connectionListener);
                                connection.switchConnectionFlavor(RenriVikConnection.ConnectionFlavor.DIRECT_SOCKET);
                                final RenriVikConnectionListener connectionListener1 = new RenriVikConnectionListener();
                                boolean retrySucceeded = establishBaseConnection(connection, isReconnection, connectionListener1);
                                // Here the field is set before the retried login, and the new
                                // listener does not queue events.
                                this.connectionListener = connectionListener1;
                                if (retrySucceeded) {
                                    result = connection.loginWithUserPass(app.getEmail(), app.getPassword(), "Android-" + deviceId);
                                } else {
                                    //if we fail to make a base connection, bail
                                    return;
                                }
                            } finally {
                                connectionListener.replayEvents();
                            }

                        }
                        Sawyer.d(TAG, "Authenticated XMPP connection");
                        // A login that finished on a replaced connection is dropped through the
                        // CancellationException catch below.
                        throwIfConnectionChanged(connection);

                        if (result == null) {
                            throw new CancellationException("Auth result was null! (wtf)");
                        }

                        // Hosts from the auth result are saved; initializeConnection reads
                        // chatHost from prefs for the next connection.
                        prefs.webHost().set(result.webHost);
                        prefs.apiHost().set(result.apiHost);
                        prefs.chatHost().set(result.chatHost);
                        prefs.mucHost().set(result.mucHost);

                        //once we've found the api host, change our http client to use it
                        httpApi.setApiHost(result.apiHost);

                        // A password login may also return an OAuth token, which is stored for
                        // HTTP use.
                        if (result.oAuthToken != null) {
                            authManager.setOauthTokenForUserPass(result.oAuthToken);
                        }

                        // auth was successful
                        authenticated = true;
                    } catch (AuthenticationException e) {
                        // A policy violation is reposted as a lost-connection event so its handler
                        // applies the stay-connected rules; other auth failures disconnect as bad
                        // credentials, which clears auth and stops the service.
                        if (e.getStreamError() != null &&
                                "policy-violation".equals(e.getStreamError().getCode())) {
                            XMPPConnectionLostEvent evt = new XMPPConnectionLostEvent(e);
                            evt.post();
                        } else {
                            disconnect(getResources().getString(R.string.bad_credentials_error), DisconnectType.BAD_CREDENTIALS);
                        }
                        return;
                    } catch (CancellationException c) {
                        //this means that the connection was replaced by a newer connection
                        Sawyer.d(TAG, "Connection attempt was superseded by a newer connection");
                        return;
                    } catch (Exception e) {
                        // An unknown auth response drops conn and requests logout; a first attempt
                        // disconnects with the message; a reconnection only drops conn so
                        // ReconnectTask can retry. A failed event is posted in every case.
                        XMPPConnectionFailedEvent evt;
                        Sawyer.e(TAG, e, "Failed to establish XMPP connection");
                        if(RenriVikAuthentication.isExceptionUnknownAuthResponse(e)) {
                            if(conn != null) {
                                disconnectHCConnection(conn);
                            }
                            //unknown auth response from the server: log out
                            new LogoutRequestedEvent(authManager.getOAuthToken()).post();
                        }
                        else if (!isReconnection) {
                            // The exception message is substituted into the unexpected-error
                            // resource string.
                            String error = String.format(getResources().getString(R.string.server_unexpected_error), e.getMessage());
                            disconnect(error, DisconnectType.UNEXPECTED);
                        }
                        else {
                            if(conn != null) {
                                disconnectHCConnection(conn);
                            }
                        }
                        evt = new XMPPConnectionFailedEvent(e.getMessage(), isReconnection);
                        evt.post();
                        return;
                    }

                    //TODO shouldn't this be added with the others somehow?
                    conn.addPacketListener(new PacketListener() {

                        @Override
                        public void processPacket(Packet packet) {
                            // Matches every packet, since the filter is null; PingTask treats any
                            // arrival after its ping as a live link even if the ping reply itself
                            // is lost.
                            lastPacketReceived = System.currentTimeMillis();
                        }
                    }, null);


                    // Its handler clears reconnectTask and the disconnected notification.
                    XMPPConnectionEstablishedEvent evt = new XMPPConnectionEstablishedEvent(conn);
                    evt.post();

                    analytics.start();

                }
            });
        }
    }

    private RenriVikAuthenticationResult retryCloudLoginAfterRefreshingAuth(boolean isReconnection,
                                                            RenriVikConnectionListener connectionListener, String resource,
                                                            AuthenticationException e) throws XMPPException {
        // Forces a token refresh, then builds a whole new connection and logs in once more. An
        // expired refresh rethrows the original AuthenticationException to the caller's outer
        // catch; any other refresh error posts a failed event and returns null, as does a failed
        // base connection.
        RenriVikAuthenticationResult finalResult;
        Sawyer.d(TAG, "Failed to connect with cloud, clearing oauth and trying to refresh token, swallowing exception and allowing retry");
        //this may be a temporary auth problem
        //so, let's clear our token and request a new one
        try {
            httpApi.auth().refreshAuthToken(true).toBlocking().first();
            // The old listener is disabled so its queued callbacks from the failed login are
            // discarded on replay.
            connectionListener.disable();
        } catch (RenriVikClient.TokenExpiredException e1) {
            //permanent fail
            this.connectionListener = connectionListener;
            throw e;
        } catch (Exception e1) {
            connectionListener.disable();
            Sawyer.i(TAG, "Connection failed: could not refresh token");
            new XMPPConnectionFailedEvent("Could not contact RenriVik Server!", isReconnection).post();
            return null;
        }
        initializeConnection();

        // Read after initializeConnection, so this is the new connection, not the one the caller
        // started with.
        final RenriVikConnection connection = conn;
        Sawyer.d(TAG, "Connection initialized (again on cloud retry)");

        final RenriVikConnectionListener authRetryConnectionListener = new RenriVikConnectionListener();

        if (establishBaseConnection(connection, isReconnection, authRetryConnectionListener)) {
            // The listener is not queued here, and a second AuthenticationException propagates to
            // the caller's outer catch.
            finalResult = connection.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), resource);
            this.connectionListener = authRetryConnectionListener;
        } else {
            //if we fail to make a base connection, bail
            finalResult = null;
        }
        return finalResult;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean establishBaseConnection(RenriVikConnection connection, boolean isReconnection, RenriVikConnectionListener connectionListener) {
        // Connects first and only then attaches the listener; returns true on success. On
        // XMPPException it posts a failed event, disconnects too on a first attempt, and returns
        // false; the CancellationException from throwIfConnectionChanged is not caught and
        // propagates.
        try {
            connection.connect();
            connection.addConnectionListener(connectionListener);
            throwIfConnectionChanged(connection);
            Sawyer.d(TAG, "Established base XMPP connection");
        } catch (XMPPException e) {
            Sawyer.e(TAG, e, "Failed to establish XMPP connection");
            String msg = e.getMessage();
            String disconnectMsg = e.getMessage();
            XMPPConnectionFailedEvent evt;

            if (e.getXMPPError() != null) {
                XMPPError error = e.getXMPPError();
                // An unreachable server gets the empty-address message, and the disconnect then
                // carries no error text.
                if (error.getCondition().equalsIgnoreCase("remote-server-not-found")) {
                    msg = getString(R.string.empty_server_address_error);
                    disconnectMsg = null;
                }
            }

            evt = new XMPPConnectionFailedEvent(e, msg, isReconnection);

            evt.post();
            // On a reconnection the service stays up so ReconnectTask can schedule the next try.
            if (!isReconnection) {
                if(disconnectMsg != null) {
                    disconnectMsg = String.format(getResources().getString(R.string.server_unexpected_error), disconnectMsg);
                }
                disconnect(disconnectMsg, DisconnectType.UNEXPECTED);
            }

            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void initializeConnection() {
        // Global static Smack settings applied each time: a 20000 ms reply timeout and a
        // keep-alive of 1000 * 60 * 2 = 120000 ms.
        SmackConfiguration.setPacketReplyTimeout(20000);
        SmackConfiguration.setKeepAliveInterval(1000 * 60 * 2); // two minutes

        // Direct-socket settings come from the connect host and port prefs, with the chat host as
        // service name, TLS enabled, SASL off and Smack's own reconnection allowed.
        ConnectionConfiguration connConfig = new ConnectionConfiguration(
                prefs.connectHost().get(),
                prefs.connectPort().get());
        connConfig.setServiceName(prefs.chatHost().get());
        connConfig.setRosterLoadedAtLogin(false);
        connConfig.setSendPresence(true);
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setReconnectionAllowed(true);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        connConfig.setCompressionEnabled(true);
        connConfig.setDebuggerEnabled(false);

        // Allow SSL/TLS to be ignored if necessary.
        if (!app.shouldIgnoreSSLErrors()) {
            try {
                connConfig.setSocketFactory(SSLContext.getDefault().getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Sawyer.e(TAG, e, "Doesn't support TLS, apparently");
                throw new RuntimeException(e);
            }
        } else {
            try {
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new TerriblyInsecureTrustManager
                        (prefs.connectHost().get())}, new SecureRandom());
                connConfig.setCustomSSLContext(context);
                connConfig.setSocketFactory(context.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Sawyer.e(TAG, e, "Doesn't support TLS, apparently");
                throw new RuntimeException(e);
            } catch (KeyManagementException e) {
                Sawyer.e(TAG, e, "Super weird SSLContext action");
                throw new RuntimeException(e);
            }
        }

        // BOSH runs over HTTPS on port 443 at /http-bind, routed to the connect host on port 5222.
        BOSHConfiguration boshConfig = new BOSHConfiguration(true,
                                                             prefs.boshHost().get(),
                                                             443,
                                                             "/http-bind",
                                                             prefs.chatHost().get());
        boshConfig.setSASLAuthenticationEnabled(false);
        boshConfig.setDebuggerEnabled(false);
        boshConfig.setRosterLoadedAtLogin(false);
        boshConfig.setSendPresence(true);

        final BOSHClientConfig boshClientConfig;
        try {
            // Certificate validation for BOSH follows the requireCertValidation preference.
            boshClientConfig = BOSHClientConfig.Builder.create(boshConfig.getURI(), boshConfig.getServiceName()).setRequiresCertValidation(prefs.requireCertValidation().get()).setRoute("xmpp", prefs.connectHost().get(), 5222).build();
        } catch (URISyntaxException e) {
            Sawyer.wtf(TAG, e, "Could not create BOSH URI");
            throw new RuntimeException(e);
        }
        boshConfig.setClientConfig(boshClientConfig);

        // The previous connection is closed on a worker thread before being replaced, and
        // authentication is reset for the new one.
        if (conn != null) {
            asyncDisconnect(conn);
        }
        conn = getRenriVikConnection(connConfig, boshConfig);
        authenticated = false;

    }

    protected RenriVikConnection getRenriVikConnection(ConnectionConfiguration connConfig, BOSHConfiguration boshConfig) {
        // Protected factory, so a subclass can supply its own connection; the roster is stored in
        // the cache's users and groups.
        return new RenriVikConnection(connConfig, boshConfig, new HipstorRosterStorage(cache.users(), cache.groups()));
    }

    private boolean isConnected() {
        return conn != null && conn.isConnected();
    }

    private void reconnect() {
        // Delay 0 makes the first run attempt at once, with backoff starting at
        // MIN_RECONNECT_DELAY_SECONDS.
        reconnectAfterDelay(0, false);
    }

    private void reconnectAfterDelay(int delay, boolean useTimeAsStartInterval) {
        
        // Under LOCK so two callers cannot both see no task and create two.
        synchronized (LOCK) {

            if (reconnectTask != null) {
                Sawyer.w(TAG, "Skipping reconnect, because a reconnect task is already active");
                return;
            }

            if (useTimeAsStartInterval) {
                reconnectTask = new ReconnectTask(delay);
            } else {
                reconnectTask = new ReconnectTask();
            }
            // remainingSeconds drives the per-second countdown in run. Example: delay 3 posts
            // progress 3, 2 and 1 on three runs a second apart, and the fourth run attempts.
            reconnectTask.remainingSeconds = delay;
            reconnectTask.scheduleNextExecution(0);

        }

    }

    private boolean readyToConnect() {
        return (stopped == false &&
        		(waitingForManualDisconnect == false) && 
        		(conn == null || !conn.isConnected()));
    }

    private void disconnect(String errorMessage, final DisconnectType disconnectType, final String token) {
        // After onDestroy nothing happens, not even the DisconnectedEvent.
        if (stopped) return;

        Sawyer.d(TAG, "Starting disconnect process");

        // Only BAD_CREDENTIALS and MANUAL revoke a token: the one passed in, else the stored OAuth
        // token. Revocation is asynchronous and its outcome only logged, while clearAuth runs
        // either way.
        if(DisconnectType.BAD_CREDENTIALS.equals(disconnectType) ||
           DisconnectType.MANUAL.equals(disconnectType)) {

            String credential = token;

            if (credential == null) {
                Sawyer.d(TAG, "Checking auth manager for token");
                CoralTokenStorage tokenStorage = authManager.getTokenStorage();

                if (tokenStorage != null) {
                    credential = tokenStorage.getOAuthToken();
                }
            }

            if(credential != null) {
                Sawyer.d(TAG, "Invalidating oauth token");
                httpApi.auth().revokeToken(credential).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void voidArg) {
                        Sawyer.d(TAG, "Invalidating was a success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, "Could not revoke token: %s", throwable.getLocalizedMessage());
                    }
                });
            }
            authManager.clearAuth();
        }


        // Types that don't reconnect delete the saved password unless the user chose to save it.
        if(!disconnectType.usesReconnect() && !prefs.savePassword().get()) {
            Sawyer.d("RenriVikApplication", "Manual disconnect - clearing password");
            prefs.pw().delete();
        }

        // Types that don't reconnect also turn off auto sign-in, forget the pending chat and
        // cancel any running sync.
        if(!disconnectType.usesReconnect()) {
            app.disableAutoSignin();
            authenticated = false;
            app.clearPendingChatJid();
            api.cancelSyncIfRunning();
        }

        // Nulling conn makes readyToConnect true again and makes PingTask skip.
        if (conn != null) {
            asyncDisconnect(conn);
            conn = null;
        }
        
        // Posted before stopSelf so subscribers learn the reason even as the service stops.
        new DisconnectedEvent(errorMessage, disconnectType).post();
        stopSelf();
    }
    
    void disconnect(String errorMessage, final DisconnectType disconnectType) {
        // No explicit token, so disconnect falls back to the stored one for types that revoke.
        disconnect(errorMessage, disconnectType, null);
    }

    void asyncDisconnect(final RenriVikConnection connection) {
        // Runs on a worker thread and closes the connection passed in, not whatever conn holds
        // when the work runs.
        threadHelper.submitWork(new Runnable() {
            @Override
            public void run() {
                disconnectHCConnection(connection);
            }
        });
    }


    private void disconnectHCConnection(RenriVikConnection connection) {
        // Removes the listener held in the field when this runs, which may belong to a newer
        // connection than the one being closed.
        connection.disconnect();
        if (connectionListener != null) {
            connection.removeConnectionListener(connectionListener);
        }
    }

    /**
     * Delayed stop that a start command can veto once: schedule arms a 5-second stop and
     * cheatDeath, while armed, makes that run skip stopSelf. Example: loss at 0 s, start at 2 s,
     * the run at 5 s consumes the extra life and the service keeps running.
     */
    private class StopSelfTask implements Runnable {

        private boolean extraLife = false;
        private boolean scheduled = false;

        /**
         * Outside the grace period this does nothing, so no extra life is banked for a later stop.
         */
        public void cheatDeath() {
            if (scheduled) {
                extraLife = true;
            }
        }

        /**
         * Synchronized so concurrent lost-connection events schedule only one stop.
         */
        public synchronized void schedule() {
            if (!scheduled) {
                scheduled = true;
                timedExecutor.schedule(impendingDeath, 5, TimeUnit.SECONDS);
            }
        }

        @Override
        public void run() {
            // Cleared first so a later loss can schedule a new stop.
            scheduled = false;
            if (extraLife) {
                extraLife = false;
            } else {
                stopSelf();
            }
        }
    }

    /**
     * Countdown-then-retry loop on reconnectExecutor: each run either posts the seconds left and
     * reschedules itself a second later, or makes an attempt and sets the next countdown from the
     * backoff generator. It stays registered in reconnectTask until cleared by clearIfCurrent or
     * the established event.
     */
    private class ReconnectTask implements Runnable {
        /**
         * True from scheduling until the run starts; executeNowish uses it to tell whether a run
         * is queued.
         */
        private boolean executionPending;
        /**
         * True while tryReconnect is attempting, so an overlapping run backs off.
         */
        private boolean reconnecting;
        private boolean running;

        private int attempts = 0;
        public int remainingSeconds = 0;
        /**
         * Replaced in both constructors through the int constructor.
         */
        private BackoffDelayGenerator delayGenerator = new BackoffDelayGenerator(MIN_RECONNECT_DELAY_SECONDS, MAX_RECONNECT_DELAY_SECONDS);

        public ReconnectTask() {
            this(MIN_RECONNECT_DELAY_SECONDS);
        }

        /**
         * Clamps the starting backoff. Example: a force-disconnect delay of 300 starts at 180; 20
         * starts at 20.
         */
        public ReconnectTask(int delay) {
            if(delay > ConnectionService.MAX_RECONNECT_DELAY_SECONDS) {
                delay = ConnectionService.MAX_RECONNECT_DELAY_SECONDS;
            }

            delayGenerator = new BackoffDelayGenerator(delay, ConnectionService.MAX_RECONNECT_DELAY_SECONDS);
        }
        
        public void executeNowish() {
            // With a run queued, zeroing the countdown makes that run attempt within a second;
            // otherwise the attempt runs now on the caller's thread.
            if (executionPending) {
                remainingSeconds = 0;
            } else {
                tryReconnect();
            }
        }

        public void scheduleNextExecution() {
            scheduleNextExecution(1);
        }

        public void scheduleNextExecution(long seconds) {
            executionPending = true;
            // Removed first so at most one run of this task is queued.
            reconnectExecutor.remove(this);
            reconnectExecutor.schedule(this, seconds, TimeUnit.SECONDS);
        }

        public boolean isActive() {
            return (reconnecting || executionPending || running);
        }

        private void clearIfCurrent() {
            // Only clears the field if it still points at this task, so a newer task registered in
            // the meantime survives.
            synchronized (LOCK) {
                if (reconnectTask == this) {
                    reconnectTask = null;
                }
            }
        }

        @Override
        public void run() {

            running = true;
            executionPending = false;
            
            // Not ready, for example already connected, ends the task and unregisters it; while an
            // attempt is in progress it stays registered.
            if (!readyToConnect() || reconnecting) {
                running = false;
                if (!reconnecting) {
                    clearIfCurrent();
                }
                return;
            }

            // Posts the seconds left, decrements and reruns in one second. Example: 2 posts 2,
            // then 1, then the next run attempts.
            if (remainingSeconds > 0) {
                ConnectProgressEvent evt = new ConnectProgressEvent(remainingSeconds);
                evt.post();
                --remainingSeconds;
                scheduleNextExecution();
                running = false;
                return;
            }

            // Past the limit, progress -1 is posted and nothing is rescheduled, so the task stays
            // registered and further reconnect calls are skipped.
            if (attempts > MAX_RECONNECTION_ATTEMPTS) {
                new ConnectProgressEvent(-1).post();
                return;
            }

            this.tryReconnect();
            running = false;
        
        }
        
        private void tryReconnect() {

            Sawyer.d(TAG, "Trying to reconnect");

            reconnecting = true;
            try {
                // Attempts are counted only when an attempt actually starts.
                if (readyToConnect()) {
                    ++this.attempts;
                    doStartConnection(true);
                }
            } catch (CancellationException c) {
                //this means that the connection was cancelled by another connection
                reconnecting = false;
                clearIfCurrent();
                return;
            } catch (Exception e) {
                
                Sawyer.e(TAG, e, "Reconnect failed");
                
                // With no connection to retry after an error, the task ends and unregisters.
                if (conn == null) {
                    reconnecting = false;
                    clearIfCurrent();
                    return;
                }

                // A half-open connection is dropped so readyToConnect is true for the next try.
                if (conn.isConnected()) {
                    conn.disconnect();
                }
            }

            // Still unconnected within the limit: the next countdown comes from the backoff
            // generator, bounded by 10 and 180 seconds.
            if (readyToConnect() && attempts <= MAX_RECONNECTION_ATTEMPTS) {
                this.remainingSeconds = this.delayGenerator.getNextDelay();
                Sawyer.d(TAG, "Did not connect, trying again in %d sec", this.remainingSeconds);
                scheduleNextExecution();
            } else if (attempts > MAX_RECONNECTION_ATTEMPTS) {
                if(prefs.stayConnected().get()) { //try again in time proportional to max delay
                    this.remainingSeconds = this.delayGenerator.getNextDelay();
                }
                scheduleNextExecution();
            }

            reconnecting = false;
        }

    }
    
    /**
     * Runs every 90 seconds: sends a ping when connected and wanted, reconnects if the network is
     * gone or neither a reply nor any other packet arrives, and otherwise checks the session
     * token's freshness.
     */
    private class PingTask implements Runnable {

        private Lock lock = new ReentrantLock();
        
        @Override
        public void run() {

            try {
                // tryLock skips a ping while a previous one is still waiting; the finally's catch
                // covers the unlock when the lock was never taken.
                if (!this.lock.tryLock()) {
                    Sawyer.w(TAG, "Not pinging: couldn't obtain lock");
                    return;
                }

                if (stopped) {
                    Sawyer.w(TAG, "Not pinging: service stopped");
                    return;
                }

                if (!isConnected()) {
                    Sawyer.w(TAG, "Not pinging: not connected");
                    return;
                }

                // Losing the network triggers reconnect unless a logout is in progress.
                if (!app.isNetworkAvailable() && !waitingForManualDisconnect) { 
                    Sawyer.i(TAG, "Check ping - no network available and non-manual disconnect. Reconnecting...");
                    reconnect();
                    return;
                }

                // No ping while the app is invisible without stay-connected.
                if (!appState.isAppVisible() && !prefs.stayConnected().get()) {
                    return;
                }
                
                Sawyer.v(TAG, "Sending ping to check connection status");
                lastPingPacketSent = System.currentTimeMillis();
                PacketCollector pingCollector;
                Packet pingPacket;
                String packetId;
                // On BOSH the ping carries a unique id, "ping" plus the send time, and the
                // collector matches that id; otherwise it matches any ping response type.
                if (RenriVikConnection.ConnectionFlavor.BOSH.equals(conn.getActiveConnectionFlavor())) {
                    pingPacket = new FatPingPacket();
                    packetId = "ping" + lastPingPacketSent;
                    pingPacket.setPacketID(packetId);
                    pingCollector = conn.createPacketCollector(new PacketIDFilter(packetId));
                } else {
                    pingPacket = new PingPacket();
                    pingCollector = conn.createPacketCollector(new PacketTypeFilter(PingPacket.Response.class));
                }
                Packet pingResponse;
                try {
                    conn.sendPacket(pingPacket);
                    // Waits up to the connection's ping timeout; null means no reply in time.
                    pingResponse = pingCollector.nextResult(conn.getPingTimeout());
                } catch (RuntimeException e) {
                    Sawyer.w(TAG, "Could not send ping: %s", e.getMessage());
                    return;
                } finally {
                    // Always cancelled so collectors don't accumulate on the connection.
                    pingCollector.cancel();
                }

                // Failure needs both no reply and no packet since sending. Example: ping at 1000
                // ms, a message at 1500 ms, no reply: the link still counts as alive.
                if (pingResponse == null && lastPacketReceived < lastPingPacketSent) {

                    if (!waitingForManualDisconnect) {
                        Sawyer.i(TAG, "Ping failed on non-manual disconnect. Reconnecting...");
                        // The disconnect happens before reconnect so readyToConnect is true for
                        // the new attempt.
                        conn.disconnect();
                        reconnect();
                    }
                    else {
                        Sawyer.i(TAG, "Ping failed. Manual disconnect. Doing nothing.");
                    }
                }
                else {
                    // On a live link the current session's token is handed to the API for a
                    // freshness check.
                    RenriVikSession session = app.getCurrentSession();
                    if(session != null) {
                        AuthToken token = session.authToken;
                        api.verifyAuthTokenFreshness(token);
                    }
                }

            } finally {
                try {
                    this.lock.unlock();
                } catch (Throwable t) {
                    Sawyer.e(TAG, t, "Could not release ping lock");
                }
            }
        }
        
    }

    /**
     * Translates connection callbacks into bus events; while queueing, events are held and
     * replayEvents later posts them, or drops them if the listener was disabled.
     */
    protected class RenriVikConnectionListener implements ConnectionListener {

        boolean queueEvents = false;
        boolean disabled = false;
        /**
         * Synchronized so callbacks on connection threads can add while replayEvents iterates
         * under the list's lock.
         */
        private List<Event> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void connectionClosed() {
            // Becomes a lost-connection event without an exception, so only the generic
            // lost-connection cases apply.
            XMPPConnectionLostEvent event = new XMPPConnectionLostEvent();
            if(queueEvents) {
                events.add(event);
            }
            else {
                event.post();
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Sawyer.e(TAG, e, "Connection closed on error");
            // The exception is carried so the handler can recognise policy-violation,
            // resource-constraint and plan-change stream errors.
            XMPPConnectionLostEvent event = new XMPPConnectionLostEvent(e);
            if(queueEvents) {
                events.add(event);
            }
            else {
                event.post();
            }
        }

        public void reconnectingIn(int sec) {
            // Relays Smack's countdown as the same progress event ReconnectTask posts.
            ConnectProgressEvent event = new ConnectProgressEvent(sec);
            if(queueEvents) {
                events.add(event);
            }
            else {
                event.post();
            }
        }

        @Override
        public void reconnectionSuccessful() {
            // Refers to the conn field when the callback fires, not to the connection this
            // listener was attached to.
            XMPPConnectionEstablishedEvent event = new XMPPConnectionEstablishedEvent(conn);
            if(queueEvents) {
                events.add(event);
            }
            else {
                event.post();
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
            // Marked as a reconnection so handlers treat it like a retry failure.
            XMPPConnectionFailedEvent event = new XMPPConnectionFailedEvent(e, true);
            if(queueEvents) {
                events.add(event);
            }
            else {
                event.post();
            }
        }

        public void queueEvents() {
            queueEvents = true;
        }

        public void replayEvents() {
            // Queueing stops before replay, so callbacks arriving now post directly.
            queueEvents=false;
            synchronized(events) {
                if(!disabled) {
                    Sawyer.d(TAG, "in replay events, was enabled, not sending events");
                    for(Event evt : events) {
                        evt.post();
                    }
                }
                else {
                    Sawyer.d(TAG, "in replay events, was disabled, not sending events");
                }
                // Cleared whether or not the events were posted, so a replay never repeats them.
                events.clear();
            }
        }

        public void disable() {
            // Only affects replayEvents; live callbacks still post when not queueing.
            disabled=true;
        }

        public boolean isDisabled() {
            return disabled;
        }
    }
}
