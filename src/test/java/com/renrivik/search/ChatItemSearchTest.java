/*
 * Checks the chat search pipeline on four fixed users and two rooms. ChatItemSearcher decides
 * which items a query keeps, ChatItemSorter puts them in order, and ChatItemHighlighter builds a
 * display title with bold spans. Every searcher, sorter and highlighter is built fresh inside each
 * test from the instance fixtures. Results are reduced to their titles so that whole ordered lists
 * can be compared with assertEquals.
 */
package com.renrivik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.renrivik.model.Room;
import com.renrivik.model.UserStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * Global search and the invite list rest on these rules: which items a query keeps, in what order,
 * and which letters are bold.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemSearchTest {
    private static UserSearchItem user(int id, String name, String mention, boolean autoJoin) {
        return new UserSearchItem("1_" + id + "@chat.stub.test", name, name, null, autoJoin, null, mention, UserStatus.createOffline(id));
    }

    private static RoomSearchItem room(String name, boolean autoJoin) {
        return RoomSearchItem.createRoomSearchItem(Room.newBuilder().jid(name + "@conf.stub.test").name(name).privacy("public").build(), autoJoin);
    }

    /**
     * The mentions are chosen so that "bob" is the whole mention, the start of one ("Bobby"), and
     * the tail of another ("jimbob"). The room title "Bob's Burgers" also starts with the same
     * letters.
     */
    private final UserSearchItem bob = user(1, "Bob Smith", "bob", false);
    private final UserSearchItem bobby = user(2, "Robert Jones", "Bobby", false);
    private final UserSearchItem alice = user(3, "Alice Brown", "alice", false);
    private final UserSearchItem jimbob = user(4, "Jim Hall", "jimbob", false);
    private final RoomSearchItem burgers = room("Bob's Burgers", false);
    /**
     * The accented title checks that matching works on a normalized form while the shown title
     * keeps the accent.
     */
    private final RoomSearchItem cafe = room("Café Talk", false);

    private List<String> titles(List<SearchResultListItem> items) {
        List<String> titles = new ArrayList<>();
        for (SearchResultListItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * All six items are passed in this fixed order, and the assertions expect the kept items to
     * come back in that same order.
     */
    private List<String> search(String query) {
        List<SearchResultListItem> all = Arrays.<SearchResultListItem>asList(bob, bobby, alice, jimbob, burgers, cafe);
        return titles(new ChatItemSearcher(all).itemsMatchingQuery(query));
    }

    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void searcherKeepsItemsMatchingEveryTokenByTheMentionRules() {
        // A bare "@" keeps the four users and drops both rooms. "@b" keeps only mentions that
        // start with b. "@bob" also keeps jimbob, whose mention has bob after its first letters.
        assertEquals(Arrays.asList("Bob Smith", "Robert Jones", "Alice Brown", "Jim Hall"), search("@"));
        assertEquals(Arrays.asList("Bob Smith", "Robert Jones"), search("@b"));
        assertEquals(Arrays.asList("Bob Smith", "Robert Jones", "Jim Hall"), search("@bob"));
        // one letter: start of the mention name or of a title word, not inside a word
        assertEquals(Arrays.asList("Bob Smith", "Robert Jones", "Alice Brown", "Bob's Burgers"), search("b"));
        // The run of spaces and the upper case still leave two tokens, "bo" and "sm". Only Bob
        // Smith matches both.
        assertEquals(Arrays.asList("Bob Smith"), search("bo  SM"));
        assertEquals(Arrays.asList("Café Talk"), search("cafe"));
        // A query of spaces only keeps all six items.
        assertEquals(6, search("   ").size());
    }

    @Test
    public void sorterRanksMentionMatchesThenTitleMatchesThenAutoJoin() {
        List<SearchResultListItem> items = new ArrayList<>(Arrays.<SearchResultListItem>asList(jimbob, bobby, bob));
        // With the query "@Bob", the exact mention "bob" ranks first, "Bobby" second and "jimbob"
        // third. The query's upper-case B makes no difference.
        assertEquals(Arrays.asList("Bob Smith", "Robert Jones", "Jim Hall"), titles(new ChatItemSorter().sortSearchResults(items, "@Bob")));

        RoomSearchItem design = room("Design", false);
        RoomSearchItem webDesign = room("Web design", true);
        RoomSearchItem other = room("Another", false);
        items = new ArrayList<>(Arrays.<SearchResultListItem>asList(other, design, webDesign));
        // The auto-join room "Web design" ranks above the plain match "Design", and "Another",
        // which has no match, comes last.
        assertEquals(Arrays.asList("Web design", "Design", "Another"), titles(new ChatItemSorter().sortSearchResults(items, "des")));
        // equal scores fall back to title order
        items = new ArrayList<>(Arrays.<SearchResultListItem>asList(other, design));
        assertEquals(Arrays.asList("Another", "Design"), titles(new ChatItemSorter().sortSearchResults(items, "")));
    }

    @Test
    public void highlighterBoldsMatchesAndAppendsTheMentionName() {
        // The highlighter appends " @" plus the mention to a user's title. It bolds the query
        // letters both in the title word "Bob" and in the mention.
        SpannableString title = new ChatItemHighlighter("bo").decorateItem(bob).getDisplayTitle();
        assertEquals("Bob Smith @bob", title.toString());
        assertEquals(Arrays.asList("Bo", "bo"), boldParts(title));

        // With the query "b", the title "Bill Bob @bb" gets three bold parts: the first letter of
        // each title word and only the first b of the mention.
        assertEquals(Arrays.asList("B", "B", "b"), boldParts(new ChatItemHighlighter("b").decorateItem(user(5, "Bill Bob", "bb", false)).getDisplayTitle()));
        // A room's title gets no mention suffix, and an empty query bolds nothing.
        SpannableString plain = new ChatItemHighlighter("").decorateItem(burgers).getDisplayTitle();
        assertEquals("Bob's Burgers", plain.toString());
        assertEquals(0, boldParts(plain).size());
    }

    /**
     * Every span found must be bold. Each entry is the text that span covers.
     */
    private static List<String> boldParts(SpannableString s) {
        List<String> parts = new ArrayList<>();
        for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD, span.getStyle());
            parts.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        }
        return parts;
    }

    @Test
    public void roomShowsItsRealNameAndParcelledUserStaysSearchable() {
        assertEquals("Café Talk", cafe.getTitle());
        // The normalized title is lowercased and the accent is dropped, which is why the query
        // "cafe" finds this room.
        assertEquals("cafe talk", cafe.getNormalizedTitle());

        Parcel parcel = Parcel.obtain();
        bobby.writeToParcel(parcel, 0);
        // The read position must go back to the start before reading, or createFromParcel would
        // read from the end of the written data.
        parcel.setDataPosition(0);
        UserSearchItem copy = UserSearchItem.CREATOR.createFromParcel(parcel);
        assertEquals("bobby", copy.getSecondarySearchValue());
        ChatItemSearcher searcher = new ChatItemSearcher(Arrays.<SearchResultListItem>asList(copy));
        // "@bobb" matches the start of the mention and "j" matches the start of "Jones", so the
        // copy is kept. "@bobo" is not a prefix of "bobby", so nothing is kept.
        assertEquals(1, searcher.itemsMatchingQuery("@bobb j").size());
        assertTrue(searcher.itemsMatchingQuery("@bobo").isEmpty());
    }
}
