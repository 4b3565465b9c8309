/*
 * Drives the create-room form as alice against the stub server. The first test fills in name,
 * topic and private privacy and submits. It then follows the form, once finished, to the new chat,
 * and accepts the offered invite dialog to reach InviteUsersActivity. The second test checks that
 * an over-long name disables the button with an error, and that a name already in use is refused
 * with a toast while the form stays open.
 */
package com.renrivik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.renrivik.SignInHarness;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.CreateRoomActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.beta.R;
import com.renrivik.view.SignedInSupport;

import org.apache.commons.lang3.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

/**
 * Creating a room: the form's checks, the room made on the server, its chat opened with an offer
 * to invite people.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomFragmentTest {
    private static final String HOST = "127.0.0.54";

    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /**
     * Signs alice in first, so the form is launched on top of a signed-in home screen.
     */
    private static CreateRoomActivity form() {
        HomeActivity home = SignedInSupport.signIn(HOST, "alice@stub.test", "alice-pass");
        return Host.launch(CreateRoomActivity.class, new Intent(home, CreateRoomActivity.class));
    }

    @Test
    public void createsAPrivateRoomThenOpensItAndOffersToInvitePeople() {
        CreateRoomActivity form = form();
        ((EditText) form.findViewById(R.id.name)).setText("Launch");
        ((EditText) form.findViewById(R.id.topic)).setText("Go time");
        // Tapping the private description is what selects private privacy in this form.
        form.findViewById(R.id.privacy_private_desc).performClick();
        form.findViewById(R.id.create).performClick();

        // The form finishes only after the server has created the room, which can take longer,
        // hence the 20000 ms.
        assertTrue(Host.runUntil(() -> form.isFinishing(), 20000));
        Activity chat = Host.followNext();
        assertEquals(ChatActivity.class, chat.getClass());
        // The jid is built from the lowercased name "Launch" with the same "1_" prefix as the
        // other room jids, e.g. "1_launch@...".
        assertTrue(((ChatActivity) chat).getJid().startsWith("1_launch@"));
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The invite screen is started from the chat activity, so its own shadow is read, not the
        // application's.
        assertEquals(InviteUsersActivity.class.getName(), Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesANameInUseAndTooLongInput() {
        CreateRoomActivity form = form();
        EditText name = (EditText) form.findViewById(R.id.name);
        // 51 characters is one over the 50 limit; the button disables and the error shows while
        // typing, without a tap.
        name.setText(StringUtils.repeat('x', 51));
        assertFalse(form.findViewById(R.id.create).isEnabled());
        assertEquals("The name can be at most 50 characters", ((TextInputLayout) form.findViewById(R.id.name_layout)).getError());

        // "General" already exists on the stub server, so creating it must fail with a toast.
        name.setText("General");
        form.findViewById(R.id.create).performClick();
        assertEquals("A room with this name already exists", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this just lets background work run for the full second
        // before checking the form stayed open.
        Host.runUntil(() -> false, 1000);
        assertFalse(form.isFinishing());
        // No chat opens; the sign-in may still ask for a second home screen, which is no answer here.
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Drains every remaining started intent; any ChatActivity among them would fail here.
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
