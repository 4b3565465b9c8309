package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.job.HashEmailRunnableFactory;
import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.atlassian.android.core.analytics.storage.AnalyticsEventQueue;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * This class manages the sending of analytics events to the backend.
 *
 * @param <T> A concrete implementation of {@link AnalyticsContext}.
 */
public class AnalyticsManager<T extends AnalyticsContext> implements IAnalyticsManager, HashEmailRunnableFactory.HashJobListener {

    private final String LOGTAG = this.getClass().getName();
    private final T context;
    private final AnalyticsEventFactory<T> eventFactory;
    private final AnalyticsEventQueue eventQueue;
    private final IAnalyticsDispatcher analyticsDispatcher;
    private final AnalyticsConfig config;
    private Timer timer;
    private ExecutorService executorService;
    /**
     * Time in epoch milliseconds of the last eyeball event queued. The starting 0 lets the first
     * eyeball event through.
     */
    private long lastEyeballEventSent = 0;
    private HttpClient client;
    private HashEmailRunnableFactory hashFactory;

    /**
     * Primary constructor.
     *
     * @param eventFactory       An {@link AnalyticsEventFactory} instance.
     * @param context            The analytics context.  See {@link AnalyticsContext} for details.
     * @param analyticsDispatcher An optional {@link com.atlassian.android.core.analytics.IAnalyticsDispatcher}. If not included a default will be created.
     * @param executorService    An optional executor. If not included a single thread executor will be created.
     * @param config             A configuration for setting specific values for the analytics manager.
     */
    public AnalyticsManager(AnalyticsEventFactory<T> eventFactory,
                            T context,
                            IAnalyticsDispatcher analyticsDispatcher,
                            ExecutorService executorService,
                            AnalyticsConfig config) {

        if (eventFactory == null || context == null) {
            throw new IllegalArgumentException("Factory or context cannot be null!");
        }
        this.eventFactory = eventFactory;
        this.context = context;
        this.eventQueue = new AnalyticsEventQueue();
        this.config = config;
        this.client = new HttpClient();
        // The default dispatcher shares this manager's HttpClient with the email hash jobs.
        this.analyticsDispatcher = analyticsDispatcher == null ? new AnalyticsDispatcher(config, client) : analyticsDispatcher;
        // A supplied executor is also shut down by stop(), so it should not be shared with work
        // that must outlive this manager.
        this.executorService = executorService == null ? Executors.newSingleThreadExecutor() : executorService;
        // The timer must exist before anything is queued, because dispatchEvents does nothing
        // while the timer is null.
        startDispatchTimer(false);
        hashFactory = new HashEmailRunnableFactory(this);
    }

    public AnalyticsManager(AnalyticsEventFactory<T> eventFactory,
                            T context) {
       this(eventFactory, context, null, null, new AnalyticsConfig.Builder().build());
    }


    /**
     * Gets the analytics context.
     *
     * @return The analytics context.
     */
    public T getContext() {
        return context;
    }

    /**
     * Send an analytics event by name. See also
     * {@link #trackEvent(com.atlassian.android.core.analytics.model.AnalyticsEvent)}.
     *
     * @param eventName The name of the event.
     */
    @Override
    public void trackEvent(final String eventName) {
        trackEvent(eventFactory.getEventInstance(eventName, context));
    }

    public void trackEyeballEvent(String email) {
        trackEyeballEvent(email, email);
    }

    public void trackEyeballEvent(String userId, String email) {
        // Hashing runs on the executor. The eyeball event is only created in onHashComplete, which
        // checks the delay again because several hashes may be pending at once.
        if (shouldSendEyeball() && StringUtils.isNotBlank(email) && StringUtils.isNotBlank(userId)) {
            executorService.submit(hashFactory.getHashEmailRunnable(userId, email, config.getHashStore()
                    ,client));
        }
    }

    private boolean shouldSendEyeball() {
        // True once more than the eyeball delay has passed since the last send. For example, with
        // the last send at 1000 and a delay of 500, sends are allowed from 1501.
        return lastEyeballEventSent + config.getEyeballEventDelay() < System.currentTimeMillis();
    }

    private void createEyeballEvent(String email) {
        trackEvent(AnalyticsEvent.getEyeballEvent(email, context));
    }

    /**
     * Track an event by name and immediately dispatch all queued events. See also
     * {@link #forceTrackEvent(com.atlassian.android.core.analytics.model.AnalyticsEvent)}.
     *
     * @param eventName The name of the event.
     */
    @Override
    public void forceTrackEvent(final String eventName) {
        forceTrackEvent(eventFactory.getEventInstance(eventName, context));
    }

