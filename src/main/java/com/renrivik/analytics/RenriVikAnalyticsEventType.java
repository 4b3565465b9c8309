/*
 * Lists the analytics event types, each mapped through toString to a dotted name.
 * RenriVikAnalytics and its event factory use that name as the event name, except for performance
 * and message-echo events, which put it in the key property of a shared metric event.
 */
package com.renrivik.analytics;

/* Analytics event types */

public enum RenriVikAnalyticsEventType {

    // Tab Events
    TABS_CHAT_VIEWED ("renrivik.client.tabs.chat.viewed"),
    /**
     * The properties a type gets depend on the event class that carries it, because
     * RenriVikAnalytics dispatches on the class and not on the type.
     */
    TABS_INFO_VIEWED ("renrivik.client.tabs.info.viewed"),
    TABS_FILES_VIEWED ("renrivik.client.tabs.files.viewed"),
    TABS_LINKS_VIEWED ("renrivik.client.tabs.links.viewed"),
    // Video Events
    TABS_VIDEO_VIEWED ("renrivik.client.tabs.video.viewed"),
    TAB_VIDEO_START_VIDEO_CLICKED ("renrivik.client.video.startvideo"),
    TAB_VIDEO_START_AUDIO_CLICKED ("renrivik.client.video.startaudio"),

    // Lobby Events
    LOBBY_VIEWED ("renrivik.client.lobby.viewed"),
    LOBBY_OPEN_OTO ("renrivik.client.lobby.open.oto"), // unread count
    LOBBY_OPEN_ROOM ("renrivik.client.lobby.open.room"), // unread count
    LOBBY_FILTER_SEARCH ("renrivik.client.lobby.filter.search"),
    LOBBY_SETTINGS_CLICKED ("renrivik.client.lobby.settings.clicked"),

    // Lobby contextual menu items
    LOBBY_CREATE_ROOM_CLICKED ("renrivik.client.lobby.create.room.dialog.open"),
    LOBBY_FAB_CLICKED ("renrivik.client.lobby.actions"),
    ROOM_CREATED ("renrivik.client.lobby.create.room.dialog.submitted"),
    ROOM_CREATE_FAILED ("renrivik.client.lobby.create.room.dialog.submitted.with.errors"),
    ROOM_CREATE_FORM_MODIFIED ("renrivik.client.lobby.create.room.dialog.form.updated"),

    // launch
    APP_LAUNCHED ("renrivik.client.launch"),
    /**
     * Carried by a connection event, this type gets both time_since_launch and
     * time_since_disconnection.
     */
    ROOMS_LIST_LOADED ("renrivik.client.rooms_list_loaded"),

    // connection
    CONNECTED ("renrivik.client.connected"),
    /**
     * Under the connection builder, DISCONNECTED gets no duration property, CONNECTED gets only
     * time_since_launch and RECONNECTED gets only time_since_disconnection.
     */
    DISCONNECTED ("renrivik.client.disconnected"),
    RECONNECTED ("renrivik.client.reconnected"),

    AVATAR_UPDATED ("renrivik.client.user.avatar.changed"),

    //file upload
    FILE_UPLOADED_ROOM("renrivik.client.file.uploaded.room"),
    /**
     * File types get method and fileType properties when carried by a file event.
     */
    FILE_UPLOADED_OTO("renrivik.client.file.uploaded.oto"),
    FILE_UPLOAD_FAILED("renrivik.client.file.upload.failed"),

    //performance
    PERF_HISTORY_LOAD("renrivik.client.app.perf.room.history.load.server"),
    PERF_ROOM_FILES_LOAD("renrivik.client.app.perf.room.files.load.server"),

    PERF_READY_LOAD("renrivik.client.app.perf.load.ready"),
    PERF_CONNECT_READY("renrivik.client.app.perf.connect.ready"),
    PERF_AUTH_LOAD("renrivik.client.app.perf.auth.server"),

