/*
 * Measures app launch, XMPP connection, per-chat join and presence-rate timings from clock
 * readings and posts them as analytics events. applicationLaunch sets appStartTime, and
 * firstActivityLaunch may rebase it; later milestones are measured from it while coldLaunch holds,
 * or from a chat's own join time otherwise. Bus events registered in the constructor drive the
 * connection state: connectedToXmpp starts a session, disconnected records when the link dropped,
 * and appFullyConnected reports either a first connect or a reconnect. Each chat's JidInfo
 * collects send-enabled and history-loaded flags, and a completion event is posted once per
 * JidInfo when both are set. Presence counts build up between calls and are flushed as
 * per-interval totals once more than thirty seconds pass since the last flush.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.TimeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks launch, connection, chat join and presence timings and posts them as performance analytics events.
 */
public class PerfAnalyticsMonitor {
	/**
	 * Used only to turn nanosecond durations into whole milliseconds for the debug logs.
	 */
	private static final long NANOS_IN_MILLIS = 1000000;
	/**
	 * Cut-off for firstActivityLaunch: if the first activity arrives later than this after
	 * applicationLaunch, the measured Application creation time is dropped.
	 */
	private static final long THIRTY_SECS_IN_NANO = TimeUnit.NANOSECONDS.convert(30, TimeUnit
			.SECONDS);

	/**
	 * One presence-counting interval in nanoseconds. checkFlush flushes only when strictly more
	 * than this has passed, and flushCounts divides the session age by it to number the intervals.
	 */
	private static final long PRESENCE_INTERVAL_TIME = TimeUnit.NANOSECONDS.convert(30, TimeUnit.SECONDS);
	/**
	 * The same interval in milliseconds, multiplied by an interval number to give the offset
	 * posted with each presence count (interval 2 gives 60000).
	 */
	private static final long PRESENCE_INTERVAL_TIME_IN_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
	private final static String TAG = PerfAnalyticsMonitor.class.getSimpleName();
	/**
	 * Starts true. The first chatListLoaded clears it, as does the first new chatJoined, or
	 * firstActivityLaunch when auto-login is off. While it is true, milestones are measured from
	 * appStartTime instead of from a chat's join time.
	 */
	private boolean coldLaunch = true;
	//Per-chat join state, keyed by bare JID
	private Map<String, JidInfo> roomJoinStartTime = Collections.synchronizedMap(new HashMap<String, JidInfo>());
	/**
	 * Time the App was starting at (launch)
	 */
	private long appStartTime;
	/**
	 * Time it took to create the Application (if launch)
	 */
	private long applicationCreationTime;

	//Connection Presence Counts
	/**
	 * The current count of room presences
	 */
	private AtomicInteger roomPresenceCount = new AtomicInteger(0);
	/**
	 * The current count of user presences
	 */
	private AtomicInteger userPresenceCount = new AtomicInteger(0);
	/**
	 * The intervals since the session start we last flushed (used for calculating the current interval)
	 */
	private AtomicLong presenceIntervalCount = new AtomicLong(1);
	/**
	 * Times of the last XMPP connection and of the last disconnect; a disconnect time of 0 means none is pending.
	 */
	private long timeConnectionEstablished = 0;
	/**
	 * Set by disconnected and reset to 0 by appFullyConnected and signedOut.
	 */
	private long timeOfDisconnection =0;
	/**
	 * Every timestamp here comes from getCurrentTimeNanos, so the stored times and computed
	 * durations are in nanoseconds unless named otherwise.
	 */
	protected TimeProvider clock = new TimeProvider();
	/**
	 * At what time the current Connection Metric session occurred.  Used to track changes
	 */
	private long sessionStartTime;
	/**
	 * Time of the last presence flush. connectedToXmpp resets it with the session, and checkFlush
	 * advances it.
	 */
	private long lastFlushTime;
	/**
	 * Name passed to firstActivityLaunch; once it is non-null, it is added to event extras as
	 * launchingActivity.
	 */
	private String activityName;
	private final RenriVikPrefs prefs;

	/**
	 * Registering with the shared event bus is how the onEvent methods below are reached.
	 */
	public PerfAnalyticsMonitor(RenriVikPrefs prefs) {
		this.prefs = prefs;
		Event.eventBus.register(this);
	}

	public void onEvent(XMPPConnectionLostEvent e) {
		disconnected();
	}
	public void onEvent(FullyConnectedEvent e) {
		appFullyConnected();
	}

