/*
 * Runs the signed-in app against a stub host to test global search, a person's profile tab, chat
 * history search and inviting people to a room. searchAndOpen signs in, opens search from the
 * second child of the home FAB menu and checks that a room added while search is open is listed
 * too. It then filters and opens the chat for the chosen result. History search is checked by
 * fetching the page the web view loaded, with the same cookie, through an OkHttp client and
 * reading its status and body. The invite test picks and unpicks people while watching the pull-up
 * sheet and avatar row, then confirms the invitation.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renrivik.view.SignedInSupport.waitFor;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.beta.R;
import com.renrivik.fragment.ChatScreensSupport;
import com.renrivik.model.Room;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubhost.Host;

/**
 * Global search from the home screen's FAB menu, a person's profile tab, and inviting people to a
 * room found by search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndInviteTest {
    private static final String HOST = "127.0.0.43";
    /**
     * The harness rule is bound to the same host constant that every helper here is given.
     */
    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /** Opens the search through the FAB menu and picks what the query finds. */
    private static Activity searchAndOpen(String query, String result) {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        waitFor(home, "General");
        // Opens the FAB menu; the next line taps its second child, which starts the search screen.
        home.findViewById(R.id.fab_main).performClick();
        ((ViewGroup) home.findViewById(R.id.fab_layout)).getChildAt(1).performClick();
        // Takes the activity that the tap started.
        Activity search = Host.followNext();
        assertEquals(SearchActivity.class, search.getClass());
        // Waits until a known person is listed, so the search has loaded before the extra room is
        // added.
        waitFor(search, "Carol Chen @carol");
        // a room that arrives while the search is open is listed too
        ((RenriVikApplication) search.getApplication()).roomRepository.put(Room.newBuilder().id(99).name("Aardvark Lounge")
                .jid("1_aardvark@conf.stub.test").privacy("public").topic("").build()).subscribe();
        waitFor(search, "Aardvark Lounge");
        ((EditText) search.findViewById(R.id.etSearch)).setText(query);
        ((View) waitFor(search, result).getParent().getParent()).performClick();
        // The query is typed and the result's row, two parents above the matching text view, is
        // tapped, which opens its chat.
        Activity chat = Host.followNext();
        assertEquals(ChatActivity.class, chat.getClass());
        return chat;
    }

    @Test
    public void searchFindsAPersonWhoseChatShowsTheirProfile() {
        // The query "@bo" narrows the list to Bob; the chat's second sliding tab is his profile,
        // which must show his title and address.
        Activity chat = searchAndOpen("@bo", "Bob Baker @bob");
        ((QuickReturnToolbars) chat.findViewById(R.id.quickReturnContent)).getSlidingTabs().getChildAt(1).performClick();
        waitFor(chat, "Designer");
        waitFor(chat, "bob@stub.test");
    }

    /** Searches the chat's history from its search screen; returns the results page the web view shows. */
    private static String searchHistory(Activity search, String query) throws Exception {
        // The query is submitted through the keyboard search action, after which the first child
        // of the fragment container, a web view, has loaded the results URL.
        EditText input = (EditText) search.findViewById(R.id.search_query);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = shadowOf((WebView) ((ViewGroup) search.findViewById(R.id.fragment_container)).getChildAt(0)).getLastLoadedUrl();
        // String.valueOf turns a missing cookie into the text "null" rather than passing null on.
        Request page = new Request.Builder().url(url).header("Cookie", String.valueOf(CookieManager.getInstance().getCookie(url))).build();
        // try-with-resources closes the response once its body is read; the result is the status
        // code, a space, then the page body.
        try (Response response = TerriblyInsecureTrustManager.createInsecureOkhttpClient().newCall(page).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    @Test
    public void historySearchListsTheMessagesThatHoldTheWord() throws Exception {
        // A message from Bob is posted first, so the history search has something to find.
        ChatScreensSupport.say(HOST, ChatScreensSupport.token(HOST, "bob@stub.test", "bob-pass"), "room", 10, "mockups are ready");
        Activity chat = SignedInSupport.openChat(HOST, "alice@stub.test", "alice-pass", "General");
        ((ChatHostToolbar) chat.findViewById(R.id.chat_host_toolbar)).getMenu().performIdentifierAction(R.id.chat_search_option, 0);
        Activity search = Host.followNext();
        String found = searchHistory(search, "mockups"), none = searchHistory(search, "zebra");
        assertTrue(found, found.contains("<b>Bob Baker</b>: mockups are ready"));
        // A search with no hits must still answer 200 but list no items.
        assertTrue(none, none.startsWith("200 ") && !none.contains("<li>"));
    }

    @Test
    public void roomFoundBySearchInvitesThePeoplePickedOnItsSheet() {
        Activity chat = searchAndOpen("gen", "General");
        final Menu menu = ((ChatHostToolbar) chat.findViewById(R.id.chat_host_toolbar)).getMenu();
        // Waits up to 10 s for the invite item to become visible before using it.
        assertTrue(Host.runUntil(() -> menu.findItem(R.id.chat_invite_people).isVisible(), 10000));
        menu.performIdentifierAction(R.id.chat_invite_people, 0);
        Activity invite = Host.followNext();
        assertEquals(InviteUsersActivity.class, invite.getClass());
        View carol = waitFor(invite, "Carol Chen @carol");
        waitFor(invite, "Dave Locked @dave");
        waitFor(invite, "Bob Baker @bob");
        // The signed-in user is not offered as someone to invite.
        assertNull(SignedInSupport.find(invite.getWindow().getDecorView(), "Alice Archer @alice"));
        PullUpSheet sheet = (PullUpSheet) invite.findViewById(R.id.invite_sheet);
        ViewGroup smallAvatars = (ViewGroup) invite.findViewById(R.id.small_avatars);

        ((View) carol.getParent().getParent()).performClick();
        // A second of main-looper time lets the pick take effect on screen before the sheet is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // One pick gives one small avatar and no overflow marker.
        assertEquals(1, smallAvatars.getChildCount());
        assertNull(smallAvatars.findViewById(R.id.plus_n_more));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.done).getVisibility());
        ((View) carol.getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the same person again unpicks her, which hides the sheet and empties the avatar
        // row.
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(0, smallAvatars.getChildCount());

        ((View) waitFor(invite, "Dave Locked @dave").getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        invite.findViewById(R.id.done).performClick();
        Activity confirm = Host.followNext();
        assertEquals(InviteConfirmActivity.class, confirm.getClass());
        waitFor(confirm, "Dave Locked");
        confirm.findViewById(R.id.send_invites).performClick();
        // Sending the invites must finish the confirm screen with RESULT_OK.
        assertTrue(Host.runUntil(confirm::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
