/*
 * Drives the @-mention suggestion list under a message EditText. Each edit runs afterTextChanged,
 * which takes the word after a trailing @ and, after a 200 ms debounce on the Handler, has
 * updateAutoComplete filter the current users by that query. The matches are sorted with
 * AutoCompleteComparator and copied into the list the adapter displays, and the ListView is then
 * shown or hidden. setRoom must be called to supply a room and start the Rx feeds that call
 * setUsers; until then every update ends with the list hidden. Tapping a row rewrites the query as
 * the chosen mention name, and onDestroy ends all feeds.
 */
package com.renrivik.controls;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.model.ChatHost;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MentionAutoCompleter implements TextWatcher {

    private static final String TAG = MentionAutoCompleter.class.getSimpleName();
    /**
     * The greedy .* makes group 1 the word after the last @, even when a letter precedes that @,
     * so "mail a@b" yields "b". appendToMessage uses this pattern to find the query to overwrite,
     * while afterTextChanged uses the stricter one below to decide whether to search.
     */
    final static Pattern MENTION_MATCH_PATTERN = Pattern.compile(".*@(\\w*)$", Pattern.DOTALL);

    //The difference between the match and replace pattern is this is to ensure that we only match mentions that occur
    //either at the beginning of the message or have some sort of whitespace character before the @ symbol.
    final static Pattern MENTION_REPLACE_PATTERN = Pattern.compile(".*(?<=\\s|^)@(\\w*)$", Pattern.DOTALL);
    /**
     * Renders autoCompleteList and is handed that same list object, so afterUpdateAutoComplete
     * edits the list in place and then calls notifyDataSetChanged.
     */
    private final ChatHostCellAdapter adapter;
    private ListView listView;
    /**
     * Only ever cleared and refilled, never reassigned, because the adapter keeps this reference.
     */
    private ArrayList<ChatHost> autoCompleteList = new ArrayList<ChatHost>();
    private final UserRepository userRepo;
    private final InputMethodManager imm;
    private final EditText input;
    private final PresenceTracker presenceTracker;

    /**
     * Filtered and sorted match records keyed by "name", "firstNameMatch", "mentionMatch",
     * "isInRoom" and "user"; AutoCompleteComparator reads these keys, and reads and writes are
     * synchronized on this list.
     */
    private final ArrayList<HashMap<String, Object>> autoCompleteMatches = new ArrayList<HashMap<String, Object>>();
    /**
     * Latest list from setUsers with the special entries prepended; while it is null,
     * updateAutoCompleteMatches returns with no matches.
     */
    private List<User> users;
    private Room room;
    /**
     * Posted to autoCompleteHandler with a delay and removed on every edit, which debounces
     * searches.
     */
    private Runnable mentionUpdateRunnable = null;
    /**
     * Bound to the Looper of the thread that constructs this object, so the debounced update runs
     * on that thread.
     */
    private Handler autoCompleteHandler = new Handler();
    /**
     * Word typed after the trailing @, which may be empty; null when the text does not end in a
     * mention, and null hides the list.
     */
    private String mentionSearch = null;
    private MentionAutoCompleterListener mentionListener;   //   Listener for notifications about mention autocompleter.

    /**
     * Holds every subscription started by setRoom so that onDestroy can end them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();



    public MentionAutoCompleter(Context context, AppStateManager appStateManager,
                                PresenceTracker presenceTracker,
                                UserRepository userRepo,
                                ViewGroup container,
                                EditText input,
                                UnreadTracker unreadTracker,
                                AvatarProvider avatarProvider) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached straight into container, so the ListView is looked up in
        // container.
        inflater.inflate(R.layout.mention_list, container, true);

        listView = (ListView) container.findViewById(R.id.mention_list);
        adapter = new ChatHostCellAdapter(context, appStateManager, presenceTracker, autoCompleteList, avatarProvider);
        adapter.setUnreadTracker(unreadTracker);
        listView.setAdapter(adapter);
        this.userRepo = userRepo;

        adapter.setAutocomplete(true);
        this.input = input;
        // Every edit, including the setText in appendToMessage, now runs afterTextChanged.
        input.addTextChangedListener(this);
        this.presenceTracker = presenceTracker;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mentionUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updateAutoComplete();
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The row view's tag is read as the user's jid.
                final String jid = (String) view.getTag();
                // toBlocking().first() holds the click thread until the repository emits the user.
                // The mention name is inserted, not the display name.
                final User u = MentionAutoCompleter.this.userRepo.getUserInfo(jid).toBlocking().first();
                appendMentionToMessage(u.mentionName);
                hideMentionAutocomplete();
            }
        });

    }

    private void appendMentionToMessage(final String mention) {
        appendToMessage(mention, MENTION_MATCH_PATTERN, "@%s", "");
    }

    /**
     * Inserts word at the cursor, or at the end when the field lacks focus. Any selected range is
     * dropped because the text after the cursor starts at the selection end, and a pattern match
     * ending at the cursor is overwritten.
     */
    private void appendToMessage(final String word, final Pattern pattern, final String tokenizedReplacement, final String trailingCharacter) {
        final Editable msgText = input.getText();
        int startIdx = input.hasFocus() ?
                input.getSelectionStart() : msgText.length();
        final int endIdx = input.hasFocus() ? input.getSelectionEnd() : msgText.length();
        final CharSequence textBeforeCursor = msgText.subSequence(0, startIdx);
        final CharSequence textAfterCursor = msgText.subSequence(endIdx, msgText.length());
        CharSequence newText;

        if (textBeforeCursor.length() > 0) {
            final Matcher m = pattern.matcher(textBeforeCursor);
            if (m.matches()) {
                //Remove and replace the query from the text.
                startIdx = m.start(1);
                // Example: the text before the cursor is "hi @jo" and word is "john"; start(1) is
                // 4, giving "hi @john " followed by the text after the cursor.
                newText = msgText.subSequence(0, startIdx)
                        + word + trailingCharacter + " " + textAfterCursor;

            } else {
                // No match: a space is added first unless the character before the cursor is
                // already one, then the formatted token and a space follow.
                char lastChar = (msgText.length() > 0) ?
                        msgText.charAt(textBeforeCursor.length() - 1) : ' ';
                String s = (lastChar == ' ') ? "" : " ";
                newText = textBeforeCursor + s
                        + String.format(tokenizedReplacement, word) + " "
                        + textAfterCursor;
            }
        } else {
            // We are at the front of the message editor
            newText = String.format(tokenizedReplacement, word) + textAfterCursor;
        }
        // setText runs afterTextChanged on the whole new text, which resets or clears
        // mentionSearch depending on how the text now ends.
        input.setText(newText);
        // Focus is requested and the soft keyboard is asked to show, so typing can continue after
        // the mention.
        input.requestFocusFromTouch();
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        // The cursor goes one or two characters past startIdx plus the word length. Example:
        // inserting "jo" at the front with nothing after gives "@jo", length 3, which is not
        // greater than 0+2+1, so the cursor goes to 3.
        int cursorPos = (newText.length() > word.length() + startIdx + 1) ?
                word.length() + startIdx + 2 : word.length() + startIdx + 1;
        input.setSelection(cursorPos);
    }

    private void hideMentionAutocomplete() {
        listView.setVisibility(View.GONE);
        // The listener is told on every call, even when the list was already gone.
        if (this.mentionListener != null) {
            this.mentionListener.onMentionAutoCompleterHidden();
        }
    }

    private void showMentionAutocomplete() {
        listView.setVisibility(View.VISIBLE);
        if (this.mentionListener != null) {
            this.mentionListener.onMentionAutoCompleterShown();
        }
    }

    /**
     * Rebuilds autoCompleteMatches from users for the current mentionSearch. The list is left
     * empty when there is no search, room or user list yet.
     */
    private void updateAutoCompleteMatches() {
        Sawyer.i("ChatActivity", "Updating autoComplete matches");
        autoCompleteMatches.clear();

        if (mentionSearch == null || room == null) {
            return;
        }
        room.isPrivate();
        Sawyer.i("ChatActivity", "Mention search string: %s", mentionSearch);
        // The query holds only word characters from \w*, so it goes into the regex as is. The lazy
        // prefix and \b make it start a word, and (?i) makes it case-insensitive. Example: "ma"
        // matches "Tom Marsh" at index 4 but not "Emma". An empty query matches any name that
        // contains a word character.
        Pattern p = Pattern.compile(".*?\\b(?i)(" + (mentionSearch != null ? mentionSearch : "") + ").*");

        if (users == null) {
            return;
        }

        for (User u: this.users) {

            Matcher nameMatcher = p.matcher(u.name);
            Matcher mentionMatcher = p.matcher(u.mentionName);

            // Keep users whose name or mention name contains the query at a word boundary
            if (nameMatcher.matches() || mentionMatcher.matches()) {

                // matches() is run again before start(1) is read; start(1) == 0 marks a match at
                // the very start of the name or mention name.
                Boolean firstNameMatch = (nameMatcher.matches() && nameMatcher.start(1) == 0);
                Boolean mentionMatch = (mentionMatcher.matches() && mentionMatcher.start(1) == 0);
                HashMap<String, Object> matchInfo = new HashMap<String, Object>();
                matchInfo.put("name", u.name);
                matchInfo.put("firstNameMatch", firstNameMatch);
                matchInfo.put("mentionMatch", mentionMatch);

                // True when the user's id is among the presence tracker's occupant ids for this
                // room's jid.
                matchInfo.put("isInRoom", presenceTracker.getRoomOccupantIds(room.jid).contains(u.id));

                matchInfo.put("user", u);
                autoCompleteMatches.add(matchInfo);
                
            }
        }

        Collections.sort(autoCompleteMatches, new AutoCompleteComparator());
        Sawyer.i("ChatActivity", "Updated autocomplete with %d users", autoCompleteMatches.size());

    }

    /**
     * Called by the debounced runnable and by setUsers. The match records are rebuilt under their
     * lock before they are published to the adapter list.
     */
    void updateAutoComplete() {
        synchronized (this.autoCompleteMatches) {
            updateAutoCompleteMatches();
        }
        afterUpdateAutoComplete();
    }

    void afterUpdateAutoComplete()
    {
        //This method always runs on the main thread
        synchronized (this.autoCompleteMatches)
        {
            // Copies users in sorted order. The list is hidden when nothing matched or when the
            // search was cleared in the meantime.
            autoCompleteList.clear();
            for (HashMap<String, Object> info : autoCompleteMatches)
            {
                autoCompleteList.add((User) info.get("user"));
            }
            if (autoCompleteList.isEmpty() || mentionSearch == null)
            {
                hideMentionAutocomplete();
            }
            else
            {
                showMentionAutocomplete();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending update, so only an edit followed by a 200 ms pause
        // triggers a search. Example: "hey @ma" sets mentionSearch to "ma", while "a@b" or "hey
        // @ma " clears it and hides the list at once.
        this.autoCompleteHandler.removeCallbacks(mentionUpdateRunnable);
        final Matcher m = MENTION_REPLACE_PATTERN.matcher(s.toString());
        if (m.matches()) {
            mentionSearch = m.group(1);
            this.autoCompleteHandler.postDelayed(mentionUpdateRunnable, 200);
        } else {
            mentionSearch = null;
            hideMentionAutocomplete();
        }
    }

    /**
     * Stores the room and starts a user feed for it, subscribed on the io scheduler and delivered
     * to setUsers on the main thread. The source is chosen by isPrivate() and by whether room
     * participants have been fetched.
     */
    public void setRoom(final Room r) {
        this.room = r;

        final Action1<List<User>> next = new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                setUsers(users);
            }
        };
        final Action1<Throwable> error = new LogErrorAction(TAG, "Unable to fetch users for room %s", r);
        final Action0 complete = new Action0() {
            @Override
            public void call() {
                Sawyer.v(TAG, "Autocompleter finished observing all users");
            }
        };


        // Private room with participants already fetched: each occupant set is turned into user
        // ids and resolved through userRepo.getUsers.
        if (r.isPrivate() && presenceTracker.hasRoomParticipantsBeenCalledForJid(JIDUtils.bare(r.jid))
            ) {
            Observable<List<User>> query = this.presenceTracker.observeOccupants(JIDUtils.bare(r.jid))
                    .flatMap(new Func1<Set<OccupantStatus>, Observable<List<User>>>() {
                        @Override
                        public Observable<List<User>> call(final Set<OccupantStatus> occupantStatuses) {
                            return userRepo.getUsers(rx.Observable.create(new Observable.OnSubscribe<Integer>() {
                                @Override
                                public void call(final Subscriber<? super Integer> subscriber) {
                                    // Emits each occupant id and then completes, so getUsers sees
                                    // a finite id stream for each occupant set.
                                    for (OccupantStatus occupant : occupantStatuses) {
                                        subscriber.onNext(occupant.getOccupantId());
                                    }
                                    subscriber.onCompleted();
                                }
                            }));
                        }
                    });

            final Subscription presenceSub = query
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(next, error, complete);
            subscriptions.add(presenceSub);
        } else if (r.isPrivate()) {

            // Private room before participants are known: the full user list from the repository
            // feeds suggestions meanwhile.
            Observable<List<User>> userQuery = userRepo.observe();
            final Subscription userSub = userQuery
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(next, error, complete);

            // Once the room participants are known, stop observing all users and use the occupants instead.
            Observable<List<User>> presenceQuery = this.presenceTracker.observeOccupants(JIDUtils.bare(r.jid))
                    .flatMap(new Func1<Set<OccupantStatus>, Observable<List<User>>>() {
                        @Override
                        public Observable<List<User>> call(final Set<OccupantStatus> occupantStatuses) {
                            return userRepo.getUsers(rx.Observable.create(new Observable.OnSubscribe<Integer>() {
                                @Override
                                public void call(final Subscriber<? super Integer> subscriber) {
                                    // While this flag is false the source emits nothing and never
                                    // completes, so that occupant set yields no users; once it is
                                    // true, userSub is cancelled before the ids are emitted.
                                    if (presenceTracker.hasRoomParticipantsBeenCalledForJid(JIDUtils.bare(r.jid))) {
                                        userSub.unsubscribe();
                                        for (OccupantStatus occupant : occupantStatuses) {
                                            subscriber.onNext(occupant.getOccupantId());
                                        }
                                        subscriber.onCompleted();
                                    }
                                }
                            }));
                        }
                    });

            final Subscription presenceSub = presenceQuery
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(next, error, complete);
            subscriptions.add(userSub);
            subscriptions.add(presenceSub);

        } else {
            // Any other room suggests every user the repository reports.
            Observable<List<User>> userQuery = userRepo.observe();
            final Subscription userSub = userQuery
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(next, error, complete);
            subscriptions.add(userSub);
        }
    }

    /**
     * Prepends whichever special entries are missing and mutates the passed list, so that list
     * must support add. Each add(0) pushes earlier entries back, leaving FAKE_DORY_USER,
     * FAKE_ALL_USER, FAKE_HERE_USER at the head. The contains checks prevent duplicates when the
     * same list is emitted again.
     */
    private void setUsers(List<User> users) {
        if (!users.contains(UserRepository.FAKE_HERE_USER)) {
            users.add(0, UserRepository.FAKE_HERE_USER);
        }
        if (!users.contains(UserRepository.FAKE_ALL_USER)) {
            users.add(0, UserRepository.FAKE_ALL_USER);
        }
        if (!users.contains(UserRepository.FAKE_DORY_USER)) {
            users.add(0, UserRepository.FAKE_DORY_USER);
        }

        this.users = users;
        updateAutoComplete();
    }

    public void setMentionAutoCompleterListener(final MentionAutoCompleterListener mentionListener) {
        this.mentionListener = mentionListener;
    }

    public void onDestroy () {
        // Ends every feed started by setRoom.
        this.subscriptions.unsubscribe();
    }


    /**
     * Orders match records: FAKE_ALL_USER first, then FAKE_HERE_USER, both found by reference
     * identity, then by higher rating, then by name.
     */
    public static class AutoCompleteComparator implements Comparator<HashMap<String, Object>>
    {

        /**
         * This method compares the elements of autoCompleteMatches and returns the appropriate compare number
         * according to the comparison
         * {@inheritDoc}
         */
        @Override
        public int compare(HashMap<String, Object> aInfo,
                           HashMap<String, Object> bInfo)
        {
            final User aUser = (User) aInfo.get("user");
            final User bUser = (User) bInfo.get("user");
            if (UserRepository.FAKE_ALL_USER == aUser)
            {
                return -1;
            } else if (UserRepository.FAKE_ALL_USER == bUser)
            {
                return 1;
            } else if (UserRepository.FAKE_HERE_USER == aUser)
            {
                return -1;
            } else if (UserRepository.FAKE_HERE_USER == bUser)
            {
                return 1;
            } else
            {
                // Weights: name prefix 2, in room 3, and mention-name prefix 4, counted only
                // without a name prefix, so ratings run from 0 to 7. Example: for "ma", "Mark
                // Smith" in the room scores 2+3=5 and "Tom Marsh" with mention name "marsh"
                // outside it scores 4, so Mark sorts first.
                final int aIsFirstNameMatch = ((Boolean) aInfo.get("firstNameMatch")) ? 2 : 0;
                final int aIsInRoom = ((Boolean) aInfo.get("isInRoom")) ? 3 : 0;
                final int aIsMentionMatch =
                        ((aIsFirstNameMatch == 0) && ((Boolean) aInfo.get("mentionMatch"))) ? 4 : 0;
                final int bIsFirstNameMatch = ((Boolean) bInfo.get("firstNameMatch")) ? 2 : 0;
                final int bIsInRoom = ((Boolean) bInfo.get("isInRoom")) ? 3 : 0;
                final int bIsMentionMatch =
                        ((bIsFirstNameMatch == 0 && (Boolean) bInfo.get("mentionMatch"))) ? 4 : 0;
                final int aMatchRating = aIsFirstNameMatch + aIsInRoom + aIsMentionMatch;
                final int bMatchRating = bIsFirstNameMatch + bIsInRoom + bIsMentionMatch;
                if (aMatchRating > bMatchRating)
                {
                    return -1;
                } else if (bMatchRating > aMatchRating)
                {
                    return 1;
                } else
                {
                    final String aName = (String) aInfo.get("name");
                    final String bName = (String) bInfo.get("name");
                    // Equal ratings fall back to String.compareTo, which is case-sensitive, so
                    // uppercase initials sort before lowercase ones.
                    return aName.compareTo(bName);
                }
            }
        }
    }


    /**
     * Called each time the list is shown or hidden, even if its visibility did not change.
     */
    public interface MentionAutoCompleterListener {

        public void onMentionAutoCompleterShown();
        public void onMentionAutoCompleterHidden();

    }
}
