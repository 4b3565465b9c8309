/*
 * Turns the app's analytics events into AnalyticsEvent objects for a given context. Every builder
 * starts from getDefaultProperties, which sets client to android and adds sid when the context has
 * a connection id. It then adds type-specific properties and passes the map to the three-argument
 * getEventInstance, which stamps the current time. Performance and message-echo events share one
 * metric event name and carry their type in the key property; the other events use the type's
 * dotted name.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AnalyticsEventFactory;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RenriVikAnalyticsEventFactory implements AnalyticsEventFactory<RenriVikAnalyticsContext>{

    /**
     * Keys placed in event property maps; ANDROID_CLIENT_PROPERTY is the value stored under the
     * client key, not a key itself.
     */
    public static final String SESSION_ID_PROPERTY = "sid";
    public static final String UNREADCOUNT_PROPERTY = "unreadCount";
    public static final String CLIENT_PROPERTY = "client";
    public static final String ANDROID_CLIENT_PROPERTY = "android";

    public static final String TIME_SINCE_LAUNCH = "time_since_launch";
    public static final String TIME_SINCE_DISCONNECTION = "time_since_disconnection";

    /**
     * Event name shared by performance and message-echo events, which are told apart through the
     * PERFORMANCE_KEY property.
     */
    private static final String PERFORMANCE_METRIC_EVENT_NAME = "browser.metrics.app";

    public static final String PERFORMANCE_KEY = "key";
    public static final String PERFORMANCE_SIZE = "size";
    public static final String PERFORMANCE_PROBES = "probes";
    public static final String PERFORMANCE_IS_ADMIN = "isAdmin";
    public static final String PERFORMANCE_ENVIRONMENT = "environment";

    public static final String CHAT_ID = "chat";

    public static final String FILE_TYPE = "fileType";
    public static final String FILE_UPLOAD_METHOD = "method";

    @Override
    public AnalyticsEvent getEventInstance(String eventName, RenriVikAnalyticsContext context) {
        // Supplies only the default properties: client, plus sid when the context has a connection
        // id.
        return getEventInstance(eventName, context, getDefaultProperties(context));
    }

    public  AnalyticsEvent getEventInstance(String eventName, RenriVikAnalyticsContext context, Map<String, Object> properties) {

        // serverTime comes from the device clock when the event is built, so an event queued
        // before a session and replayed later gets the replay time.
        AnalyticsEvent event = new AnalyticsEvent.Builder(context)
                .name(eventName)
                .properties(properties)
                .serverTime(System.currentTimeMillis())
                .build();

        return event;
    }

    public  AnalyticsEvent getOpenChatEventInstance(RenriVikAnalyticsOpenChatEvent openChatEvent, RenriVikAnalyticsContext context) {

        Map<String, Object> properties = getDefaultProperties(context);

        // Only the two lobby-open types carry unreadCount; any other type routed here gets the
        // default properties only.
        if (openChatEvent.eventType == RenriVikAnalyticsEventType.LOBBY_OPEN_OTO || openChatEvent.eventType ==RenriVikAnalyticsEventType.LOBBY_OPEN_ROOM) {
            properties.put(UNREADCOUNT_PROPERTY, openChatEvent.unreadCount);
        }

        return getEventInstance(openChatEvent.eventType.toString(), context, properties);
    }

    public  AnalyticsEvent getConnectionEventInstance(RenriVikAnalyticsConnectionEvent connectionEvent, RenriVikAnalyticsContext context) {
        Map<String, Object> properties = getDefaultProperties(context);

        // Durations arrive in nanoseconds and are sent as int milliseconds, so 2,500,000,000 ns
        // becomes 2500. ROOMS_LIST_LOADED gets both durations, RECONNECTED only the disconnection
        // time, CONNECTED only the launch time, and other types neither. The int cast holds
        // exactly only up to Integer.MAX_VALUE ms, about 24.8 days.
        if (connectionEvent.eventType == RenriVikAnalyticsEventType.ROOMS_LIST_LOADED) {
            properties.put(TIME_SINCE_LAUNCH, (int)TimeUnit.NANOSECONDS.toMillis(connectionEvent.timeSinceLaunch));
            properties.put(TIME_SINCE_DISCONNECTION, (int)TimeUnit.NANOSECONDS.toMillis(connectionEvent.timeSinceDisconnection));
        } else if (connectionEvent.eventType == RenriVikAnalyticsEventType.RECONNECTED) {
            properties.put(TIME_SINCE_DISCONNECTION, (int)TimeUnit.NANOSECONDS.toMillis(connectionEvent.timeSinceDisconnection));
        } else if (connectionEvent.eventType == RenriVikAnalyticsEventType.CONNECTED) {
            properties.put(TIME_SINCE_LAUNCH, (int)TimeUnit.NANOSECONDS.toMillis(connectionEvent.timeSinceLaunch));
        }

        return getEventInstance(connectionEvent.eventType.toString(), context, properties);
    }

    public  AnalyticsEvent getPerformanceEventInstance(RenriVikAnalyticsPerformanceEvent performanceEvent, RenriVikAnalyticsContext context) {
        Map<String, Object> properties = getDefaultProperties(context);

        properties.put(PERFORMANCE_KEY, performanceEvent.eventType.toString());
        properties.put(PERFORMANCE_SIZE, performanceEvent.size);

        // probes is treated as nanoseconds and converted to milliseconds only when isProbeTime is
        // set; otherwise it is sent unchanged. Unlike the connection durations, the converted
        // value stays a long.
        if (performanceEvent.isProbeTime) {
            properties.put(PERFORMANCE_PROBES, TimeUnit.NANOSECONDS.toMillis(performanceEvent.probes));
        } else {
            properties.put(PERFORMANCE_PROBES, performanceEvent.probes);
        }

        // isAdmin and environment get the same fixed values on every performance event, whatever
        // the user.
        properties.put(PERFORMANCE_IS_ADMIN, true);
        properties.put(PERFORMANCE_ENVIRONMENT, "production");

        // Extras are added last, so an extra under a key such as "size" or "key" replaces the
        // value set above.
        if (performanceEvent.extras != null && performanceEvent.extras.size() > 0) {
            properties.putAll(performanceEvent.extras);
        }

        return getEventInstance(PERFORMANCE_METRIC_EVENT_NAME, context, properties);
    }

    public  AnalyticsEvent getFileEventInstance(RenriVikAnalyticsFileEvent fileEvent, RenriVikAnalyticsContext actx) {
        Map<String, Object> props = getDefaultProperties(actx);
        // method and fileType are copied straight from the event; HashMap accepts nulls, so null
        // values are stored as they are.
        props.put(FILE_UPLOAD_METHOD, fileEvent.method);
        props.put(FILE_TYPE, fileEvent.extension);

        return getEventInstance(fileEvent.eventType.toString(), actx, props);
    }

    public AnalyticsEvent getMessageEchoEventInstance(RenriVikAnalyticsMessageEchoEvent messageEchoEvent, RenriVikAnalyticsContext context) {
        Map<String, Object> props = getDefaultProperties(context);

        // Reuses the performance key names: probes is sent without conversion and the chat id is
        // added, but there is no size, isAdmin or environment.
        props.put(RenriVikAnalyticsEventFactory.PERFORMANCE_KEY, messageEchoEvent.eventType.toString());
        props.put(RenriVikAnalyticsEventFactory.PERFORMANCE_PROBES, messageEchoEvent.probes);
        props.put(RenriVikAnalyticsEventFactory.CHAT_ID, messageEchoEvent.chatId);

        return getEventInstance(PERFORMANCE_METRIC_EVENT_NAME, context, props);
    }

    private Map<String, Object> getDefaultProperties(RenriVikAnalyticsContext context) {

        // A new map on each call, so every builder can add entries without affecting any other
        // event.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(CLIENT_PROPERTY, ANDROID_CLIENT_PROPERTY);
        // Anonymous contexts built by RenriVikAnalytics have a null connection id, so their events
        // have no sid.
        if (context.connectionId != null) {
            properties.put(SESSION_ID_PROPERTY, context.connectionId);
        }

        return properties;
    }
}
