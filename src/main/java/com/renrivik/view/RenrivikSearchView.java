/*
 * Search screen that lists rooms and users from three live feeds and filters them as the user
 * types. setData merges the room, user and auto-join feeds off the main thread. On the main
 * thread, the first merged list calls setupChildren to wire up the views, and later lists rebuild
 * the adapter through setRecyclerView; either way the current query is reapplied. Tapping a result
 * opens the chat, forwards any pending share to it and finishes the hosting activity. The app
 * state manager and avatar provider must be set before data arrives, because each adapter captures
 * them when it is built.
 */
package com.renrivik.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.adapters.ChatSearchAdapter;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.beta.R;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.PendingShare;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SearchUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.message.MessageTextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class RenrivikSearchView extends RelativeLayout {
    private static final String TAG = RenrivikSearchView.class.getSimpleName();

    private Context context;
    private EditText etSearch;
    private ImageView btnCancel;
    private QuickReturnRecycleView rvSearchSource;
    /**
     * False while the result list is scrolling; text changes made then are not passed to the
     * filter.
     */
    private boolean notMoving = true;
    private ChatSearchAdapter adapter;
    private MessageTextView emptyStateSearchView;
    private AppStateManager appStateManager;
    private ProgressBar spinner;
    /**
     * Subscription to the merged feeds; it is replaced on each setData call and dropped when the
     * view detaches.
     */
    private Subscription latestDataSub;
    private PresenceTracker presenceTracker;
    /**
     * Latest merged result list; it stays null until the first emission, and setData uses that to
     * decide whether to show the spinner.
     */
    private List<SearchResultListItem> fullData;
    /**
     * True until the first result has wired up the child views.
     */
    private boolean setupViews = true;
    private AvatarProvider avatarProvider;
    private PendingShare pendingShare;

    public RenrivikSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(context);
    }

    /**
     * Sets the data for the search view. The process of mapping the data shouldn't happen on the main thread because it
     * might block on large amounts of data, so it is subscribed on the io scheduler and results are delivered on the main thread.
     *
     * Updates from the feeds are debounced by one second; the first result sets up the child views, later ones refresh the adapter.
     *
     * @param roomFeed hot observable feed of room data.
     * @param userFeed hot observable feed of user data.
     * @param autoJoinFeed hot observable feed of auto join data.
     * @param presenceTracker tracker used to map user presence into the search results
     */
    public void setData(final Observable<List<Room>> roomFeed,
        final Observable<List<User>> userFeed,
        final Observable<List<AutoJoinData>> autoJoinFeed,
        final PresenceTracker presenceTracker) {

        // The spinner is looked up here rather than in setupChildren, and setRecyclerView depends
        // on it already being set.
        spinner = (ProgressBar) findViewById(R.id.spinner);

        if (fullData == null) {
            spinner.setVisibility(View.VISIBLE);
        }

        this.presenceTracker = presenceTracker;

        // Drops the previous subscription so only the newest feeds drive the view.
        if (latestDataSub != null) {
            latestDataSub.unsubscribe();
        }

        // combineLatest emits only after all three feeds have emitted, then again whenever any of
        // them emits, always with the latest list from each.
        latestDataSub = Observable.combineLatest(userFeed, autoJoinFeed, roomFeed,
            new Func3<List<User>, List<AutoJoinData>, List<Room>, List<SearchResultListItem>>() {
                @Override
                public List<SearchResultListItem> call(List<User> users, List<AutoJoinData> autoJoinList, List<Room> rooms) {
                    // Runs for every combined emission on the io scheduler. The debounce that
                    // follows passes on only the last result of a burst, after one quiet second.
                    return SearchUtils.mapSearchResultListItems(rooms, users, presenceTracker, autoJoinList);
                }
            })
            .debounce(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<SearchResultListItem>>() {
                    @Override
                    public void call(List<SearchResultListItem>  data) {
                        fullData = data;
                        // The first result sets up the views. Later results rebuild the adapter,
                        // which keeps its own copy of the data.
                        if (setupViews) {
                            setupChildren();
                            setupViews = false;
                        } else {
                            // The spinner is hidden here; on the first pass, setRecyclerView makes
                            // it invisible instead.
                            spinner.setVisibility(GONE);
                            setRecyclerView();
                        }

                        // Auto-filter when new data is received.
                        filterResults(getEditTextInput());
                    }
                }, new LogErrorAction(TAG, "Error in SearchView hot OBS"),
                new Action0() {
                    @Override
                    public void call() {
                        // Completion is only logged, and the view keeps the last data it received.
                        Sawyer.v(TAG, "OnComplete executed for SearchView hotOBS");
                    }
                });
    }

    public void setAppStateManager(AppStateManager manager) {
        appStateManager = manager;
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.renrivik_search_view, this, true);
    }

    /**
     * Returns null until setupChildren has found the search field.
     */
    public String getEditTextInput() {
        String retVal = null;
        if (etSearch != null) {
            retVal = etSearch.getText().toString();
        }
        return retVal;
    }

    /**
     * Empty or null input leaves the current filter untouched. The adapter must already exist, so
     * this only works after setRecyclerView has run.
     */
    public void filterResults(String input) {
        if (StringUtils.isNotEmpty(input)) {
            adapter.getFilter().filter(input);
            btnCancel.setVisibility(VISIBLE);
        }
    }

    /**
     * Wires up the search field, cancel button and list. It expects setData to have looked up the
     * spinner first, since setRecyclerView updates it.
     */
    public void setupChildren() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        rvSearchSource = (QuickReturnRecycleView) findViewById(R.id.rvSearchSource);
        emptyStateSearchView = (MessageTextView) findViewById(R.id.emptyStateSearchView);

        setRecyclerView();

        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    btnCancel.setVisibility(GONE);
                } else {
                    btnCancel.setVisibility(VISIBLE);
                }
                // Filtering is skipped while the list scrolls. A skipped query is applied on the
                // next text change or the next data update, which re-filters.
                if (notMoving) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and filters with no query.
                etSearch.setText("");
            }
        });
    }

    private void setRecyclerView() {
        // A new adapter is built on every data update, taking the data, app state manager and
        // avatar provider current at that moment.
        adapter = new ChatSearchAdapter(context, fullData, appStateManager, avatarProvider);
        adapter.setOnItemClickListener(new ChatSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchResultListItem room, View view) {
                // Posts an analytics event, then opens the chat for the tapped result's id. The
                // view's context must be an Activity, since the handler finishes it after each
                // tap.
                RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(room.getJid(), 0).post();
                appStateManager.showChat(context, room.getJid());

                // A pending share is given the chosen chat as its target and posted as an event,
                // after the chat has been asked to open.
                if (pendingShare != null) {
                    pendingShare.setTargetJid(room.getJid());
                    new PendingShareRequestedEvent(pendingShare).post();
                }

                ((Activity) context).finish();

            }

            @Override
            public boolean isItemSelected(SearchResultListItem listItem) {
                // No result is ever shown as selected.
                return false;
            }

        });

        rvSearchSource.setAdapter(adapter);
        rvSearchSource.setLayoutManager(new LinearLayoutManager(context));
        emptyStateSearchView.render(getResources().getString(R.string.search_empty_state), false);
        rvSearchSource.setEmptyView(emptyStateSearchView);

        // Tracks whether the list is idle; any other state, dragging or settling, pauses
        // filtering.
        rvSearchSource.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notMoving = true;
                } else {
                    notMoving = false;
                }
            }
        });

        spinner.setVisibility(View.INVISIBLE);

        // Reapplies any typed query to the new adapter, which starts unfiltered.
        if (getEditTextInput() != null && !getEditTextInput().isEmpty()) {
            filterResults(getEditTextInput());
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the feed subscription so no results are delivered to a detached view.
        if (latestDataSub != null) {
            latestDataSub.unsubscribe();
        }
    }

    public void setAvatarProvider(AvatarProvider avatarProvider) {
        this.avatarProvider = avatarProvider;
    }

    public void setPendingShare(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }
}
