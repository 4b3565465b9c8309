/*
 * Signs in through SignInHarness and SignedInSupport, opens the General room's chat and drives its
 * views directly. The first test types into the input, taps autocomplete rows found by their text,
 * posts share and unread events and switches tabs, all in one flow, so each step depends on the
 * ones before. The second test attaches a generated image as the chooser's result and looks for
 * its preview.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrivik.view.SignedInSupport.tapRow;
import static com.renrivik.view.SignedInSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.beta.R;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.model.PendingShare;
import com.renrivik.model.User;
import com.renrivik.view.message.MessageAttachmentPreview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import stubhost.Host;

/**
 * A room's chat screen as alice: the toolbar and tabs, and the input (send, @mention and emoticon
 * autocomplete, a shared text filled in).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private static final String HOST = "127.0.0.41";
    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /**
     * Polls up to 5 s, advancing the main looper 100 ms per round so the filtered list can update,
     * until the mention names equal expected in order. The final assertEquals then reports the
     * difference if they never did.
     */
    private static void assertMentions(final Activity chat, String... expected) {
        final List<String> names = new ArrayList<>();
        final ListView list = (ListView) chat.findViewById(R.id.mention_list);
        Host.runUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            names.clear();
            for (int i = 0; i < list.getCount(); i++) {
                names.add(((User) list.getItemAtPosition(i)).mentionName);
            }
            return names.equals(Arrays.asList(expected));
        }, 5000);
        assertEquals(Arrays.asList(expected), names);
    }

    @Test
    public void roomChatShowsToolbarTabsAndSendsWithAutocomplete() {
        Activity chat = SignedInSupport.openChat(HOST, "alice@stub.test", "alice-pass", "General");
        ChatHostToolbar toolbar = (ChatHostToolbar) chat.findViewById(R.id.chat_host_toolbar);
        assertEquals("General", toolbar.getTitle().toString());
        assertEquals("Everything and nothing", toolbar.getSubtitle().toString());
        QuickReturnToolbars header = (QuickReturnToolbars) chat.findViewById(R.id.quickReturnContent);
        ViewGroup tabs = header.getSlidingTabs();
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());

        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        View send = chat.findViewById(R.id.sendButton);
        // Send stays disabled while the input is empty.
        assertFalse(send.isEnabled());
        input.setText("hi @bo");
        // The caret goes to the end, where the "@bo" being typed is what the autocomplete reads.
        input.setSelection(input.length());
        View bob = waitFor(chat, "Bob Baker (@bob)");
        // the header makes room for the mention list, and comes back on another tab
        assertTrue(header.isHidden());
        tapRow(bob);
        // Tapping a row replaces the partial "@bo" with the full mention and a trailing space.
        assertEquals("hi @bob ", input.getText().toString());
        // Appending keeps the earlier text, and "(cof" then offers the emoticon row.
        input.append("(cof");
        tapRow(waitFor(chat, "(coffee)"));
        assertEquals("hi @bob (coffee) ", input.getText().toString());

        assertTrue(send.isEnabled());
        send.performClick();
        // Sending clears the input, and the sent text then shows in the chat.
        assertEquals("", input.getText().toString());
        waitFor(chat, "hi @bob (coffee)");

        // a word of the name or the mention name starts with the text; @all and @here come first,
        // then by fit (mention name starts with it > in the room > name starts with it), then name
        input.setText("@");
        // With only "@" every candidate matches, so this list shows the whole ordering.
        assertMentions(chat, "all", "here", "alice", "bob", "carol", "dave", "RenriVik");
        input.setText("@b");
        assertMentions(chat, "bob", "RenriVik");
        input.setText("@r");
        assertMentions(chat, "all", "here", "RenriVik");
        input.setText("");

        // A share for this room fills the input with the subject, a space and the text.
        new PendingShareRequestedEvent(new PendingShare(null, "shared text", "Subject", "1_general@conf.stub.test")).post();
        assertEquals("Subject shared text", input.getText().toString());

        // unread messages in other chats show on the toolbar's badge, those of this chat do not
        RenriVikApplication app = (RenriVikApplication) chat.getApplication();
        // General gets one unread and Design two. The badge reads "2" because only the other chat
        // counts, and the badge is gone once Design is cleared.
        app.unreadTracker.incrementUnreadCount("1_general@conf.stub.test");
        app.unreadTracker.incrementUnreadCount("1_design@conf.stub.test");
        app.unreadTracker.incrementUnreadCount("1_design@conf.stub.test");
        assertNotNull(SignedInSupport.find(toolbar, "2"));
        app.unreadTracker.clear("1_design@conf.stub.test");
        assertNull(SignedInSupport.find(toolbar, "2"));

        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // After a second of main-looper time the header is fully back, with no translation left.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(header.isHidden());
        assertEquals(0f, header.getTranslationY(), 0f);
    }

    @Test
    public void imageChosenOnThePhoneIsSentAndShowsItsPreview() throws Exception {
        Activity chat = SignedInSupport.openChat(HOST, "alice@stub.test", "alice-pass", "General");
        View send = chat.findViewById(R.id.sendButton);
        // The upload button shows up asynchronously, so it is polled for up to 10 s.
        assertTrue(Host.runUntil(() -> chat.findViewById(R.id.upload_file_button) != null, 10000));
        chat.findViewById(R.id.upload_file_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the select-file item as if tapped; the chooser intent it starts is kept for
        // receiveResult.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.upload_select_file));
        Intent chooser = Shadows.shadowOf(chat).getNextStartedActivity();
        assertFalse(send.isEnabled());

        File file = new File(java.nio.file.Files.createTempDirectory("photos").toFile(), "swatch.png");
        // The picked image is a 40 by 40 PNG written with ImageIO on the test JVM.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        // Returns the file URI as the chooser's result; send becomes enabled once the attachment
        // is ready.
        Shadows.shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(Host.runUntil(send::isEnabled, 10000));
        send.performClick();
        View row = waitFor(chat, "swatch.png");
        // Climbs from the text view with the file name up to its MessageAttachmentPreview, or to
        // null at the root.
        while (row != null && !(row instanceof MessageAttachmentPreview)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        assertTrue("a preview row", row != null && row.findViewById(R.id.revealer).isShown());
    }
}
