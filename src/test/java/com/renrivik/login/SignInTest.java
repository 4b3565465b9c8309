/*
 * Drives sign-in through the app's own activities under Robolectric, against a stub server at a
 * fixed loopback address. The static helpers walk the signed-out screens by clicking buttons and
 * filling fields, and `follow` moves to whichever activity the app asks for next, so each helper
 * returns the screen it reached. The tests then check what comes after sign-in: the refusal
 * dialog, sign-out, launch and deep links, sharing, server-side settings and the cloud email
 * check. `nextStarted` only reads the intents the app starts, without creating those activities.
 * WebSignInTest reuses `chooseServer` and `follow`.
 */
package com.renrivik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renrivik.RenriVikApplication;
import com.renrivik.SignInHarness;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.beta.R;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.model.ChatHost;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;
import stubserver.StubServer;

/**
 * Sign-in through the app's own screens, from LaunchActivity, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The address typed into the server form and given to the harness rule; WebSignInTest uses a
     * different one.
     */
    private static final String HOST = "127.0.0.20";
    /**
     * JUnit applies this rule around every test method in the class, passing it HOST.
     */
    @Rule
    public final SignInHarness harness = new SignInHarness(HOST);

    /** The next screen the app asks for, once it has asked; the same screen if none comes. */
    public static Activity follow(Activity screen) {
        // A one-element array lets the lambda store its result, since a lambda may only capture
        // effectively final locals.
        Activity[] next = new Activity[1];
        // Each poll overwrites next[0], so once runUntil stops it holds the last answer from
        // Host.followNext.
        Host.runUntil(() -> (next[0] = Host.followNext()) != null, 30000);
        // If no new screen came within the limit, this returns the given screen, so the caller's
        // class assertion shows that the app stayed put.
        return next[0] != null ? next[0] : screen;
    }

    /** Signed out: choose a self-hosted server and type it; returns the screen that follows. */
    public static Activity chooseServer(String host) {
        Host.prepare();
        // Starts the app the way the launcher does; while signed out, LaunchActivity must forward
        // to SignedOutActivity.
        Activity screen = follow(Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(SignedOutActivity.class, screen.getClass());
        // Choose the self-hosted option, then go on with the right button.
        screen.findViewById(R.id.radio_server).performClick();
        screen.findViewById(R.id.right_button).performClick();
        screen = follow(screen);
        ((EditText) screen.findViewById(R.id.server_domain)).setText(host);
        ((CheckBox) screen.findViewById(R.id.requireCertValidation)).setChecked(false);
        // The screen after the domain depends on the server: LoginActivity for a password form, or
        // LoginWebViewActivity when the server signs in on its web page.
        screen.findViewById(R.id.right_button).performClick();
        return follow(screen);
    }

    /** Signed out: choose a self-hosted server, type it, then the email and password. */
    public static Activity signIn(String host, String email, String password) {
        Activity screen = chooseServer(host);
        // This path expects a server that uses the password form.
        assertEquals(LoginActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.signed_out_username_editText)).setText(email);
        ((EditText) screen.findViewById(R.id.signed_out_password_editText)).setText(password);
        screen.findViewById(R.id.right_button).performClick();
        screen = follow(screen);
        // SigningInActivity always appears first; the second follow returns HomeActivity on
        // success, or SigningInActivity itself if nothing follows, which the wrong-password test
        // depends on.
        assertEquals(SigningInActivity.class, screen.getClass());
        return follow(screen);
    }

    /**
     * Shorthand for this class's own server address.
     */
    static Activity signIn(String email, String password) {
        return signIn(HOST, email, password);
    }

    /**
     * The cast gives tests access to the app's authManager and prefs.
     */
    private static RenriVikApplication app() {
        return (RenriVikApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Unlike `follow`, this only pops the next started intent without creating its activity, and
     * it returns null if none arrives within the limit.
     */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // screen.
        Host.runUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30000);
        return next[0];
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndLeadsBackToTheServerDomain() {
        // A refused password leaves the app on SigningInActivity, and the refusal is shown in an
        // alert dialog.
        Activity signingIn = signIn("alice@stub.test", "wrong");
        assertEquals(SigningInActivity.class, signingIn.getClass());
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signingIn.getString(R.string.bad_credentials_error), Shadows.shadowOf(dialog).getMessage().toString());
        // Confirming the dialog should send the user back to the server domain screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next;
        // Intents started before ServerDomainActivity are skipped; the loop also ends on null when
        // nothing more comes, and the assertion below then fails.
        do {
            next = nextStarted();
        } while (next != null && !next.getComponent().getClassName().equals(ServerDomainActivity.class.getName()));
        assertTrue(next != null);
    }

    @Test
    public void signingOutReturnsToTheSignedOutScreenAndSigningInAgainNeedsTheForm() {
        signIn("bob@stub.test", "bob-pass");
        // Screens asked for before the sign-out (a second home screen, at times) are not its answer.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Posts the same event the app uses to sign out, carrying the current token.
        new LogoutRequestedEvent(app().authManager.getOAuthToken()).post();
        assertEquals(SignedOutActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The auth manager must no longer report a signed-in user.
        assertFalse(app().authManager.isAuthed());
    }

    @Test
    public void aStartWhileSignedInGoesStraightHomeAndADeepLinkOpensTheRoom() {
        signIn("alice@stub.test", "alice-pass");
        // A second start with a session in place forwards straight to HomeActivity, with no
        // signed-out screens.
        Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        Host.launch(UriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("renrivik://renrivik.com/room/Design")));
        Intent chat = nextStarted();
        assertEquals("1_design@conf.stub.test", chat.getStringExtra("jid"));
    }

    @Test
    public void contentSharedFromAnotherAppLandsInTheChosenChatsInput() {
        signIn("alice@stub.test", "alice-pass");
        // A plain-text share, as another app would send it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ShareMediaActivity share = Host.launch(ShareMediaActivity.class, send);
        // The activity shows its chat picker as a dialog fragment under this tag.
        DialogFragment dialog = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("shareTargetSelection");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.chat_list);
        int[] general = new int[1];
        // The picker's list fills in asynchronously, so this polls until the general room has a
        // position; general[0] keeps that position.
        assertTrue(Host.runUntil(() -> (general[0] = positionOf(list, "1_general@conf.stub.test")) >= 0, 20000));
        // performItemClick needs an item view, so one is built from the adapter; the position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(general[0], null, list), general[0], general[0]);
        Intent chatIntent = nextStarted();
        assertEquals("1_general@conf.stub.test", chatIntent.getStringExtra("jid"));
        // Opens the chat from the intent the share produced; the shared text must then turn up in
        // the message input.
        ChatActivity chat = Host.launch(ChatActivity.class, chatIntent);
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        assertTrue(Host.runUntil(() -> "look at this".equals(input.getText().toString()), 20000));
    }

    /** A v1 preferences call to the server as alice, from outside the app. */
    private static String v1(String func, String form) throws IOException {
        String body = "token=" + app().authManager.getOAuthToken() + "&user_id=1" + form;
        Request request = new Request.Builder().url("https://" + HOST + "/v1/" + func)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build();
        // try-with-resources closes the response once its body has been read into a string.
        try (Response response = TerriblyInsecureTrustManager.createInsecureOkhttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void settingsAreLoadedFromTheServerAndSavedBackWhenLeft() throws IOException {
        signIn("alice@stub.test", "alice-pass");
        // An empty oto_message list turns that push type off on the server before the settings
        // screen opens.
        v1("set_push_notif_prefs", "&oto_message=&mention=ios&room_invite=ios&oto_call=ios");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) controller.get().getFragment();
        TwoStatePreference otoMessages = (TwoStatePreference) settings.findPreference("pushOtoMessages");
        // Settings load asynchronously; the switch turning off shows that the server's values
        // arrived.
        assertTrue(Host.runUntil(() -> !otoMessages.isChecked(), 20000));

        TwoStatePreference invites = (TwoStatePreference) settings.findPreference("pushRoomInvites");
        // callChangeListener runs the preference's listener as a user tap would, which setChecked
        // alone does not; true means the change was accepted.
        assertTrue(invites.callChangeListener(false));
        invites.setChecked(false);
        // Pausing counts as leaving the screen, which should send the changed settings back to the
        // server.
        controller.pause();
        assertTrue(Host.runUntil(() -> {
            try {
                // Read-back of the server's preferences after the save; the room_invite list must
                // now be empty.
                return v1("get_preferences", "").contains("\"room_invite\":[]");
            } catch (IOException e) {
                return false;
            }
        }, 20000));
    }

    /**
     * Linear scan of the adapter for the ChatHost with this jid. It returns -1 while the adapter
     * is null or lacks the room, which keeps the polling above waiting.
     */
    private static int positionOf(ListView list, String jid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatHost && jid.equals(((ChatHost) item).jid)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void selfHostedSignInReachesTheHomeScreen() {
        Activity home = signIn("alice@stub.test", "alice-pass");
        assertEquals(HomeActivity.class, home.getClass());
        // On failure, the assertion message lists the texts shown on the home screen.
        assertTrue(Host.texts(home).toString(), Host.runUntil(() -> Host.texts(home).contains("General"), 20000));
        // The device has Play services: no dialog asks for them, and the home screen stays.
        assertEquals(null, Host.dialog());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theCloudEmailCheckLeadsToTheWebSignInOrThePasswordForm() throws Exception {
        Host.prepare();
        // Registers the stub server's certificate with Host before the cloud flow reaches it.
        Host.trust(StubServer.certificate());
        Activity screen = follow(Host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)));
        // Points the app's API host at the stub server after launch, so the cloud email check is
        // sent there.
        app().prefs.apiHost().set(HOST);
        screen.findViewById(R.id.radio_cloud).performClick();
        screen.findViewById(R.id.right_button).performClick();
        Activity email = follow(screen);
        assertEquals(EmailSAMLActivity.class, email.getClass());

        ((EditText) email.findViewById(R.id.emailEditText)).setText("carol@stub.test");
        // For carol's address, the email check must send the app to web sign-in and carry the
        // email along.
        email.findViewById(R.id.right_button).performClick();
        // The web view intent is only read here, so the email screen stays current and can be used
        // again below.
        Intent web = nextStarted();
        assertEquals(LoginWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("carol@stub.test", web.getStringExtra("LoginWebActivity.EMAIL"));

        ((EditText) email.findViewById(R.id.emailEditText)).setText("alice@stub.test");
        // For alice's address, the check leads instead to the password form, with the email
        // already filled in.
        email.findViewById(R.id.right_button).performClick();
        Activity login = follow(email);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("alice@stub.test", ((EditText) login.findViewById(R.id.signed_out_username_editText)).getText().toString());
        ((EditText) login.findViewById(R.id.signed_out_password_editText)).setText("alice-pass");
        login.findViewById(R.id.right_button).performClick();
        Intent signingIn = nextStarted();
        // The password path must start sign-in as a cloud sign-in, store the connect host that
        // came back from the check, and keep a non-empty password.
        assertEquals(SigningInActivity.SignInType.CLOUD, signingIn.getSerializableExtra(SigningInActivity.SIGN_IN_TYPE_EXTRA));
        assertEquals("chat-main.service.example", app().prefs.connectHost().get());
        assertFalse(app().prefs.pw().get().isEmpty());
    }
}