    /**
     * Track an analytics event.
     *
     * @param event An {@link AnalyticsEvent} instance.
     */
    public void trackEvent(final AnalyticsEvent event) {

        // An unforced track sends only when a full batch is waiting. A smaller remainder waits for
        // the timer.
        eventQueue.addEvent(event);

        if (shouldDispatchEvents()) {
            dispatchEvents(false);
        }
    }

    /**
     * Queue the event and force dispatching of all events currently in the queue.  This should be done sparingly.
     *
     * @param event An {@link AnalyticsEvent} instance.
     */
    public void forceTrackEvent(AnalyticsEvent event) {
        eventQueue.addEvent(event);
        dispatchEvents(true);
    }

    /**
     * Dispatch any queued events.
     */
    public void flushEvents() {
        dispatchEvents(true);
    }

    private boolean shouldDispatchEvents() {
        return eventQueue.storedEventCount() >= config.getDispatchBatchSize();
    }

    private void dispatchEvents(boolean force) {

        // The timer is null after stop() or after a dispatch found the executor shut down. Queued
        // events then stay in the queue and are not sent.
        if (timer == null) {
            Sawyer.d(LOGTAG, "Timer wasn't set - analytics not configured yet!");
            return;
        }

        List<AnalyticsEvent> events;
        if (force) {
            // A forced dispatch drains the whole queue into one request. Otherwise at most one
            // batch leaves per call: with 25 queued and a batch size of 10, 10 are sent and 15
            // remain.
            events = eventQueue.dequeueNextEvents(eventQueue.storedEventCount());
        } else {
            events = eventQueue.dequeueNextEvents(config.getDispatchBatchSize());
        }

        if (!events.isEmpty()) {
            dispatchEvents(events);
        }
    }

    private void dispatchEvents(List<AnalyticsEvent> analyticsEvents) {
        Sawyer.d(LOGTAG, "dispatchEvents");
        AnalyticsDispatchEventsRequest request = new AnalyticsDispatchEventsRequest(analyticsEvents);
        // Events already dequeued are not sent on this path. Stopping the timer makes later
        // dispatch calls return early.
        if (executorService.isShutdown()) {
            Sawyer.e(LOGTAG, "Failed to dispatch analytics because the Executor was shutdown!");
            stopDispatchTimer(); //Tell the timer to stop
        } else {
            try {
                executorService.submit(new CallDispatcher(request));
                // Restarting the timer after each submit pushes the next periodic dispatch a full
                // initial delay away. The timer therefore fires only when no batch has gone out
                // recently.
                startDispatchTimer(true); //Reset the timer after a successful submit
            } catch (RejectedExecutionException e) {
                Sawyer.e(LOGTAG, e, "Failed to dispatch analytics due to being rejected!");
            }
        }
    }

    /**
     * The timer is cancelled first so no tick can submit to the executor as it shuts down.
     * shutdownNow also interrupts a dispatch already running.
     */
    public void stop() {
        Sawyer.d(LOGTAG, "stop");
        stopDispatchTimer();
        executorService.shutdownNow();
        config.getHashStore().clear();
    }

    /**
     * This is synchronized because it runs on caller threads and on the timer thread, through the
     * timer task's dispatch. A reset may cancel the very timer whose task is running; that task
     * still finishes.
     */
    synchronized private void startDispatchTimer(boolean isReset) {
        if (isReset) {
            stopDispatchTimer();
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dispatchEvents(false);
                }
            }, config.getDelayInterval(), config.getDispatchInterval());
        }
    }

    synchronized private void stopDispatchTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onHashComplete(String hash) {
        // The delay is checked again here, so of several hashes finishing close together only the
        // first queues an event.
        if (shouldSendEyeball()) {
            createEyeballEvent(hash);
            lastEyeballEventSent = System.currentTimeMillis();
        }
    }

    /**
     * A batch that gets no result goes back to the head of the queue for the next dispatch.
     */
    private class CallDispatcher implements Callable<AnalyticsDispatchEventsResult> {

        AnalyticsDispatchEventsRequest request;

        public CallDispatcher(AnalyticsDispatchEventsRequest request) {
            this.request = request;
        }

        @Override
        public AnalyticsDispatchEventsResult call() throws Exception {
            AnalyticsDispatchEventsResult result = analyticsDispatcher.dispatchEvent(request);
            if (result == null) {
                eventQueue.requeueEvents(request.events);
            }
            return result;
        }
    }
}
