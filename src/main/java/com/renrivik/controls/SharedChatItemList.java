/*
 * Shows the items shared in a chat host as a scrollable list, newest first, loaded page by page
 * from the XMPP server. Setting the host, a connection event or becoming visible starts an initial
 * request for up to 50 items dated before a day from now. Scrolling to the trailing loading row
 * asks for items older than the oldest one held, and a subclass signal asks for items newer than
 * the newest. Every request goes through doFetchItems, which lets only one run at a time: it
 * builds the subclass's IQ on an IO thread, waits for the reply, attaches users from the local
 * repository and hands the list to updateFromIq on the main thread. Detaching cancels pending work
 * and unregisters from the event bus.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.model.ChatHost;
import com.renrivik.model.SharedChatItem;
import com.renrivik.model.User;
import com.renrivik.util.IntentUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.time.DateUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * List view which shows all of links which have been shared either in the room
 * or the 1:1 conversation.
 */
public abstract class SharedChatItemList extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "SharedChatItemList";

    /** Maximum number of contents to fetch in a single request */
    private static final int FETCH_LIMIT = 50;
    /**
     * Set when a subclass reports that newer items may exist. Cleared once a fetch advances
     * newestEntryDate, or when the delayed fetch finds it cannot run. While it is set, further
     * signals post no extra delayed fetch.
     */
    protected boolean newItemsPending;
    
    /**
     * Host whose jid addresses every request; while it is null no initial fetch is sent.
     */
    private ChatHost chatHost;
    
    /** 
     * Date (ms from epoch) of the newest chat item fetched so far.
     */
    private long newestEntryDate;
    
    /**
     * Date of the oldest renrivik message which has been fetched. 
     */
    private long oldestEntryDate;
    
    /** Whether a fetch request is currently running. */
    private boolean fetchInProgress;

    /**
     * Holds the subscriptions of running fetches so that detaching can cancel them; it is replaced
     * with a fresh one after each cancel.
     */
    private CompositeSubscription subscriptions;
    
    private final RenriVikApplication app;
    /**
     * Its connection state is checked before each fetch, and it sends each request and collects
     * the reply.
     */
    private final RenriVikXmppService api;
    private final ChatItemsAdapter itemsAdapter;

    /**
     * Comparator used to order items from newest to oldest.
     */
    private static final Comparator<SharedChatItem> REVERSE_DATE_ORDER = new Comparator<SharedChatItem>()
    {
        @Override
        public int compare(SharedChatItem lhs, SharedChatItem rhs)
        {
            // Negates the items' natural ordering, so sorting with it reverses whatever order
            // SharedChatItem.compareTo defines.
            return -lhs.compareTo(rhs);
        }
    };
    
    /**
     * Looked up again in the parent on each showProgressBar call and may be absent, hence the null
     * check there.
     */
    private ProgressBar listViewProgressBar;

    /**
     * The delayed new-items fetch; detaching removes it. When doFetchItems will drop the fetch,
     * the pending flag is cleared, so the next signal schedules another.
     */
    private final Runnable fetchNewItemsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (fetchInProgress || !api.isConnected())
                newItemsPending = false;
            fetchNewItems();
        }
    };

    public SharedChatItemList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The application object provides both the XMPP service and the user repository used to
        // fill in item users.
        app = (RenriVikApplication)context.getApplicationContext();
        api = app.api;

        // The adapter starts with mayHaveMoreEntries set, so its count is 1, the loading row,
        // before any item arrives; fetchInitialItems relies on that.
        itemsAdapter = new ChatItemsAdapter(context, R.layout.shared_chat_item_row);
        setAdapter(itemsAdapter);
        setOnScrollListener(this);
        setOnItemClickListener(this);
        setDividerHeight(0);

        subscriptions = new CompositeSubscription();
    }
    
    public ChatHost getChatHost()
    {
        return chatHost;
    }
    
    public void setChatHost(ChatHost chatHost)
    {
        this.chatHost = chatHost;
        
        // Fetches only while the adapter holds just the loading row, so assigning a host after
        // items have loaded does not reload the list.
        fetchInitialItems();
    }

    /**
     * Re-fetches the links list when the connection is re-established.
     */
    public void onEvent(XMPPConnectionEstablishedEvent e)
    {
        // Reconnection runs the same guarded initial fetch, which does nothing once items are
        // already shown.
        fetchInitialItems();
    }
    
    public void onEvent(DisconnectedEvent e)
    {
        // A disconnect that will not reconnect stops event delivery, so connection events no
        // longer trigger fetches until the view is attached again.
        if (!e.getType().usesReconnect())
            Event.eventBus.unregister(this);
    }
    
    /**
     * When sub-classes get informed that there might be new items, this delays the loading
     * of new items for 3 seconds if the list is visible. Otherwise the list will be
     * updated when it is made visible again.
     */
    protected void setNewItemsPending(boolean hasNewItems)
    {
        // A delay is posted only on the change from not pending to pending, and only while the
        // list or its empty view is showing. For example, two signals within the 3000 ms post a
        // single fetch, because the second one finds newItemsPending already set.
        if (!newItemsPending && hasNewItems && (getVisibility() == VISIBLE || getEmptyView().getVisibility() == VISIBLE))
        {
            postDelayed(fetchNewItemsRunnable, 3000);
        }
        
        // The flag is stored even when nothing is posted, so onVisibilityChanged can fetch the new
        // items later.
        newItemsPending = hasNewItems;
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        
        if (visibility == VISIBLE)
        {
            // newestEntryDate stays 0 until a non-empty result arrives, so a list that has fetched
            // nothing yet gets the initial fetch instead of a new-items fetch.
            if (newItemsPending && newestEntryDate != 0)
                fetchNewItems();
            else if (newestEntryDate == 0)
                fetchInitialItems();
        }
    }
    
    /**
     * This fetches any new items: all items dated later than the newest item fetched so far.
     */
    protected void fetchNewItems()
    {
        // When newestEntryDate is still 0, the request carries neither bound, and its result is
        // re-sorted like any new-items result.
        fetchItemsAfter(newestEntryDate);
    }
    
    /**
     * The adapter count is 1 only while no items are held and history may remain. Once
     * loadingFinished has closed an empty result, the count drops to 0 and this no longer fires.
     * The upper bound is now plus 86,400,000 ms.
     */
    private void fetchInitialItems()
    {
        // 1 extra entry is the always present throbber
        if (chatHost != null && itemsAdapter.getCount() == 1 && api.isConnected())
        {
            // Look into the future to include entries whose clock might be a bit off.
            fetchItemsBefore(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
        }
    }

    private void fetchItemsAfter(long afterDate)
    {
        doFetchItems(0, afterDate);
    }
    
    private void fetchItemsBefore(long beforeDate)
    {
        doFetchItems(beforeDate, 0);
    }

    /**
     * A bound of 0 means unset: getItemsFromServer leaves it out of the request, and getItems
     * treats a non-zero beforeDate as a history fetch. A call made while another fetch runs or
     * while disconnected is dropped, not queued.
     */
    private void doFetchItems(final long beforeDate, final long afterDate)
    {
        if (!fetchInProgress && api.isConnected())
        {
            // Cleared again by loadingFinished on completion or error, or by onDetachedFromWindow
            // when the request is cancelled.
            fetchInProgress = true;
            showProgressBar(true);
            getItems(beforeDate, afterDate);
        }
    }

    private void getItems(final long beforeDate, final long afterDate)
    {
        // Turns the server reply into the item list with users attached; a null reply yields no
        // list at all.
        Observable<List<? extends SharedChatItem>> obs = getItemsFromServer(beforeDate, afterDate)
            .flatMap(new Func1<SharedItemsIQ<? extends SharedChatItem>, Observable<List<? extends SharedChatItem>>>()
            {
                @Override
                public Observable<List<? extends SharedChatItem>> call(SharedItemsIQ<? extends SharedChatItem> sharedItemsIQ)
                {
                    return populateUsersFromDb(sharedItemsIQ);
                }
            });

        // The blocking request and the user lookup run on the IO scheduler. Results, errors and
        // completion are delivered on the main thread, where the adapter and flags are changed.
        Subscription sub = obs
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<? extends SharedChatItem>>()
        {
            @Override
            public void call(List<? extends SharedChatItem> sharedItemsIQ)
            {
                onResultsObtained(sharedItemsIQ);
                // beforeDate != 0 marks initial and scroll fetches as history fetches, which skip
                // the re-sort and can end the history.
                updateFromIq(sharedItemsIQ, beforeDate != 0);
            }
        }, new LogErrorAction(TAG, "Failed to load list!")
        {
            @Override
            public void call(Throwable throwable)
            {
                super.call(throwable);
                // An error still clears the in-progress flag and hides the bar, so later fetches
                // can run.
                loadingFinished();
            }
        }, new Action0()
        {
            @Override
            public void call()
            {
                // Completion also follows a null reply, which emits no list, so the flag is
                // cleared on timeout as well.
                loadingFinished();
            }
        });
        // Kept so onDetachedFromWindow can cancel it.
        subscriptions.add(sub);
    }

    private void loadingFinished()
    {
        showProgressBar(false);
        fetchInProgress = false;
        // If a request ends with no items held while history was still open, the loading row is
        // removed. For example, a failed initial fetch leaves the count at 0, which also stops
        // further initial fetches.
        if (itemsAdapter.mayHaveMoreEntries && itemsAdapter.getCount() == 1)
        {
            itemsAdapter.setNoMoreHistory();
        }
    }

    /**
     * Gets all users in an {@link SharedItemsIQ} from the db, and sets them all
     * on the corresponding chat items
     *
     * Returns a list of the SharedChatItems in the SharedItemsIQ
     */
    private Observable<List<? extends SharedChatItem>> populateUsersFromDb(final SharedItemsIQ<? extends SharedChatItem> sharedItemsIQ)
    {
        // A null reply, meaning no answer before the timeout, becomes Observable.from of an empty
        // list, which emits nothing and completes. The mapping chain below applies only to a
        // non-null reply.
        return sharedItemsIQ == null ? Observable.from(new ArrayList()) : Observable.from(sharedItemsIQ.getItems())
                .map(new Func1<SharedChatItem, Integer>()
                {
                    @Override
                    public Integer call(SharedChatItem sharedChatItem)
                    {
                        return sharedChatItem.getUserId();
                    }
                })
                .toList()
                .flatMap(new Func1<List<Integer>, Observable<List<User>>>()
                {
                    @Override
                    public Observable<List<User>> call(List<Integer> integers)
                    {
                        // Each user id is requested once, however many of its items are in the
                        // reply.
                        return app.userRepository.getUsers(Observable.from(new HashSet<>(integers)));
                    }
                })
                .flatMap(new Func1<List<User>, Observable<Map<Integer, User>>>()
                {
                    @Override
                    public Observable<Map<Integer, User>> call(List<User> users)
                    {
                        Map<Integer, User> map = new HashMap<>();
                        for (User user : users)
                        {
                            map.put(user.id, user);
                        }
                        return Observable.just(map);
                    }
                })
                .map(new Func1<Map<Integer, User>, List<? extends SharedChatItem>>()
                {
                    @Override
                    public List<? extends SharedChatItem> call(Map<Integer, User> integerUserMap)
                    {
                        for (SharedChatItem item : sharedItemsIQ.getItems())
                        {
                            // Items whose user is not in the map get null, which getView shows as
                            // the unknown label.
                            item.setUser(integerUserMap.get(item.getUserId()));
                        }
                        // The reply's own list is returned, so its items carry their users when
                        // updateFromIq reads them.
                        return sharedItemsIQ.getItems();
                    }
                });
    }

    private Observable<SharedItemsIQ<? extends SharedChatItem>> getItemsFromServer(final long beforeDate, final long afterDate)
    {
        // Deferred so the request is built and sent only on subscription, which happens on the IO
        // scheduler because the wait below blocks.
        return Observable.defer(new Func0<Observable<SharedItemsIQ<? extends SharedChatItem>>>()
        {
            @Override
            public Observable<SharedItemsIQ<? extends SharedChatItem>> call()
            {
                final SharedItemsIQ<? extends SharedChatItem> iq = createIq();
                iq.setTo(chatHost.jid);
                // Allows at most 50 items per request; updateFromIq compares the result size with
                // this limit.
                iq.setLimit(FETCH_LIMIT);

                if (beforeDate != 0)
                    iq.setBefore(beforeDate);

                if (afterDate != 0)
                    iq.setAfter(afterDate);

                // The collector is created before sending, so the reply, matched by packet ID,
                // cannot arrive unseen.
                final PacketCollector collector = api.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                api.sendPacket(iq);
                // Blocks for up to 60000 ms; if no reply arrives in that time the result is null.
                final SharedItemsIQ<? extends SharedChatItem> result = (SharedItemsIQ<? extends SharedChatItem>)collector.nextResult(60 * 1000);

                collector.cancel();

                return Observable.just(result);
            }
        });
    }
    
    /**
     * Sub-classes can do stuff with their results after they're obtained
     * but before they're added to the list.
     */
    public void onResultsObtained(List<? extends SharedChatItem> result)
    {
        
    }
    
    /**
     * The result is read as oldest first: index 0 can lower oldestEntryDate and the last index can
     * raise newestEntryDate. Items are appended from last to first after the held items, so a
     * history fetch extends the list downward; other fetches are re-sorted. For example, with 50
     * items held, a scroll fetch returning 20 appends them, and since 20 is fewer than 50 the
     * loading row is removed.
     */
    private void updateFromIq(List<? extends SharedChatItem> result, boolean oldItemsFetch)
    {
        final int resultsCount = result.size();
        
        // Order from newest to oldest
        for (int i = resultsCount - 1; i >= 0; --i)
        {
            itemsAdapter.add(result.get(i));
        }

        if (!oldItemsFetch)
        {
            // When entries are re-fetched, we might insert duplicates in the
            // middle, making the list ordering funny. Solution: just re-sort
            // the items.
            itemsAdapter.sort(REVERSE_DATE_ORDER);
        }

        if (resultsCount > 0)
        {
            final SharedChatItem oldestResult = result.get(0);
            if (oldestEntryDate == 0 || oldestEntryDate > oldestResult.getDate())
                oldestEntryDate = oldestResult.getDate();

            final SharedChatItem newestResult = result.get(result.size() - 1);
            // Advancing the newest date also clears newItemsPending through setNewestEntryDate.
            if (newestEntryDate == 0 || newestEntryDate < newestResult.getDate())
                setNewestEntryDate(newestResult.getDate());
        }
        
        // If we've received less than the limit, assume we've got all there is.
        if (resultsCount < FETCH_LIMIT && oldItemsFetch)
        {
            itemsAdapter.setNoMoreHistory();
        }
    }
    
    private void setNewestEntryDate(long date)
    {
        newestEntryDate = date;
        // A fetch that brought newer items satisfies any pending signal.
        newItemsPending = false;
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        if (subscriptions == null)
            subscriptions = new CompositeSubscription();

        super.onAttachedToWindow();
        
        // Event delivery is tied to the window: registered here and unregistered on detach. Sticky
        // registration can also hand over an already posted connection event at once.
        Event.eventBus.registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Abort all fetch requests, and the delayed one, which onVisibilityChanged makes up for at
        // the next attach while newItemsPending is still set.
        removeCallbacks(fetchNewItemsRunnable);
        subscriptions.unsubscribe();
        // The aborted fetch never reaches loadingFinished, so the flag is cleared here.
        fetchInProgress = false;
        // An unsubscribed CompositeSubscription cancels anything added to it later, so fetches
        // after reattaching need a new one.
        subscriptions = new CompositeSubscription();

        super.onDetachedFromWindow();
        
        Event.eventBus.unregister(this);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Fires when the last visible row is the last row, that is the loading row, while history
        // may remain and an item date is known. For example, 51 rows (50 items plus the loading
        // row) with 10 rows visible from 41 gives 41 + 10 = 51. Repeated scroll callbacks during a
        // fetch are dropped by doFetchItems.
        if (itemsAdapter.mayHaveMoreHistory() && firstVisibleItem + visibleItemCount == totalItemCount && oldestEntryDate != 0)
        {
            fetchItemsBefore(oldestEntryDate);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // We don't care.
    }
    
    /**
     * Array adapter whose count includes one extra trailing loading row until setNoMoreHistory is
     * called.
     */
    private class ChatItemsAdapter extends ArrayAdapter<SharedChatItem>
    {
        private boolean mayHaveMoreEntries = true;
        private FrameLayout loadingView;
        
        public ChatItemsAdapter(Context context, int resource)
        {
            super(context, resource);
            
            // One loading view is inflated up front and returned for the loading row every time.
            loadingView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.loading_row, null);
        }

        @Override
        public int getCount()
        {
            final int count = super.getCount();
           
            return count + (mayHaveMoreEntries ? 1 : 0); 
        }
        
        public void setNoMoreHistory()
        {
            mayHaveMoreEntries = false;
            // Notifying makes the list drop the loading row.
            notifyDataSetChanged();
        }
        
        public boolean mayHaveMoreHistory()
        {
            return mayHaveMoreEntries;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rootView;
            
            // The last row is the loading row while more history may exist. A recycled
            // loading row (a FrameLayout) is never reused for an item row.
            if (mayHaveMoreEntries && position == super.getCount())
            {
                rootView = loadingView;
            }
            else
            {
                rootView = convertView;
                
                if (rootView == null || rootView instanceof FrameLayout)
                    rootView = LayoutInflater.from(getContext()).inflate(R.layout.shared_chat_item_row, null);
                
                final TextView linkTextView = (TextView)rootView.findViewById(R.id.linkTextView);
                final TextView userTextView = (TextView)rootView.findViewById(R.id.userTextView);
                final TextView dateTextView = (TextView)rootView.findViewById(R.id.dateTextView);
                
                final SharedChatItem item = getItem(position);
                
                linkTextView.setText(item.getLabel());
                linkTextView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(getContext()), null, null, null);
                
                if (item.getUser() == null)
                    userTextView.setText(R.string.unknown);
                else
                    userTextView.setText(item.getUser().name);
                
                dateTextView.setText(DateUtils.formatTime(getContext(), item.getDate()));
            }
            
            return rootView;
        }
    }

    protected SharedChatItem getItemAtIndex(int index)
    {
        // While more history may exist, the last position is the loading row, and null is returned
        // for it instead of an item.
        return itemsAdapter.mayHaveMoreHistory() && index == itemsAdapter.getCount() - 1 ? null : itemsAdapter.getItem(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final SharedChatItem item = getItemAtIndex(position);
        
        // Clicks on the loading row or on items without a URL do nothing.
        if (item != null && item.getUrl() != null)
            IntentUtils.viewUri(getContext(), item);
    }
    
    /**
     * Subclasses supply the request; getItemsFromServer sets its recipient, limit and date bounds.
     */
    public abstract SharedItemsIQ<? extends SharedChatItem> createIq();

    private void showProgressBar(final boolean show)
    {
        // The bar is looked up in the parent on every call and may be missing.
        listViewProgressBar = (ProgressBar) ((ViewGroup)getParent()).findViewById(R.id.listViewProgressBar);
        // The visibility change is applied through the view's message queue rather than
        // immediately.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listViewProgressBar != null)
                {
                    if (show)
                    {
                        listViewProgressBar.setVisibility(VISIBLE);
                    }
                    else
                    {
                        listViewProgressBar.setVisibility(GONE);
                    }
                }
            }
        });
    }
}
