/*
 * Queues mark-as-read and remove operations in a ReadStateOperationBuffer and sends them to the
 * read-state service one request at a time. Adding an operation or finishing a sync calls
 * tryToSendEvent, which stages the buffer and sends only when every gate in shouldSendReadState
 * passes. On success the buffer is completed into the listener's map, returned read state may be
 * applied, and a batching timer sized by the x-backoff header starts. On failure the buffer is
 * rolled back and the error type decides between a retry timer, stopping, or ignoring the session.
 * The three Subscription fields serve as busy flags, so each is nulled before sending is tried
 * again.
 */
package com.renrivik.services.readstate;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.http.util.RetrofitErrorUtility;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.model.unreadtracking.ReadStateOperationBuffer;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateManager {
  private static final String TAG = UpdateManager.class.getSimpleName();
  private static final String X_BACKOFF_HEADER_KEY = "x-backoff";
  private static final int NUM_MS_IN_A_SEC = 1000;
  /**
   * Cap handed to BackoffDelayGenerator; a retry delay reaching the generator's max interval ends
   * retrying.
   */
  private static final int MAX_RETRY_TIME_MS = 300 * NUM_MS_IN_A_SEC;
  /**
   * Used as the first batching window and retry base, and again whenever a response lacks the
   * x-backoff header.
   */
  private static final long BACKOFF_DEFAULT_MS = 6 * NUM_MS_IN_A_SEC;
  /**
   * Marks that no retry delay was computed; it stays -1 for unrecoverable errors.
   */
  private static final int INVALID = -1;

  private Listener listener;

  /**
   * Once true, nothing is sent until reset() or setIgnoreForThisSession(false); handleRetryState
   * sets it for unrecoverable errors.
   */
  private boolean ignoreForThisSession;
  /**
   * Sending stays blocked until this is set by onReadStateSynchronized or setInSync.
   */
  private boolean inSyncWithServer;
  /**
   * Both the batching window length and the retry base; replaced from each successful response's
   * header.
   */
  private long backoffValueMs = BACKOFF_DEFAULT_MS;
  private final HttpApi api;

  ReadStateOperationBuffer readStateBuffer;
  /**
   * When true the next request calls updateAndGetReadState so the server returns read state; it is
   * cleared only after a successful response.
   */
  private boolean nextRequestShouldIncludeReadStateData;

  /**
   * Non-null means, in order: request in flight, retry timer pending, batching window open.
   */
  Subscription updateSubscription;
  Subscription retrySubscription;
  Subscription batchSubscription;
  BackoffDelayGenerator retryDelayGenerator;

  RetrofitErrorUtility errorUtility = new RetrofitErrorUtility();

  @Inject
  public UpdateManager(HttpApi api) {
    this.api = api;
    init();
  }

  void init() {
    readStateBuffer = new ReadStateOperationBuffer();
    generateRetryDelayGenerator();
  }

  public Listener getListener() { return this.listener; }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Package-visible so they can be replaced; the request runs on io while results and timers land
   * on the main thread.
   */
  Scheduler ioScheduler = Schedulers.io();
  Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();
  Scheduler delayActionScheduler = AndroidSchedulers.mainThread();

  private void generateRetryDelayGenerator() {
    // Rebuilding discards the generator's current delay progression; it happens when
    // backoffValueMs changes and in cancelAll.
    this.retryDelayGenerator = new BackoffDelayGenerator((int) this.backoffValueMs, MAX_RETRY_TIME_MS);
  }

  public void addReadOperation(String bareJid, String mid, long microsEpoch) {
    readStateBuffer.addMarkAsReadOperation(bareJid, mid, microsEpoch);
    tryToSendEvent();
  }

  public void addRemoveOperation(String bareJid) {
    readStateBuffer.addRemoveOperation(bareJid);
    tryToSendEvent();
  }

  public void onReadStateSynchronized(boolean countsSynchronized) {
    Sawyer.d(TAG, "Read state synchronized! Counts synchronized: %s", countsSynchronized);
    inSyncWithServer = true;
    // Example: countsSynchronized false sets the flag, so the next send also fetches the server's
    // read state.
    nextRequestShouldIncludeReadStateData = !countsSynchronized;
    tryToSendEvent();
  }

  public void setInSync(boolean inSyncWithServer) {
    this.inSyncWithServer = inSyncWithServer;
  }

  public void setIgnoreForThisSession(boolean shouldIgnore) {
    this.ignoreForThisSession = shouldIgnore;
  }

  private void tryToSendEvent() {
    Sawyer.d(TAG, "Contemplating sending...");
    if (shouldSendReadState()) {
      // Staging happens before getRequest; each send later ends in complete on success or rollback
      // on failure.
      readStateBuffer.stage();
      sendStagedReadState();
    } else {
      Sawyer.d(TAG, "Not sending (either empty, in flight, in the batching window, or feature disabled.");
    }
  }

  private void sendStagedReadState() {
    Sawyer.d(TAG, "Sending (includeReadStateData: %s) - %s",
        nextRequestShouldIncludeReadStateData,
        readStateBuffer.toString());
    ReadStateService readStateService = api.readStateService();

    Observable<Response> observable;
    List<ReadStateRequest.ReadStateOperation> request = readStateBuffer.getRequest();
    if (nextRequestShouldIncludeReadStateData) {
      observable = readStateService.updateAndGetReadState(request);
    } else {
      observable = readStateService.updateReadState(request);
    }

    // Storing the subscription marks a request in flight until commonReadStateSendCleanup clears
    // it on either outcome.
    updateSubscription = observable
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .subscribe(updateSuccessAction, updateFailureAction);
  }

  private boolean shouldSendReadState() {
    return !isInBatchingWindow()
        && !isRetryInProgress()
        && !requestInProgress()
        && !ignoreForThisSession
        && !readStateBuffer.isEmpty()
        && inSyncWithServer;
  }

  private boolean isInBatchingWindow() {
    return batchSubscription != null;
  }

  private boolean isRetryInProgress() {
    return retrySubscription != null;
  }

  private boolean requestInProgress() {
    return updateSubscription != null;
  }

  Action1<Response> updateSuccessAction = new Action1<Response>() {
    @Override
    public void call(Response response) {
      if (response != null) {
        onSuccessfulReadStateUpdate(response);
      } else {
        // A null response takes the failure path; because it is not a RetrofitError, only the
        // rollback runs and no retry is scheduled.
        onFailedReadStateUpdate(new IllegalArgumentException("Response from read state update was null"));
      }
    }
  };

  private void onSuccessfulReadStateUpdate(Response response) {
    Sawyer.d(TAG, "ReadState successfully updated");

    // Cleared first so a later tryToSendEvent is not blocked by this finished request.
    commonReadStateSendCleanup();

    // Needs a listener; the completed map replaces the listener's current one.
    Map<String, MessageValue> updatedMidMap = readStateBuffer.complete(listener.getReadState());
    listener.setReadState(updatedMidMap);

    if (nextRequestShouldIncludeReadStateData) {
      updateReadState(response.getBody());
      nextRequestShouldIncludeReadStateData = false;
    }

    // Further operations accumulate in the buffer until this timer fires.
    kickoffBufferTimer(response.getHeaders());
  }

  private void updateReadState(TypedInput input) {
    // Assumes the body is a TypedByteArray; bytes are decoded with the platform default charset.
    String data = new String(((TypedByteArray) input).getBytes());
    Gson gson = new Gson();
    ReadStateItems readStateItems = GsonInstrumentation.fromJson(gson, data, ReadStateItems.class);
    listener.onUpdatedReadState(readStateItems, true);
  }

  Action1<Throwable> updateFailureAction = new Action1<Throwable>() {
    @Override
    public void call(Throwable t1) {
      onFailedReadStateUpdate(t1);
    }
  };

  /**
   * Used only for timer subscriptions; the error goes to Crashlytics and then follows the normal
   * failure path.
   */
  Action1<Throwable> updateFailureLoggingAction = new Action1<Throwable>() {
    @Override
    public void call(Throwable t) {
      Crashlytics.logException(t);
      onFailedReadStateUpdate(t);
    }
  };

  private void onFailedReadStateUpdate(Throwable t) {
    Sawyer.e(TAG, t, "ReadState request failed");
    commonReadStateSendCleanup();
    handleUpdateReadStateError(t);
  }

  private void commonReadStateSendCleanup() {
    updateSubscription = null;
  }

  private void handleUpdateReadStateError(Throwable t) {
    // Rollback runs before any retry decision, so every failure puts the staged operations back.
    readStateBuffer.rollback();
    long retryInMillis = INVALID;
    // For a Throwable that is not a RetrofitError the state is never used: no retry, and the
    // ignore flag is unchanged.
    ErrorType state = ErrorType.UNRECOVERABLE_ERROR;

    if (t instanceof RetrofitError) {
      RetrofitError retrofitError = (RetrofitError) t;

      if (errorUtility.isRateLimited(retrofitError)) {
        retryInMillis = errorUtility.getRateLimitExpirationInMillis(retrofitError);
        // A negative expiry falls back to the generated delay below.
        if (retryInMillis < 0) {
          Sawyer.w(TAG, "Rate limited but invalid reset date... jitter fallback");
          state = ErrorType.RETRYABLE;
        } else {
          state = ErrorType.RATE_LIMITED;
        }
      } else if (errorUtility.shouldRetry(retrofitError)) {
        state = ErrorType.RETRYABLE;
      }

      // A delay at or beyond the generator's max interval turns the retry into MAX_RETRY_REACHED,
      // so no timer is set.
      if (state == ErrorType.RETRYABLE) {
        retryInMillis = retryDelayGenerator.getNextDelay();
        if (retryInMillis >= retryDelayGenerator.getMaxInterval()) {
          state = ErrorType.MAX_RETRY_REACHED;
        }
      }

      handleRetryState(state, retryInMillis);
    }
  }

  private enum ErrorType {
    RETRYABLE, MAX_RETRY_REACHED, RATE_LIMITED, UNRECOVERABLE_ERROR
  }

  private void handleRetryState(ErrorType state, long retryInMillis) {
    switch (state) {
      // No break: after resetting the generator, rate limiting schedules a timer with the
      // server-derived delay just as RETRYABLE does.
      case RATE_LIMITED:
        Sawyer.w(TAG, "Rate limited: resetting retryDelayGenerator");
        retryDelayGenerator.reset();
      case RETRYABLE:
        Sawyer.d(TAG, "Next update retry in %d millis", retryInMillis);
        // When the timer fires, updateRetryAction clears this field and tries sending again.
        retrySubscription = Observable
            .timer(retryInMillis, TimeUnit.MILLISECONDS, delayActionScheduler)
            .subscribe(updateRetryAction, updateFailureLoggingAction);
        break;
      // No timer is set, so queued operations wait until the next add or sync call.
      case MAX_RETRY_REACHED:
        Sawyer.w(TAG, "MAX retry time reached. Stopping until another event occurs");
        retryDelayGenerator.reset();
        break;
      // Reached for UNRECOVERABLE_ERROR.
      default:
        Sawyer.w(TAG, "Failed to update readstate. Ignoring until re-init'ed");
        ignoreForThisSession = true;
        retryDelayGenerator.reset();
        break;
    }
  }

  private Action1<Long> updateRetryAction = new Action1<Long>() {
    @Override
    public void call(Long aLong) {
      // Cleared first; otherwise shouldSendReadState would still see a retry in progress and
      // refuse to send.
      retrySubscription = null;
      tryToSendEvent();
    }
  };

  private void kickoffBufferTimer(List<Header> headers) {
    // The header is read before the timer starts, so this window already uses the new value.
    updateBackoffFromHeader(headers);
    batchSubscription = Observable
        .timer(backoffValueMs, TimeUnit.MILLISECONDS, delayActionScheduler)
        .subscribe(batchDelayAction, updateFailureLoggingAction);
  }

  private void updateBackoffFromHeader(List<Header> headers) {
    long newBackoffValueMs = getBackoffHeaderValue(headers);
    // The generator is rebuilt only on change, so an unchanged value keeps its retry progression.
    if (backoffValueMs != newBackoffValueMs) {
      backoffValueMs = newBackoffValueMs;
      Sawyer.d(TAG, "New backoff value: %d", backoffValueMs);
      generateRetryDelayGenerator();
    } else {
      Sawyer.d(TAG, "Same backoff value (%d) no need to update", backoffValueMs);
    }
  }

  /**
   * The header is read in seconds, case-insensitively, and converted to milliseconds: "2.7" gives
   * 2700 ms and "0.5" gives 500 ms.
   */
  private long getBackoffHeaderValue(List<Header> headers) {
    if (headers != null) {
      for (Header header : headers) {
        if (X_BACKOFF_HEADER_KEY.equalsIgnoreCase(header.getName())) {
          // The first matching header wins; the cast truncates toward zero, so "0.0004" gives 0
          // ms.
          double rawSecondValue = Double.parseDouble(header.getValue());
          return (long) (rawSecondValue * NUM_MS_IN_A_SEC);
        }
      }
    }
    Sawyer.w(TAG, "Backoff header not found... using default.");
    return BACKOFF_DEFAULT_MS;
  }

  private Action1<Long> batchDelayAction = new Action1<Long>() {
    @Override
    public void call(Long aLong) {
      // Closing the window lets operations buffered during it go out at once.
      batchSubscription = null;
      tryToSendEvent();
    }
  };

  /**
   * Unsubscribes and nulls all three busy flags, then rebuilds the generator; the buffer and
   * ignore flag are left untouched.
   */
  public void cancelAll() {
    if (retrySubscription != null) {
      retrySubscription.unsubscribe();
      retrySubscription = null;
    }

    if (batchSubscription != null) {
      batchSubscription.unsubscribe();
      batchSubscription = null;
    }

    if (updateSubscription != null) {
      updateSubscription.unsubscribe();
      updateSubscription = null;
    }

    generateRetryDelayGenerator();
  }

  public void removeStaleReadStateItems(ReadStateItems readStateItems) {
    readStateBuffer.clearStaleOperations(readStateItems);
  }

  /**
   * Drops all buffered operations and re-enables sending, but keeps inSyncWithServer and
   * backoffValueMs.
   */
  public void reset() {
    cancelAll();
    ignoreForThisSession = false;
    readStateBuffer = new ReadStateOperationBuffer();
  }

  public boolean hasQueuedOperations() {
    return readStateBuffer.hasCurrentOperations();
  }

  @Override
  public String toString() {
    return "UpdateManager{" +
        "ignoreForThisSession=" + ignoreForThisSession +
        ", inSyncWithServer=" + inSyncWithServer +
        ", backoffValueMs=" + backoffValueMs +
        ", readStateBuffer=" + readStateBuffer +
        ", retryDelayGenerator=" + retryDelayGenerator +
        ", nextRequestShouldIncludeReadStateData=" + nextRequestShouldIncludeReadStateData +
        "}";
  }

  long getBackoffValueMs() {
    return backoffValueMs;
  }

  BackoffDelayGenerator getRetryDelayGenerator() {
    return retryDelayGenerator;
  }

  boolean shouldIgnoreForThisSession() {
    return ignoreForThisSession;
  }

  /**
   * The listener owns the read-state map: the manager reads it and writes back the completed map
   * after each successful send.
   */
  public interface Listener {
    void onUpdatedReadState(ReadStateItems readStateItems, boolean clearApp);
    Map<String, MessageValue> getReadState();
    void setReadState(Map<String, MessageValue> values);

  }
}