	/**
	 * Manual disconnects are not reported. Any type whose usesReconnect is false also clears the
	 * pending disconnect, so the next full connection counts as a first connect measured from
	 * launch rather than as a reconnect.
	 */
	public void onEvent(DisconnectedEvent e) {
		if (!DisconnectedEvent.DisconnectType.MANUAL.equals(e.getType())) {
			new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.DISCONNECTED).post();
		}
		if (!e.getType().usesReconnect()) {
			signedOut();
		}
	}

	public void onEvent(XMPPConnectionEstablishedEvent e) {
		connectedToXmpp();
	}

	public long getTimeOfDisconnection() {
		return timeOfDisconnection;
	}

	public long getTimeOfConnection() {
		return timeConnectionEstablished;
	}

	public long getAppStartTime() {
		return appStartTime;
	}

	/**
	 * Reference start for launch metrics. It must run before applicationInjectionComplete and
	 * firstActivityLaunch, which both subtract it.
	 */
	public void applicationLaunch() {
		appStartTime = clock.getCurrentTimeNanos();
	}

	/**
	 * Stores the Application setup duration for firstActivityLaunch to reuse. For example, launch
	 * at 1.0 s and this call at 1.2 s give 200 ms.
	 */
	public void applicationInjectionComplete() {
		applicationCreationTime = clock.getCurrentTimeNanos() - appStartTime;
	}


	public void firstActivityLaunch(String activityName) {
		this.activityName = activityName;
		// Without auto-login the user must sign in first, so later milestones are not attributed
		// to launch.
		if (!prefs.autoLogin().get()) {
			Sawyer.d(TAG, "Autologin was false, not a cold start (since user needs to login)");
			coldLaunch = false;
		}

		long currentTime = clock.getCurrentTimeNanos();
		long timeSinceLaunch = currentTime - appStartTime;
		// Within thirty seconds, the launch time is rebased to now minus the creation time. With
		// 200 ms of creation and the activity at 5 s, appStartTime becomes 4.8 s, which leaves out
		// the gap between Application setup and the first activity.
		if (timeSinceLaunch <= THIRTY_SECS_IN_NANO) {
			appStartTime = currentTime - applicationCreationTime;
			Sawyer.d(TAG, "Took %d ms to create Application, setting new Launch time to %d", applicationCreationTime/ NANOS_IN_MILLIS, appStartTime);
		}
		else {
			Sawyer.d(TAG, "App was created more than 30 seconds ago, don't use launch time");
			//The app was created too long ago... Not useful data.  Just use current time
			appStartTime = currentTime;
		}
	}

	public void disconnected() {
		//get the time of the disconnect
		timeOfDisconnection = clock.getCurrentTimeNanos();
	}

	/**
	 * First posts the time from the XMPP connection to full readiness. It then chooses between
	 * reconnect and first connect by whether a disconnect time is pending.
	 */
	public void appFullyConnected() {

		long timeSinceLaunch = 0;
		long timeSinceDisconnection = 0;

		long timeSinceConnection = clock.getCurrentTimeNanos() - timeConnectionEstablished;
		new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_CONNECT_READY, timeSinceConnection, 0L).post();

		//Check current state of things
		if (timeOfDisconnection > 0) {
			// Reconnect case: the duration runs from the disconnect, and the launch-time value
			// posted stays 0.
			timeSinceDisconnection = clock.getCurrentTimeNanos() - timeOfDisconnection;
			//A disconnect happened before, so this is a reconnect
			new RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType.RECONNECTED,
					timeSinceLaunch, timeSinceDisconnection).post();
		}
		else {
			// First-connect case: the time is measured from appStartTime and posted both as a
			// CONNECTED event and as a PERF_READY_LOAD timing.
			timeSinceLaunch = clock.getCurrentTimeNanos() - appStartTime;
			new RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType.CONNECTED, timeSinceLaunch,
					timeSinceDisconnection).post();
			new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_READY_LOAD, timeSinceLaunch, 0L).post();
		}
		// Cleared on every full connection, so a later full connection with no new disconnect
		// counts as a first connect again.
		timeOfDisconnection = 0;
	}

	/**
	 * Posts at most once while coldLaunch holds, since it clears the flag. The list size goes in
	 * as the second value, and the extras carry no chat id.
	 */
	public void chatListLoaded(int size) {
		if (coldLaunch) {
			long timeSinceStart = clock.getCurrentTimeNanos() - appStartTime;
			Sawyer.d(TAG, "chatListLoaded Time since launch:  %d size: %d",
					timeSinceStart / NANOS_IN_MILLIS, size);
            coldLaunch = false;
            new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_USER_LAUNCH_CHAT_LIST,
                    timeSinceStart, size, populateExtras(null)).post();
		}
	}

	//First time you request to join room (if from launch it continues until we mark that complete or bail)
	public void chatJoined(String jid) {
		final long currentTime = clock.getCurrentTimeNanos();
		// The first join for a bare JID records whether this is the launch chat and clears
		// coldLaunch, so only that one new chat is timed from launch.
		if (roomJoinStartTime.get(JIDUtils.bare(jid)) == null) {
			roomJoinStartTime.put(JIDUtils.bare(jid), new JidInfo(coldLaunch, currentTime, false));
            coldLaunch = false;
        }
		else {
			// A repeat join restarts timing with sendEnabled and sentComplete back at false,
			// keeping only the history flag, so the send-enabled and complete events can be posted
			// again for the new join.
			final boolean historyLoaded = roomJoinStartTime.get(JIDUtils.bare(jid)).historyLoaded;
			roomJoinStartTime.put(JIDUtils.bare(jid), new JidInfo(coldLaunch, currentTime, historyLoaded));
		}
	}

	/**
	 * Acts only on the first send-enabled signal per JidInfo. It tags the id with r for rooms and
	 * p otherwise (room id 7 becomes r7), posts a timing measured from launch or from the join,
	 * and then checks for completion. Later calls only log.
	 */
	public void chatSendEnabled(String jid, int id) {
		final String bareJid = JIDUtils.bare(jid);
		final boolean room = JIDUtils.isRoomJid(bareJid);
		JidInfo jidInfo = roomJoinStartTime.get(bareJid);
		if (jidInfo != null && !jidInfo.sendEnabled) {
			if (room) {
				jidInfo.setId("r" + id);

			}
			else {
				jidInfo.setId("p" + id);
			}
			jidInfo.setSendEnabled(true);
			final long currentTime = clock.getCurrentTimeNanos();
			// The third value posted is 0 for a room and 1 otherwise.
			if (jidInfo.wasLaunch) {
				final long timeToSendEnable = currentTime - appStartTime;
				Sawyer.d(TAG, "chatSendEnabled Time since launch: %d",
						timeToSendEnable / NANOS_IN_MILLIS);
				new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_USER_LAUNCH_TO_CHAT_SENDABLE,
						timeToSendEnable, room ? 0L : 1L, populateExtras(jidInfo)).post();
			}
			else {
				final long timeToSendEnable = currentTime - roomJoinStartTime.get(bareJid).startTime;
				Sawyer.d(TAG, "chatSendEnabled: Time since room join: %d",
						timeToSendEnable / NANOS_IN_MILLIS);
				new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_USER_CHAT_SENDABLE,
						timeToSendEnable, room ? 0L : 1L,
						populateExtras(jidInfo)).post();
			}
			checkCompleteChat(bareJid);
		}
		else {
			Sawyer.d(TAG, "chatSendEnabled: Did not have a start time for %s or was already logged", bareJid);
		}

	}

	/**
	 * Sets the history flag once per entry and then tries completion, which posts only if sending
	 * is already enabled.
	 */
	public void historyLoaded(String jid) {
		String bareJid = JIDUtils.bare(jid);
		JidInfo jidInfo = roomJoinStartTime.get(bareJid);
		if (jidInfo != null) {
			if (!jidInfo.historyLoaded) {
				jidInfo.setHistoryLoaded(true);
				checkCompleteChat(bareJid);
			}
		}
		else {
			//We do this to compensate for chats that dont hit chatJoined ever (they're already joined)
			roomJoinStartTime.put(JIDUtils.bare(bareJid), new JidInfo(false, clock.getCurrentTimeNanos(), true));
		}
	}

	/**
	 * sentComplete is set right after posting, so the calls from chatSendEnabled and historyLoaded
	 * cannot post twice for the same JidInfo.
	 */
	private void checkCompleteChat(String jid) {
		String bareJid = JIDUtils.bare(jid);
		JidInfo jidInfo = roomJoinStartTime.get(bareJid);
		if (jidInfo != null && jidInfo.isComplete() &&
				!jidInfo.sentComplete) {
			chatFullyEnabled(bareJid, jidInfo);
			jidInfo.sentComplete = true;
		}
	}

	/**
	 * Makes the same launch-versus-join choice as chatSendEnabled but posts the COMPLETE event
	 * types. It is reached only through checkCompleteChat.
	 */
	private void chatFullyEnabled(String jid, JidInfo jidInfo) {
		boolean room = JIDUtils.isRoomJid(jid);
		long currentTime = clock.getCurrentTimeNanos();
		if (jidInfo.wasLaunch) {
			long timeToJoinFully = currentTime - appStartTime;
			Sawyer.d(TAG, "chatFullyEnabled Time since launch: %d",
					timeToJoinFully / NANOS_IN_MILLIS);
			new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_USER_LAUNCH_TO_CHAT_COMPLETE,
					timeToJoinFully, room ? 0L : 1L, populateExtras(jidInfo)).post();


		}
		else {
			long timeToJoinFully = currentTime - roomJoinStartTime.get(jid).startTime;
			Sawyer.d(TAG, "chatFullyEnabled: Time since room join: %d",
					timeToJoinFully / NANOS_IN_MILLIS);
			new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_USER_CHAT_COMPLETE,
					timeToJoinFully,  room ? 0L : 1L,
					populateExtras(jidInfo)).post();
		}

	}

	/**
	 * Builds a new map on each call. A null jidInfo, as passed by chatListLoaded, leaves out the
	 * chat key.
	 */
	private Map<String, Object> populateExtras(JidInfo jidInfo) {
		Map<String, Object> result = new HashMap<>();
		if (jidInfo != null) {
			result.put("chat", jidInfo.id);
		}
		if (activityName != null) {
			result.put("launchingActivity", activityName);
		}
		return result;
	}

	//Starts a new connection session and resets the presence counts
	public void connectedToXmpp() {
		// Resetting the counts and the session and flush times together numbers intervals from
		// this connection. presenceIntervalCount starts at 1, so the first flush reports interval
		// 1.
		roomPresenceCount.getAndSet(0);
		userPresenceCount.getAndSet(0);
		presenceIntervalCount.getAndSet(1);
		final long currentTime = clock.getCurrentTimeNanos();
		lastFlushTime = currentTime;
		sessionStartTime = currentTime;
		timeConnectionEstablished = currentTime;

	}

	/**
	 * checkFlush runs before the increment, so a presence that triggers a flush is counted in the
	 * following interval, not the flushed one.
	 */
	public void userPresenceRecieved() {
		checkFlush();
		userPresenceCount.incrementAndGet();
	}

	public void roomPresenceRecieved() {
		checkFlush();
		roomPresenceCount.incrementAndGet();
	}

	public void setColdStart(boolean coldStart) {
		this.coldLaunch = coldStart;
	}

	private void checkFlush() {
		long currentTime = clock.getCurrentTimeNanos();
		// With the session and last flush at 0, a presence at 31 s flushes (31 > 30). One at 60 s
		// does not, since only 29 s have passed since that flush.
		if (currentTime-lastFlushTime > PRESENCE_INTERVAL_TIME) {
			flushCounts(currentTime, lastFlushTime);
			lastFlushTime = currentTime;
		}
	}

	/**
	 * Counts are read and zeroed atomically. The posted offset uses the interval number stored at
	 * the previous flush: a flush at 31 s stores 1 and posts 1 × 30000 ms; a flush at 95 s stores
	 * 3 but still posts 30000, leaving 90000 for the next flush.
	 */
	private void flushCounts(long currentTime, long flushTime) {
		int currentRoomTotal = roomPresenceCount.getAndSet(0);
		int currentUserTotal = userPresenceCount.getAndSet(0);
		long currentInterval = (currentTime-sessionStartTime) / PRESENCE_INTERVAL_TIME;
		long lastInterval = presenceIntervalCount.getAndSet(currentInterval);

		// The logged figure is in seconds, 30 per interval.
		Sawyer.d(TAG, "Had global presences %d and room presences %d time since connect (using intervals) %d", currentUserTotal, currentRoomTotal, 30*lastInterval);
		//The counts are reported against the time of the last flushed interval
		if (currentUserTotal > 0) {
			// Empty intervals post nothing. The count is passed as the first value and the
			// millisecond offset as the second.
			new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_GLOBAL_PRESENCE_PER_INTERVAL, currentUserTotal,
					PRESENCE_INTERVAL_TIME_IN_MS * lastInterval, false, null).post();
		}

		if (currentRoomTotal > 0) {
			new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_ROOM_PRESENCE_PER_INTERVAL, currentRoomTotal,
					PRESENCE_INTERVAL_TIME_IN_MS * lastInterval, false, null).post();
		}
	}

	public void signedOut() {
		timeOfDisconnection = 0;
	}

	/**
	 * Per-chat progress record. wasLaunch and startTime are fixed at creation, while the id and
	 * the three flags fill in as milestones arrive.
	 */
	private static class JidInfo{
		private String id;
        private final boolean wasLaunch;
        private final long startTime;
		private boolean sendEnabled;
		private boolean historyLoaded;
		private boolean sentComplete;

		public JidInfo(boolean coldLaunch, long startTime, boolean historyLoaded) {
            this.wasLaunch = coldLaunch;
            this.startTime = startTime;
            this.historyLoaded = historyLoaded;
        }

		public void setHistoryLoaded(boolean historyLoaded) {
			this.historyLoaded = historyLoaded;
		}

		public void setSendEnabled(boolean sendEnabled) {
			this.sendEnabled = sendEnabled;
		}

		/**
		 * Both flags are needed. Whether the event was already posted is tracked separately by
		 * sentComplete.
		 */
		public boolean isComplete() {
			return historyLoaded && sendEnabled;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

}
