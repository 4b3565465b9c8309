/*
 * Exercises IntentUtils.openFileViewer end to end. The class starts a server and fetches a token
 * once, and share() uploads a file over REST and returns its signed URL. Each test then opens that
 * file through a message span, the files list or a direct call. What was opened is read back
 * through nextStartedActivity(), which consumes one started intent per call. NAME_ASCENDING sorts
 * uppercase before lowercase, so aChat…, aContext… and aMissing… run before anotherType….
 */
package com.renrivik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atlassian.fileviewerlibrary.FileViewerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.pspdfkit.ui.PSPDFFragment;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.activities.ChatActivity;
import com.renrivik.beta.R;
import com.renrivik.controls.FilesList;
import com.renrivik.events.FileAddedEvent;
import com.renrivik.login.SignInTest;
import com.renrivik.render.FileViewerSpan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubserver.StubServer;

/**
 * Opening a file shared in a chat, from a message and from the files list and through IntentUtils.openFileViewer itself,
 * against the stand-in server's signed file URLs. The signed-in test runs first: a sign-in after the other tests here
 * hangs on a database connection that is never released.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {
    private static final String HOST = "127.0.0.12";
    private static final String BASE = "https://" + HOST;
    /**
     * Set once in startServer and shared by every test.
     */
    private static StubServer server;
    private static OkHttpClient http;
    private static String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(HOST, 443, Paths.get("stubs/server/seed.json"));
        http = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        // Password grant for the sharing account; its access_token is kept for all later requests.
        token = call(new Request.Builder().url(BASE + "/v2/oauth/token").post(RequestBody.create(MediaType.parse("application/json"),
                "{\"grant_type\":\"password\",\"username\":\"bob@stub.test\",\"password\":\"bob-pass\"}"))).get("access_token").getAsString();
    }

    @AfterClass
    public static void stopServer() {
        // Undoes the HttpsURLConnection change that activity() makes, so later test classes in
        // this JVM start without it.
        TerriblyInsecureTrustManager.unNukeHttpsUrlConnection();
        server.stop();
    }

    /** Both views in one sign-in: a second sign-in in this JVM meets the first app's connection. */
    @Test
    public void aChatPdfTappedInAMessageOrInTheFilesListIsShownInTheViewer() throws Exception {
        // The PDF has two pages, so both the downloaded bytes and the viewer's page count can be
        // checked against it.
        byte[] pdf = pdf();
        Activity chat = chatWithSharedFile("report.pdf", pdf);
        // The message link is the first TextView whose Spanned text names the file and carries a
        // FileViewerSpan; clicking that span does what a tap would.
        TextView link = find(chat.getWindow().getDecorView(), TextView.class,
                v -> v.getText() instanceof Spanned && v.getText().toString().contains("report.pdf")
                        && ((Spanned) v.getText()).getSpans(0, v.length(), FileViewerSpan.class).length > 0);

        ((Spanned) link.getText()).getSpans(0, link.length(), FileViewerSpan.class)[0].onClick(link);

        // The viewer intent points at a local file, and equal bytes show that the signed URL was
        // downloaded whole.
        Intent viewer = nextStartedActivity();
        assertArrayEquals(pdf, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
        FileViewerActivity shown = Robolectric.buildActivity(FileViewerActivity.class, viewer).setup().get();
        assertEquals("report.pdf", shown.getTitle());
        PSPDFFragment fragment = (PSPDFFragment) shown.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The document loads asynchronously, so it is polled for up to 5 s; a count of 2 matches
        // the single newPage call in pdf().
        assertTrue(Host.runUntil(() -> fragment.getDocument() != null, 5000));
        assertEquals(2, fragment.getDocument().getPageCount());

        FilesList list = find(chat.getWindow().getDecorView(), FilesList.class, v -> true);
        // The list fills in the background, so the test waits up to 20 s for a row before clicking
        // position 0.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        list.performItemClick(null, 0, 0);

        assertArrayEquals(pdf, Files.readAllBytes(new File(nextStartedActivity().getData().getPath()).toPath()));

        // Taken away just after a new file is announced, and again while it fetches, the list
        // fetches once it is back and ends its loading.
        ViewGroup parent = (ViewGroup) list.getParent();
        // Taken from the parent so it stays reachable while the list is detached.
        View spinner = parent.findViewById(R.id.listViewProgressBar);
        new FileAddedEvent(list.getChatHost().jid).post();
        parent.removeView(list);
        // Advances the main looper 4 s while the list is detached, so work the event scheduled
        // runs with the list off-screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        parent.addView(list);
        parent.removeView(list);
        parent.addView(list);
        ShadowLooper.idleMainLooper();
        assertTrue(Host.runUntil(() -> spinner.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aContextWrappingTheActivityOpensTheViewer() throws Exception {
        // Only the started component is checked here, not the downloaded bytes.
        String url = share("wrapped.pdf", pdf());

        // A ContextThemeWrapper is not itself an Activity, yet the viewer must still start through
        // it.
        IntentUtils.openFileViewer(new ContextThemeWrapper(activity(), R.style.RenrivikTheme), url);

        assertEquals(FileViewerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherTypeFallsBackToTheBrowserWhenConversionFails() throws Exception {
        // A non-PDF file, for which a view of the URL itself is expected instead of the file
        // viewer.
        String url = share("notes.txt", "plain notes".getBytes(StandardCharsets.UTF_8));
        Activity chat = activity();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Lets ACTION_VIEW on this exact URL resolve in the shadow package manager, so the
        // fallback intent has an activity to go to.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);

        IntentUtils.openFileViewer(chat, url, url);

        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The fallback carries the signed URL, not a local path as in the PDF case.
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void aMissingFileShowsTheViewerErrorAndANullUrlNothing() {
        Activity chat = activity();
        // A null URL must return without starting anything or throwing.
        IntentUtils.openFileViewer(chat, null);
        IntentUtils.openFileViewer(chat, BASE + "/files/unknown/gone.pdf?thumb=0&expires=0&sig=none", null);

        // The toast arrives asynchronously, so it is polled for up to 5 s; its text is
        // fileviewer_download_failed formatted with the status.
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(chat.getString(R.string.fileviewer_download_failed, "HTTP 403"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // What HttpApi.setApiHost does when certificate validation is off.
        TerriblyInsecureTrustManager.nukeHttpsUrlConnection();
        return activity;
    }

    /** Bob shares the file in General; Alice signs in on the app's screens and opens General. */
    private static Activity chatWithSharedFile(String name, byte[] data) throws Exception {
        share(name, data);
        Activity home = SignInTest.signIn(HOST, "alice@stub.test", "alice-pass");
        // Opens the room by its JID and waits up to 20 s for the shared file's name to appear
        // among the chat's texts.
        Activity chat = Host.launch(ChatActivity.class, ChatActivity.buildIntent(home, "1_general@conf.stub.test"));
        assertTrue(Host.runUntil(() -> Host.texts(chat).contains(name), 20000));
        // Screens the home screen asked for meanwhile are not what the tests look for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return chat;
    }

    private static Intent nextStartedActivity() {
        // The one-element array lets the polling lambda keep the intent it took, and each take
        // removes that intent from the queue. If no activity has started after 10 s, the assertion
        // fails.
        Intent[] next = new Intent[1];
        Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Searches depth-first, a view before its children, and returns the first match or null; for a
     * view that is not a ViewGroup the loop runs zero times.
     */
    private static <V extends View> V find(View view, Class<V> type, Predicate<V> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Bob shares the file in room General; returns its signed URL, as FileUrlResolver gets it. */
    private static String share(String name, byte[] data) throws Exception {
        call(new Request.Builder().url(BASE + "/v2/room/10/share/file").post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), data)).build()));
        // Reads the id of the newest history item, so the upload must be the room's latest
        // message.
        String id = call(new Request.Builder().url(BASE + "/v2/room/10/history/latest?max-results=1")).getAsJsonArray("items")
                .get(0).getAsJsonObject().getAsJsonObject("authenticated_file").get("id").getAsString();
        // Exchanges the file id for its signed temp_url.
        return call(new Request.Builder().url(BASE + "/v2/file/" + id + "/signed/false")).get("temp_url").getAsString();
    }

    private static JsonObject call(Request.Builder request) throws Exception {
        try (Response response = http.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
            String body = response.body().string();
            // An empty body gives null; any other body must be a JSON object, or getAsJsonObject
            // throws.
            return body.isEmpty() ? null : new JsonParser().parse(body).getAsJsonObject();
        }
    }

    private static byte[] pdf() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        // The writer is bound before open(); newPage starts the second page, and close() flushes
        // into out before its bytes are taken.
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("First page"));
        document.newPage();
        document.add(new Paragraph("Second page"));
        document.close();
        return out.toByteArray();
    }
}
