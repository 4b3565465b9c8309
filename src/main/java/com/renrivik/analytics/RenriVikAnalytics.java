/*
 * Forwards the app's analytics events to per-session analytics managers. Once start registers this
 * object on the event bus, a session-created event builds an analytics context from the session's
 * group and user ids, gets a manager for that context, and replays events that arrived before any
 * context existed. Later events go straight through processAnalyticsEvent to the event factory. A
 * second, anonymous manager, keyed only by group, serves eyeball events. Every path that touches
 * the managers, the context or the queue runs under the object's monitor, and destroy drops all of
 * them.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AnalyticsConfig;
import com.atlassian.android.core.analytics.AnalyticsManager;
import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.beta.R;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.model.RenriVikSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RenriVikAnalytics {

    private final String LOGTAG = getClass().getName();

    private final String PRODUCT_NAME = "RenriVik";
    private final String SUBPRODUCT_NAME = "android";

    private final AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> analyticsProvider;
    /**
     * Null until a session event arrives for a customer who is not behind the firewall; trackEvent
     * and forceTrackEvent do nothing while it is null.
     */
    private AnalyticsManager<RenriVikAnalyticsContext> analyticsManager = null;
    /**
     * Null after construction and after destroy; it is set by the first session event with a user,
     * or lazily by trackEyeBallEvent.
     */
    private AnalyticsManager<RenriVikAnalyticsContext> anonymousManager = null;
    /**
     * Null until the first session event; whether it is null decides if handleAnalyticsEvent
     * queues an event or processes it.
     */
    private RenriVikAnalyticsContext analyticsContext;
    /**
     * Holds events received before any context existed, in arrival order; it is emptied after the
     * replay in updateAnalyticsManager and by destroy.
     */
    private List<RenriVikAnalyticsEvent> deferredEventQueue;
    private final RenriVikApplication app;
    private final AnalyticsConfig config;

    public RenriVikAnalytics(RenriVikApplication app,
                            AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> analyticsProvider) {
        this.app = app;
        this.analyticsProvider = analyticsProvider;
        deferredEventQueue = new ArrayList<RenriVikAnalyticsEvent>();
        // Built once from the API URL string resource and shared by the session manager and the
        // anonymous manager.
        config = new AnalyticsConfig.Builder().apiUrl(app.getString(R.string.analytics_api_url)).build();
    }

    /**
     * Event-bus subscriber method, found by its name once start registers this object; that name
     * asks the bus to deliver on a background thread.
     */
    public void onEventBackgroundThread(RenriVikAnalyticsEvent analyticsEvent) {
        handleAnalyticsEvent(analyticsEvent);
    }

    private synchronized void handleAnalyticsEvent(RenriVikAnalyticsEvent analyticsEvent) {
        // Events without a type, and every event from a behind-the-firewall customer, are dropped
        // here, so they are neither queued nor tracked.
        if (analyticsEvent.eventType != null && !app.isBehindTheFirewallCustomer()) {
            if (analyticsContext != null) {
                processAnalyticsEvent(analyticsEvent);

            } else {
                // No manager exists without a context, so the event waits for
                // updateAnalyticsManager to replay it.
                Sawyer.i(LOGTAG, "Deferring analytics event %s", analyticsEvent.eventType);
                deferredEventQueue.add(analyticsEvent);
            }

        }
    }

    /**
     * Dispatches on the event's runtime class. Each of the five specialised event classes goes to
     * its own factory method, which attaches extra properties; any other event is tracked by its
     * dotted type name only.
     */
    private synchronized void processAnalyticsEvent(RenriVikAnalyticsEvent analyticsEvent) {
        if (analyticsEvent instanceof RenriVikAnalyticsOpenChatEvent) {
            RenriVikAnalyticsOpenChatEvent openChatEvent = (RenriVikAnalyticsOpenChatEvent) analyticsEvent;
            trackEvent(analyticsProvider.getEventFactory().getOpenChatEventInstance(openChatEvent, analyticsContext));
        } else if (analyticsEvent instanceof RenriVikAnalyticsConnectionEvent) {
            RenriVikAnalyticsConnectionEvent connectionEvent = (RenriVikAnalyticsConnectionEvent) analyticsEvent;
            trackEvent(analyticsProvider.getEventFactory().getConnectionEventInstance(connectionEvent, analyticsContext));
        } else if (analyticsEvent instanceof RenriVikAnalyticsPerformanceEvent) {
            RenriVikAnalyticsPerformanceEvent performanceEvent = (RenriVikAnalyticsPerformanceEvent) analyticsEvent;
            trackEvent(analyticsProvider.getEventFactory().getPerformanceEventInstance(performanceEvent, analyticsContext));
        } else if (analyticsEvent instanceof RenriVikAnalyticsFileEvent) {
            RenriVikAnalyticsFileEvent fileEvent = (RenriVikAnalyticsFileEvent) analyticsEvent;
            trackEvent(analyticsProvider.getEventFactory().getFileEventInstance(fileEvent, analyticsContext));
        } else if (analyticsEvent instanceof RenriVikAnalyticsMessageEchoEvent) {
            RenriVikAnalyticsMessageEchoEvent echoEvent = (RenriVikAnalyticsMessageEchoEvent) analyticsEvent;
            trackEvent(analyticsProvider.getEventFactory().getMessageEchoEventInstance(echoEvent, analyticsContext));
        }

        else {
            // toString gives the dotted name, for example "renrivik.client.lobby.viewed" for
            // LOBBY_VIEWED.
            trackEvent(analyticsEvent.eventType.toString());
        }

    }

    /**
     * Synchronized. The anonymous manager is created lazily, and only when the current session
     * has a user with a positive group id. Otherwise the event is dropped. Example: group 42 gives
     * server "gid-42".
     */
    public synchronized void trackEyeBallEvent(String eyeballEvent) {
        if (anonymousManager == null) {
            RenriVikSession currSession = app.getCurrentSession();
            if (currSession != null && currSession.user != null && currSession.user.groupId > 0) {
                String server = String.format(Locale.US, "gid-%d", currSession.user.groupId);
                createAnonManager(server);
            }
        }

        if (anonymousManager != null) {
            anonymousManager.trackEyeballEvent(eyeballEvent);
        }
    }

    /**
     * Event-bus subscriber method for session-created events; by the bus naming convention it runs
     * on the posting thread.
     */
    public void onEvent(RenriVikSessionCreatedEvent sessionCreatedEvent) {
        updateAnalyticsManager(sessionCreatedEvent);
    }

    private synchronized void updateAnalyticsManager(RenriVikSessionCreatedEvent sessionCreateEvent) {

        Sawyer.d(LOGTAG, "updateAnalyticsManager: event = %s", sessionCreateEvent);

        final RenriVikSession session = sessionCreateEvent.getSession();
        // A session without a user leaves the context and both managers unchanged.
        if (session != null && session.user != null) {

            // Example: group 42 and user 7 give server "gid-42" and user "uid-7", while the
            // version string stays fixed at "3.20.001".
            final String server = String.format(Locale.US, "gid-%d", session.user.groupId);
            final String user = String.format(Locale.US, "uid-%d", session.user.userId);

            RenriVikAnalyticsContext context = new RenriVikAnalyticsContext(server, user, "3.20.001",
                    sessionCreateEvent.getConnectionId(), PRODUCT_NAME, SUBPRODUCT_NAME);

            // The manager is rebuilt only when the new context differs by equals from the current
            // one, so a repeated event for the same session keeps the existing manager.
            if (!context.equals(analyticsContext)) {

                // The previous context is unregistered before it is replaced; on the first session
                // it is still null.
                analyticsProvider.unregisterContext(analyticsContext);
                analyticsContext = context;
                // Cleared first, so a behind-the-firewall customer is left with no session manager
                // at all.
                analyticsManager = null;

                // No analytics manager is created for behind-the-firewall customers
                if (!app.isBehindTheFirewallCustomer()) {

                    analyticsManager = analyticsProvider.getAnalyticsManager(analyticsContext, config);

                    // Replays queued events in arrival order while holding the lock;
                    // processAnalyticsEvent re-enters the same monitor, which Java allows.
                    for (RenriVikAnalyticsEvent analyticsEvent : deferredEventQueue) {
                        processAnalyticsEvent(analyticsEvent);
                    }
                    deferredEventQueue.clear();
                }

                // The anonymous manager keeps the group of whichever session created it; a later
                // session with another group does not replace it until destroy.
                if (anonymousManager == null) {
                    createAnonManager(server);
                }
            }
        }
    }

    /**
     * Creates the analytics manager for an anonymous user on the given server.
     *
     * @param server - server string - gid-##
     */
    private void createAnonManager(String server) {
        // The anonymous context uses "-" as its user and has no connection id, so any event the
        // factory builds for it carries no sid property.
        RenriVikAnalyticsContext anonContext = new RenriVikAnalyticsContext(server, "-", "3.20.001",
                null, PRODUCT_NAME, SUBPRODUCT_NAME);

        anonymousManager = analyticsProvider.getAnalyticsManager(anonContext, config);
    }

    public synchronized void start() {
        // The check means repeated start calls register this object only once.
        if (!Event.eventBus.isRegistered(this)) {
            // Sticky registration also delivers previously posted sticky events
            Event.eventBus.registerSticky(this);
        }
    }

    /**
     * Returns to the state before any session: an event passed in afterwards is queued again until
     * a new session event arrives.
     */
    public synchronized void destroy() {
        analyticsProvider.clearAllManagers();
        Event.eventBus.unregister(this);
        deferredEventQueue.clear();
        analyticsContext = null;
        analyticsManager = null;
        anonymousManager = null;

    }

    /**
     * Not synchronized itself; it is called only from processAnalyticsEvent, which already holds
     * the monitor. With a null manager, as before a session or for behind-the-firewall customers,
     * the call does nothing.
     */
    private void trackEvent(final String event_name) {
        if (analyticsManager != null) {
            Sawyer.d(LOGTAG, "trackEvent() eventName = %s", event_name);
            analyticsManager.trackEvent(event_name);
        }
    }

    /**
     * Also skips a null event.
     */
    private void trackEvent(final AnalyticsEvent event) {
        if (analyticsManager != null && event != null) {
            Sawyer.d(LOGTAG, "trackEvent() event = %s properties = %s", event.name, event.properties);
            analyticsManager.trackEvent(event);
        }
    }

    /**
     * Unlike the private trackEvent overloads, these are public and take the lock themselves; they
     * do nothing until a session manager exists.
     */
    public synchronized void forceTrackEvent(final String event_name) {
        if (analyticsManager != null) {
            Sawyer.d(LOGTAG, "forceTrackEvent() eventName = %s", event_name);
            analyticsManager.forceTrackEvent(event_name);
        }
    }

    public synchronized void forceTrackEvent(final AnalyticsEvent event) {
        if (analyticsManager != null && event != null) {
            Sawyer.d(LOGTAG, "forceTrackEvent() event = %s properties = %s", event.name, event.properties);
            analyticsManager.forceTrackEvent(event);
        }
    }

}