    /**
     * Whether probes is converted from nanoseconds for these timings depends on the carrying
     * event's isProbeTime flag, not on the type.
     */
    PERF_USER_LAUNCH_CHAT_LIST("renrivik.client.app.perf.user.launch-to-active-chat-list"),
    PERF_USER_LAUNCH_TO_CHAT_SENDABLE("renrivik.client.app.perf.user.launch-to-chat"),
    PERF_USER_LAUNCH_TO_CHAT_COMPLETE("renrivik.client.app.perf.user.launch-to-chat-complete"),
    PERF_USER_CHAT_SENDABLE("renrivik.client.app.perf.user.chat-sendable"),
    PERF_USER_CHAT_COMPLETE("renrivik.client.app.perf.user.chat-is-complete"),

    /**
     * These take the same performance path; when isProbeTime is false, the probes value is sent
     * unchanged.
     */
    PERF_GLOBAL_PRESENCE_PER_INTERVAL("renrivik.client.app.perf.global-presences-per-interval"),
    PERF_ROOM_PRESENCE_PER_INTERVAL("renrivik.client.app.perf.room-presences-per-interval"),

    PERF_IQ_LOAD("renrivik.client.app.perf.iq.initial.server"),
    PERF_INITIAL_ROSTER_LOAD("renrivik.client.app.perf.roster.initial.server"),
    PERF_INITIAL_ROOMS_LOAD("renrivik.client.app.perf.rooms.initial.server"),
    PERF_INITIAL_EMOTICONS_LOAD("renrivik.client.app.perf.emoticons.initial.server"),
    PERF_INITIAL_PRESENCE_LOAD("renrivik.client.app.perf.presence.initial.server"),

    /**
     * Used by message-echo events, which add the chat id and send probes without conversion.
     */
    PERF_MESSAGE_ECHO ("renrivik.client.app.perf.user.message-echo"),

    /**
     * Notification and quick-reply types have no builder of their own, so when carried by a plain
     * RenriVikAnalyticsEvent they are tracked by name alone.
     */
    NOTIFICATION_RECEIVED("renrivik.client.notification.received"),
    NOTIFICATION_DISMISSED("renrivik.client.notification.dismissed"),
    NOTIFICATION_SELECTED("renrivik.client.notification.actioned"),
    QUICK_REPLY("renrivik.client.notification.quickreply"),
    // Quick reply sub-events
    QUICK_REPLY_OPEN_APP_BUTTON_TAPPED("renrivik.client.quickreply.openapp"),
    QUICK_REPLY_EMOTICON_BUTTON_TAPPED("renrivik.client.quickreply.emoticonbutton"),
    QUICK_REPLY_MESSAGE_SENT("renrivik.client.quickreply.send"),
    CHAT_SEND_REPLY_FAILED("renrivik.client.notification.failedsent_v2"),

    // Wearable analytics events
    CHAT_REPLY_SENT_FROM_WEARABLE("renrivik.client.notification.reply_v2"),
    NOTIFICATION_VIEWED_ON_THE_WATCH("renrivik.client.notification.viewed"),

    // Code Views events
    MESSAGE_CODE_MORE_TAP("renrivik.client.chat.message.code.more-tap"),
    MESSAGE_CODE_VIEW_TAP("renrivik.client.chat.message.code.codeview-tap"),
    CODE_VIEW_CREATE("renrivik.client.chat.codeview.create"),
    CODE_VIEW_SHARE_TAP("renrivik.client.chat.codeview.share-tap");

    /**
     * Holds the dotted name that toString returns; name() still returns the constant name, for
     * example "PERF_MESSAGE_ECHO".
     */
    private String event_string;

    /**
     * Runs once for each constant when the enum class is initialised.
     */
    RenriVikAnalyticsEventType(String event_string) {
        this.event_string = event_string;
    }

    /**
     * Returns the dotted event name instead of the constant name. Example: LOBBY_OPEN_OTO gives
     * "renrivik.client.lobby.open.oto".
     */
    public String toString() {
        return event_string;
    }
}
