/*
 * Lets a signed-in user pick users to invite to a room, then hands the picks to a confirm screen.
 * onResume loads search results off the main thread, keeps only users who are not already in the
 * room and are not the current user, and wires the search box to the adapter's filter. Each row
 * tap goes through toggleInviteState, which updates the invites map, the small avatar strip, the
 * large chip list and the pull-up sheet. The invites map is saved in onPause and restored in
 * onResume, so the selection survives a pause.
 */
package com.renrivik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.adapters.ChatSearchAdapter;
import com.renrivik.beta.R;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.Room;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.SearchUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.InviteViewHolder;
import com.renrivik.view.PullUpSheet;
import com.renrivik.view.QuickReturnRecycleView;
import com.renrivik.view.message.MessageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InviteUsersActivity extends BaseSignedInActivity {
    /**
     * Request code that onActivityResult matches to recognise the confirm screen's reply.
     */
    private static final int REQUEST_CONFIRM_INVITES = 1;
    private static String EXTRA_ROOM_NAME = "roomName";
    private static final String EXTRA_ROOM_JID = "roomJid";
    /**
     * Room name and JID come from the extras set by createIntent; roomJid also scopes the occupant
     * check.
     */
    String roomName;
    String roomJid;
    @BindView(R.id.recycler)
    QuickReturnRecycleView recycler;
    @BindView(R.id.empty_state)
    MessageTextView emptyState;
    @BindView(R.id.invite_sheet)
    PullUpSheet sheet;
    /**
     * Both subscriptions are dropped in onPause so no result arrives after the activity is paused.
     */
    Subscription dataSub;
    Subscription filterSub;
    @Inject PresenceTracker presenceTracker;
    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject AutoJoinRepository autoJoins;
    @Inject AppStateManager appState;
    @Inject RenriVikApplication app;
    @Inject SessionManager sessionManager;
    @Inject AvatarProvider avatarProvider;
    @BindView(R.id.sheet_overlay)
    View sheetOverlay;
    @BindView(R.id.user_filter)
    EditText searchBox;
    @BindView(R.id.done)
    View doneButton;
    @BindView(R.id.btnCancel)
    ImageView btnCancel;
    private static final String KEY_INVITES = "invites";
    /**
     * Selected users mapped to their avatar and chip views; being a key here is what makes a row
     * count as selected.
     */
    private Map<UserSearchItem, InviteViewHolder> invites = new HashMap<>();
    /**
     * Last checkbox view seen for each tapped row, so removing an invite from the sheet can also
     * clear that row's check mark.
     */
    private Map<UserSearchItem, View> checkboxes = new HashMap<>();
    private ChatSearchAdapter adapter;
    /**
     * Created lazily the first time the small strip overflows, then reused.
     */
    private View additionalInvitesCircle;
    private RenriVikUser currentUser;
    /**
     * Invite text returned by the confirm screen when it is backed out of, passed back on the next
     * Done tap.
     */
    private String savedInviteMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupCurrentUser, which reads the injected sessionManager.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.invite_users_activity);

        ButterKnife.bind(this);

        roomName = getIntent().getStringExtra(EXTRA_ROOM_NAME);
        roomJid = getIntent().getStringExtra(EXTRA_ROOM_JID);
        setupCurrentUser();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sheet.setToolbarPadding(getResources().getDimensionPixelSize(R.dimen.invite_toolbar_height));
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a copy of the current selection, so later toggles do not change the list
                // the confirm screen got.
                Intent i = InviteConfirmActivity.createIntent(InviteUsersActivity.this, roomName, roomJid, new ArrayList<>(invites.keySet()), savedInviteMessage);
                startActivityForResult(i, REQUEST_CONFIRM_INVITES);
            }
        });
        searchBox.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text, and any typing collapses the
                // sheet so the results stay visible.
                if (s.length() == 0) {
                    btnCancel.setVisibility(View.GONE);
                } else {
                    hideSheetIfShown();
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With no session, currentUser stays null and isCurrentUser then rejects nothing.
     */
    private void setupCurrentUser() {
        RenriVikSession session = sessionManager.getCurrentSession();
        if (session != null) {
            currentUser = session.user;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the selection saved in onPause; on a first start nothing is retained and a new
        // empty map is used.
        invites = (Map<UserSearchItem, InviteViewHolder>) getRetainedData(KEY_INVITES);
        if (invites == null) invites = new HashMap<>();

        Room room = roomRepository.get(roomJid).toBlocking().firstOrDefault(null);

        Observable<List<SearchResultListItem>> items = SearchUtils.getSearchResults(roomRepository, userRepository, presenceTracker, autoJoins, new SearchUtils.Filter<SearchResultListItem>() {
            @Override
            public boolean accept(SearchResultListItem value) {
                // Keeps a result only if it is a user, is not already an occupant of this room,
                // and is not the signed-in user.
                return isUserType(value) && !isOccupant(value) && !isCurrentUser(value);
            }
        }, JIDUtils.getJidUserId(app.getCurrentUserJid()));

        // The search runs on the io scheduler and the list is delivered on the main thread, where
        // the views are touched.
        dataSub = items.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResultListItem>>() {
                    @Override
                    public void call(List<SearchResultListItem> searchResultListItems) {
                        // Each emission builds a new adapter, and isItemSelected reads the invites
                        // map so restored picks show as checked.
                        adapter = new ChatSearchAdapter(InviteUsersActivity.this, searchResultListItems, appState, avatarProvider);
                        adapter.setOnItemClickListener(new ChatSearchAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(SearchResultListItem item, View itemView) {
                                boolean added = toggleInviteState((UserSearchItem) item);
                                View check = itemView.findViewById(R.id.checked);
                                check.setVisibility(added ? View.VISIBLE : View.GONE);
                                // Records the view at tap time; recycled rows may later hold a
                                // different item.
                                checkboxes.put((UserSearchItem) item, check);
                            }

                            @Override
                            public boolean isItemSelected(SearchResultListItem item) {
                                return invites.containsKey(item);
                            }
                        });
                        recycler.setAdapter(adapter);
                        recycler.setLayoutManager(new LinearLayoutManager(InviteUsersActivity.this));
                        emptyState.render(getResources().getString(R.string.search_empty_state), false);
                        recycler.setEmptyView(emptyState);
                        // Drops the previous text subscription so repeated emissions never leave
                        // two filters feeding the same search box.
                        if (filterSub != null) filterSub.unsubscribe();
                        filterSub = ChatTextUtils.newTextObservable(searchBox)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String input) {
                                        adapter.getFilter().filter(input);
                                    }
                                });
                    }
                });
        // Done appears only while at least one invite is selected.
        doneButton.setVisibility(invites.isEmpty() ? View.GONE : View.VISIBLE);
        sheet.setOnStateChangedListener(new PullUpSheet.OnStateChangedListener() {
            @Override
            public void onStateChanged(PullUpSheet.State newState) {
                // The overlay covers the list whenever the sheet is not fully collapsed.
                sheetOverlay.setVisibility(newState != PullUpSheet.State.COLLAPSED ? View.VISIBLE : View.GONE);
            }


            @Override
            public void onExpandTransition(float progress) {
                // Cross-fades the two avatar layouts: at progress 0.25 the small strip has alpha
                // 0.75 and the large holder 0.25.
                findViewById(R.id.small_avatars).setAlpha(1 - progress);
                findViewById(R.id.large_avatars_holder).setAlpha(progress);
            }
        });
    }

    private boolean isCurrentUser(SearchResultListItem value) {
        return currentUser != null && value.getJid().equals(currentUser.bareJid);
    }

    private boolean isOccupant(SearchResultListItem value) {
        // Compares only the user-id part of the result's JID against the room's occupant ids.
        return presenceTracker.getRoomOccupantIds(roomJid).contains(JIDUtils.getJidUserId(value.getJid()));
    }

    private boolean isUserType(SearchResultListItem value) {
        // 2 is the search result type for users
        return value.getType() == 2;
    }

    @OnClick(R.id.user_filter)
    public void onFilterClick() {
        hideSheetIfShown();
    }

    @OnClick(R.id.btnCancel)
    public void onEditTextClearClick() {
        searchBox.setText("");
    }

    private void hideSheetIfShown() {
        if (sheet.isShown()) {
            sheet.collapse();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        retainData(KEY_INVITES, invites);
        if (dataSub != null) dataSub.unsubscribe();
        if (filterSub != null) filterSub.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open sheet and only leaves the screen when it is already
        // collapsed.
        if (sheet.getState() != PullUpSheet.State.COLLAPSED) {
            sheet.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM_INVITES) {
            // A confirmed invite finishes this screen with OK as well; any other result keeps the
            // picks and the returned message.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                if (data != null) {
                    savedInviteMessage = data.getStringExtra("SAVED_INVITE_MESSAGE");
                }
            }
        }
    }

    @Override
    public String getJid() {
        // Returns no JID for this screen.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Up cancels and closes; any other item returns false.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            hideKeyboard();
            finish();
            handled = true;
        }
        return handled;
    }


    /**
     * Adds the item if it is not selected, otherwise removes it, and returns true when it was
     * added. The small strip holds howManyFit slots. With a 400 px strip, 40 px padding and a 48
     * px slot, 360 / 48 gives 7. Picking a 7th user when 6 are selected gives 6 + 1 >= 7, so the
     * new avatar is left out of the strip and a "+1" circle is shown. The caller must pass a
     * UserSearchItem.
     */
    public boolean toggleInviteState(final UserSearchItem item) {
        final ViewGroup smallSheet = (ViewGroup) findViewById(R.id.small_avatars);
        ViewGroup largeSheet = (ViewGroup) findViewById(R.id.large_avatars);
        boolean wasEmpty = invites.isEmpty();

        boolean added;
        InviteViewHolder holder = invites.get(item);
        final int smallSheetPadding = smallSheet.getPaddingLeft() + smallSheet.getPaddingRight();
        boolean collapse;
        int howManyFit = (smallSheet.getWidth() - smallSheetPadding) / getSmallAvatarSize();
        if (holder == null) {
            holder = InviteViewHolder.from(this, item, avatarProvider, smallSheet, largeSheet);
            // The collapse test is made before the map changes, so it counts the size the map will
            // have after this change.
            collapse = invites.size() + 1 >= howManyFit;
            if (!collapse) smallSheet.addView(holder.smallAvatar);
            largeSheet.addView(holder.chip);
            invites.put(item, holder);
            added = true;
        } else {
            collapse = invites.size() - 1 >= howManyFit;
            smallSheet.removeView(holder.smallAvatar);
            largeSheet.removeView(holder.chip);
            invites.remove(item);
            added = false;
        }
        if (collapse) {
            if (additionalInvitesCircle == null) {
                additionalInvitesCircle = LayoutInflater.from(this).inflate(R.layout.plus_n_more, smallSheet, false);
            }
            // Keeps a single copy of the circle in the strip.
            if (smallSheet.indexOfChild(additionalInvitesCircle) == -1) {
                smallSheet.addView(additionalInvitesCircle);
            }
            // After a removal frees slots, hidden avatars are added back until the strip is full
            // again, and the circle is moved back to the end.
            if (smallSheet.getChildCount() < howManyFit) {
                // add some avatars back in if we have room
                int difference = howManyFit - smallSheet.getChildCount();
                smallSheet.removeView(additionalInvitesCircle);
                Iterator<InviteViewHolder> it = invites.values().iterator();
                for (int k = 0; k < difference && it.hasNext(); ) {
                    InviteViewHolder hiddenHolder = it.next();
                    if (smallSheet.indexOfChild(hiddenHolder.smallAvatar) == -1) {
                        smallSheet.addView(hiddenHolder.smallAvatar);
                        k++;
                    }
                }
                smallSheet.addView(additionalInvitesCircle);
            }
            TextView textView = (TextView) additionalInvitesCircle.findViewById(R.id.plus_n_more);
            // Counts the invites that do not get a slot: 7 invites with 7 slots gives "+1",
            // because one slot holds the circle itself.
            textView.setText("+" + (invites.size() - howManyFit + 1));
        } else if (smallSheet.indexOfChild(additionalInvitesCircle) != -1) {
            smallSheet.removeView(additionalInvitesCircle);
            for (InviteViewHolder hiddenHolder : invites.values()) {
                // slot them in where they fit
                if (smallSheet.indexOfChild(hiddenHolder.smallAvatar) == -1) {
                    smallSheet.addView(hiddenHolder.smallAvatar);
                }
            }
        }

        // The sheet appears on the first pick and hides on the last removal, and the list's bottom
        // margin keeps rows clear of the collapsed sheet.
        if (!wasEmpty && invites.isEmpty()) {
            adapter.setBottomMargin(0);
            sheet.hide();
        } else if (wasEmpty && !invites.isEmpty()) {
            adapter.setBottomMargin(sheet.getCollapsedHeight());
            sheet.show();
        }
        // Rebinds the chip's listeners after every toggle, including a removal.
        setupDeleteChip(holder);
        doneButton.setVisibility(invites.isEmpty() ? View.GONE : View.VISIBLE);
        return added;
    }

    private void setupDeleteChip(final InviteViewHolder holder) {
        View.OnClickListener onInviteTap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chip switches it between its normal and delete look.
                holder.toggleDeleteChip(InviteUsersActivity.this, avatarProvider);
            }
        };

        View.OnClickListener onDeleteTap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the invite through the same path as a row tap, so the strip,
                // sheet and Done button stay consistent.
                toggleInviteState(holder.item);
                holder.destroyDeleteChip();
                View checkbox = checkboxes.get(holder.item);
                // keep the row's checkbox in sync with the removed invite
                if (checkbox != null) {
                    checkbox.setVisibility(View.GONE);
                    // Rebinds the rows so the list's selection marks match the map.
                    adapter.notifyDataSetChanged();
                }
            }
        };

        holder.setOnClickListeners(onInviteTap, onDeleteTap);
    }

    private int getSmallAvatarSize() {
        Resources res = getResources();
        // A slot is the circle plus its margin on both sides: a margin of 4 and a size of 40 make
        // 48 px.
        return 2 * res.getDimensionPixelSize(R.dimen.small_invite_circle_margin) + res.getDimensionPixelSize(R.dimen.small_invite_circle_size);
    }

    /**
     * Builds the launch intent with the two extras that onCreate reads back.
     */
    public static Intent createIntent(Context context, String name, String jid) {
        Intent i = new Intent(context, InviteUsersActivity.class);
        i.putExtra(EXTRA_ROOM_NAME, name);
        i.putExtra(EXTRA_ROOM_JID, jid);
        return i;
    }
}
