/*
 * Opens the General room's chat as a signed-in user and walks its four tabs in one flow, so each
 * step depends on the ones before. The test checks how icon colours follow the selection and what
 * the info tab shows. A file attached through share events and a sent link must then appear in the
 * files and links tabs.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renrivik.fragment.ChatScreensSupport.row;
import static com.renrivik.view.SignedInSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renrivik.SignInHarness;
import com.renrivik.beta.R;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.model.PendingShare;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import stubhost.Host;

/**
 * The tabs beside a room's chat: who is here, and the files and links shared, after alice attaches
 * a file and sends a link.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTabsTest {
    private static final String HOST = "127.0.0.42";
    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /** The colours of the tab icons' middles, and of the header behind them last. */
    private static List<Integer> iconColours(Activity chat, ViewGroup tabs) {
        // One entry per tab, the centre pixel of the drawable each ImageView currently shows, plus
        // the header colour; four tabs give five entries.
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            Bitmap icon = ((BitmapDrawable) ((ImageView) tabs.getChildAt(i)).getDrawable().getCurrent()).getBitmap();
            colours.add(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        }
        colours.add(((ColorDrawable) chat.findViewById(R.id.quickReturnContent).getBackground()).getColor());
        return colours;
    }

    @Test
    public void infoFilesAndLinksTabsShowTheRoom() throws Exception {
        Activity chat = SignedInSupport.openChat(HOST, "alice@stub.test", "alice-pass", "General");
        ViewGroup tabs = ((QuickReturnToolbars) chat.findViewById(R.id.quickReturnContent)).getSlidingTabs();
        // Each tab's icon has a colour of its own, unlike the header's; the selected one changes.
        List<Integer> chatSelected = iconColours(chat, tabs);
        tabs.getChildAt(1).performClick();
        List<Integer> infoSelected = iconColours(chat, tabs);
        // Five distinct values means no two icons share a colour, and none shares the header's, in
        // either selection state.
        assertEquals(5, new HashSet<>(chatSelected).size());
        assertEquals(5, new HashSet<>(infoSelected).size());
        // Only the first two icons, the one deselected and the one selected, are compared across
        // the click.
        assertNotEquals(chatSelected.get(0), infoSelected.get(0));
        assertNotEquals(chatSelected.get(1), infoSelected.get(1));
        waitFor(chat, "People here");
        // The signed-in person's own row follows their own presence.
        assertTrue(Host.runUntil(() -> "Available".equals(((TextView) row(waitFor(chat, "Alice Archer")).findViewById(R.id.subtext)).getText().toString()), 10000));
        // Nothing is shared yet at this point, so the empty-files text must be present.
        waitFor(chat, "No files have been shared here yet");

        // A small text file in the app's cache dir, used as the attachment.
        File file = new File(chat.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("some notes".getBytes("UTF-8"));
        }
        chat.findViewById(R.id.upload_file_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.upload_select_file));
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A file shared into the chat from another app is attached the same way; tapping it offers
        // to remove it again.
        new PendingShareRequestedEvent(new PendingShare(Uri.fromFile(file), null, null, "1_general@conf.stub.test")).post();
        // Send becomes enabled once the shared file is attached, even with no text.
        assertTrue(Host.runUntil(() -> chat.findViewById(R.id.sendButton).isEnabled(), 10000));
        // Tapping the upload button with a file attached opens a dialog; its negative button
        // removes the attachment, after which send is disabled again.
        chat.findViewById(R.id.upload_file_button).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(chat.findViewById(R.id.sendButton).isEnabled());

        // The file is attached again, now with text, and the two are sent together.
        new PendingShareRequestedEvent(new PendingShare(Uri.fromFile(file), "the notes", null, "1_general@conf.stub.test")).post();
        assertTrue(Host.runUntil(() -> chat.findViewById(R.id.sendButton).isEnabled(), 10000));
        chat.findViewById(R.id.sendButton).performClick();

        // Lets the send finish before the link message replaces the input.
        ShadowLooper.idleMainLooper();
        ((EditText) chat.findViewById(R.id.messageInput)).setText("read https://example.com/page");
        chat.findViewById(R.id.sendButton).performClick();

        // Tab 2 lists the attached file and tab 3 the link, and tab 3 stays selected after its
        // click.
        tabs.getChildAt(2).performClick();
        waitFor(chat, "notes.txt");
        tabs.getChildAt(3).performClick();
        waitFor(chat, "example.com/page");
        assertTrue(tabs.getChildAt(3).isSelected());
    }
}
