/*
 * Syncs the local user roster with the server. It sends the stored user versions, applies the
 * returned added, changed and deleted users, then compares a local user hash with the latest
 * server hash. start() fetches the diff, and handleResponse or handleErrorResponse pick success,
 * failure or a retry. retrySync reenters start(false), after a delay unless the run was a
 * reconnection. Along the way RosterUpdatedEvent is posted so listeners learn that roster data is
 * ready, and cancel() sets a flag that is checked between each blocking step.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.ChangedUser;
import com.renrivik.http.model.SyncItem;
import com.renrivik.http.model.UserSyncResponse;
import com.renrivik.model.UserDataMapper;
import com.renrivik.repositories.UserRepository;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserState extends CacheSyncable {
    private static final String TAG = "UserSyncService";
    private final UserRepository userRepository;
    private final HttpApi api;
    /**
     * Package-private and not final. The retry timer runs on it, so start(false) from a timed
     * retry executes on one of its threads.
     */
    Scheduler timerScheduler = Schedulers.computation();

    public UserState(UserRepository userRepository, HttpApi api,
                      RenriVikXmppService xmppService) {
        super(xmppService);

        this.userRepository = userRepository;
        this.api = api;

        this.isCancelled = false;
    }

    @Override
    public void start(final boolean reconnection) {
        this.isReconnection = reconnection;

        if (this.isCancelled) {
            logCancellation();
        } else {
            UserSyncResponse response;

            // A reconnection sends no request. An empty change list goes straight to
            // handleResponse, which still posts the roster events and checks the hash.
            if (reconnection) {
                response = new UserSyncResponse();
                response.changedUsers = new ArrayList<>();
            } else {
                List<VersionIDPair> allUsers = userRepository.getVersions().toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());

                Map<String, String> versionIDPairList = createVersionIdMap(allUsers);

                boolean notEmpty = !versionIDPairList.isEmpty();

                // Posts only when more than one user is cached, so with a single stored user no
                // early event is sent.
                if (notEmpty && allUsers.size() > 1) {
                    // fire an event to signal that previous roster list is ready
                    RosterUpdatedEvent ev = new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new
                      ArrayList<>());
                    ev.post();
                }

                Sawyer.d(TAG, "User Sync Callable Running");

                if (this.isCancelled) {
                    logCancellation();
                    return;
                }

                // Blocking HTTP call. The cancel check just above means a cancel that arrives
                // during the repository read stops the run before any request is made.
                response = api.syncUsers(true, versionIDPairList);

                // Marks that at least one response succeeded. Once retries run out on a hash
                // mismatch, this flag decides the outcome.
                if (HttpApi.isSyncResponseSuccessful(response.responseCode)) {
                    this.didWeEverReceiveA200 = true;
                }
            }

            if (this.isCancelled) {
                logCancellation();
            } else if (response.error) {
                handleErrorResponse(response);
            } else {
                handleResponse(response);
            }
        }
    }

    protected void logCancellation() {
        Sawyer.e(TAG, "User Sync Cancelled");
    }

    private boolean validateHash() {
        boolean result = false;

        String userServerHash = getLatestServerUserHash();

        if (userServerHash != null) {
            String userLocalHash = userRepository.generateLocalUserVersionHash();
            Sawyer.d(TAG, "userServerHash = %s", userServerHash);
            Sawyer.d(TAG, "userLocalHash = %s", userLocalHash);

            result = userLocalHash.equals(userServerHash);
        }

        return result;
    }

    /**
     * Returns false if the repository add or remove throws, which makes handleResponse call
     * onSyncFailure. Deleted users are collected by id into a set, and the rest are mapped to
     * UserData.
     */
    private boolean addToCache(SyncItem item) {
        boolean result = false;

        UserSyncResponse userResponse = (UserSyncResponse) item;
        List<UserData> toAddOrUpdate = new ArrayList<>(userResponse.changedUsers.size());
        Set<Integer> toDelete = new HashSet<>();

        UserData ud;
        for (ChangedUser u : userResponse.changedUsers) {

            if (u.isDeleted) {
                toDelete.add(u.id);
            } else {
                ud = UserDataMapper.toData(u);
                toAddOrUpdate.add(ud);
            }
        }

    	if (!toAddOrUpdate.isEmpty()) {

            try {
                userRepository.addRaw(toAddOrUpdate).toBlocking().first();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Error adding new users to repository");
                return result;
            }
        }

        // fire an event that newly updated users are now loaded
        RosterUpdatedEvent ev = new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new
          ArrayList<>());
        // Posted even when nothing was added, but not if the add threw. If the removal below then
        // fails, this first event has already gone out and the second never does.
        ev.post();

        if (!toDelete.isEmpty()) {

            try {
                userRepository.remove(toDelete).toBlocking().first();
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Error removing old users from repository");
                return result;
            }
        }

        // fire an event that the full set of users is loaded
        ev = new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new
          ArrayList<>());
        // Second event, posted only after deletions succeed or when there were none.
        ev.post();

        result = true;
        return result;
    }

    private void handleResponse(SyncItem item) {
        UserSyncResponse userResponse = (UserSyncResponse) item;

        if (this.isCancelled) {
            logCancellation();
        } else {
            boolean result = addToCache(userResponse);

            if (!result) {
                Sawyer.e(TAG, "User Sync Failed trying to Map diff to cache. Falling back to download the world");
                onSyncFailure();
            } else {
                if (this.isCancelled) {
                    logCancellation();
                } else {
                    // A null server hash makes this false, so that case takes the same retry path
                    // as a mismatch.
                    boolean valid = validateHash();

                    if (!valid) {
                        if (this.isCancelled) {
                            logCancellation();
                        } else if (this.numOfSyncAttempts < 5) {
                            ++this.numOfSyncAttempts;
                            retrySync();
                        } else {
                            if (this.didWeEverReceiveA200) {
                                onSyncSuccess();
                            } else {
                                onSyncFailure();
                            }
                        }
                    } else {
                        onSyncSuccess();
                    }
                }
            }
        }
    }

    private void handleErrorResponse(SyncItem item) {
        Sawyer.d(TAG, "User Sync Failed, Coral Error");
        Sawyer.d(TAG, "Error: %s", item.toString());

        // 403 and 404 fail right away. Any other error retries while the counter is below 5.
        if (this.numOfSyncAttempts < 5 && item.responseCode != 403 && item.responseCode != 404) {
            ++this.numOfSyncAttempts;
            retrySync();
        } else {
            onSyncFailure();
        }
    }

    private void retrySync() {
        if (isCancelled) {
            logCancellation();
        } else {
            // A retry after a reconnection run calls start(false) at once, on the current thread,
            // turning the hash check into a full sync. Other retries first wait for
            // getWaitIntervalInMilliSeconds.
            if (this.isReconnection) {
                start(false);
            } else {
                int waitTimeInMillis = getWaitIntervalInMilliSeconds();

                // wait on the timer scheduler before retrying
                Observable.timer(waitTimeInMillis, TimeUnit.MILLISECONDS, timerScheduler).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long time) {
                        start(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSyncFailure();
                    }
                });
            }
        }
    }

    @Override
    public void cancel() {
        // Does not stop a retry timer that is already scheduled. When it fires, start() sees the
        // flag and only logs.
        this.isCancelled = true;
    }

    @Override
    public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
        this.callback = callback;
    }
}
