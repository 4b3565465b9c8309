/*
 * Checks that the message list's view factory picks a row view class for each kind of message and
 * that the row then shows the message. bind asks the factory for a view of the type it computes
 * for the message, asserts the class, attaches the view to a themed activity and then sets the
 * message. Its retry and code-tap callbacks store the message they receive in fields the tests
 * read. message() builds a base message from one sender, and withMetadata adds one metadata map
 * built from alternating keys and values, which selects the preview rows.
 */
package com.renrivik.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.extensions.FileExtension;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageFormat;
import com.renrivik.model.RenriVikMessageStatus;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.model.cards.Card;
import com.renrivik.model.cards.CardStyle;
import com.renrivik.renderEngine.spans.MonospaceSpan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubhost.Host;

/**
 * Each kind of message gets its own row view, which shows the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListViewFactoryImplTest {

    private final MessageListViewFactoryImpl factory = new MessageListViewFactoryImpl();
    private Activity activity;
    private RenriVikMessage retried;
    private RenriVikMessage codeClicked;

    @Before
    public void setUp() {
        Host.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set here, before bind creates any row.
        activity.setTheme(R.style.RenrivikTheme);
    }

    private static RenriVikMessage.Builder message(String body) {
        // The same sender, id and time are shared by every message here; tests override fields on
        // the returned builder.
        return RenriVikMessage.newBuilder().fromJid("dev@conf.stub.test/Bob").displayName("Bob").rawBody(body)
                .messageId("m1").microsEpoch(1500000000000000L);
    }

    private static RenriVikMessage withMetadata(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs keys and values by position, so ("type", "link", "url", "u") gives {type=link,
        // url=u}; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return message("look").metadatas(Collections.singletonList(data)).build();
    }

    private <T extends View> T bind(RenriVikMessage msg, Class<T> type) {
        // Creates the row for the type the factory computes, so a wrong type mapping fails the
        // class check below.
        View v = factory.createViewForType(activity, factory.getMessageViewType(msg), new RetryMessageListener() {
            @Override
            public void onRetryMessage(RenriVikMessage message) {
                retried = message;
            }

            @Override
            public void onDeleteMessage(RenriVikMessage message) {
            }
        }, (message, id) -> codeClicked = message);
        // Requires the exact class; a subclass would also fail.
        assertEquals(type, v.getClass());
        // Attached, so that what the row posts (ButterKnife re-enabling taps) runs.
        activity.setContentView(v);
        ((MessageView) v).setMessage(msg);
        return type.cast(v);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chatMessagesShowSenderAndRenderedText() {
        RegularMessageView v = bind(message("hi @nobody").build(), RegularMessageView.class);
        assertEquals("Bob", text(v, R.id.senderTextView));
        assertEquals("hi @nobody", text(v, R.id.messageTextView));
        // Sharing gives the raw body unchanged.
        assertEquals("hi @nobody", v.getShareableMessage());

        v = bind(message("/me waves").build(), RegularMessageView.class);
        // A "/me" body is shown as the sender's name followed by the rest of the text.
        assertEquals("Bob waves", text(v, R.id.messageTextView));

        // An empty body that has an edit id shows the tombstone string instead.
        v = bind(message("").latestEditId("e1").build(), RegularMessageView.class);
        assertEquals(activity.getString(R.string.message_tombstone), text(v, R.id.messageTextView));
    }

    @Test
    public void imagesAreShownFromCacheThenRenderedAgainOnceLoaded() {
        RegularMessageView v = bind(message("<img src=\"http://127.0.0.1:9/a.png\">").messageFormat(RenriVikMessageFormat.HTML)
                .build(), RegularMessageView.class);
        TextView shown = v.findViewById(R.id.messageTextView);
        // An HTML image first shows a ColorDrawable placeholder.
        Drawable placeholder = image(shown);
        assertTrue(placeholder instanceof ColorDrawable);
        // Waits up to 20 s for the span's drawable to be replaced by any other drawable.
        assertTrue(Host.runUntil(() -> image(shown) != placeholder, 20000));
    }

    private static Drawable image(TextView view) {
        // Takes the first image span over the first character; this throws if the text does not
        // start with an image.
        return ((Spanned) view.getText()).getSpans(0, 1, ImageSpan.class)[0].getDrawable();
    }

    @Test
    public void failedMessageOffersRetry() {
        // With no message id and FAILED status, the fail button is visible.
        RenriVikMessage failed = message("lost").messageId(null).status(RenriVikMessageStatus.FAILED).build();
        RegularMessageView v = bind(failed, RegularMessageView.class);
        View fail = v.findViewById(R.id.fail_button);
        assertEquals(View.VISIBLE, fail.getVisibility());
        fail.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted retry work, then checks that the same instance was passed back and the
        // button is hidden.
        ShadowLooper.idleMainLooper();
        assertSame(failed, retried);
        assertEquals(View.GONE, fail.getVisibility());
    }

    @Test
    public void codeIsMonospaceAndOpensOnTap() {
        RenriVikMessage code = message("/code x = f(1)").build();
        CodeSnippetMessageView v = bind(code, CodeSnippetMessageView.class);
        Spanned shown = (Spanned) ((TextView) v.findViewById(R.id.messageTextView)).getText();
        // The "/code" prefix is stripped and the rest gets exactly one monospace span.
        assertEquals("x = f(1)", shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), MonospaceSpan.class).length);
        // Tapping "more" must pass the same message instance to the code-tap callback.
        v.findViewById(R.id.code_container_more).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(code, codeClicked);
    }

    @Test
    public void roomNoticesAreSentences() {
        RenriVikMessage topic = message("Launch").messageType(RenriVikMessageType.ROOM_TOPIC_CHANGE)
                .messageFormat(RenriVikMessageFormat.TEXT).build();
        NotificationMessageView v = bind(topic, NotificationMessageView.class);
        assertEquals("Bob changed the topic to: Launch", text(v, R.id.notification_message));
        // The notice row keeps no message: getMessage returns null.
        assertNull(v.getMessage());
    }

    @Test
    public void previewsShowTheirMetadata() {
        String[] tapped = new String[1];
        LinkMessageView link = bind(withMetadata("type", "link", "url", "http://example.com", "title", "Example"),
                LinkMessageView.class);
        assertTrue(text(link, R.id.linkInfo).contains("Example"));
        // The listener receives the view and share URIs; the test keeps the view URI, which must
        // be the metadata url.
        link.setMediaClickListener((view, viewUri, shareUri) -> tapped[0] = viewUri);
        link.findViewById(R.id.linkImage).performClick();
        assertEquals("http://example.com", tapped[0]);

        TwitterMessageView tweet = bind(withMetadata("type", "twitter_status", "text", "Shipped", "name", "Ann",
                "screen_name", "ann", "url", "http://t.example/ann"), TwitterMessageView.class);
        // The tweet text is the status, a newline, then "-name (@screen_name)".
        assertTrue(text(tweet, R.id.tweet).startsWith("Shipped\n-Ann (@ann)"));

        MessageVideoView video = bind(withMetadata("type", "video", "title", "Demo", "views", "7", "author", "Cy",
                "url", "http://v.example/1"), MessageVideoView.class);
        // Video info is the title, the view count with "views", then the author, one per line.
        assertEquals("Demo\n7 views\nCy", text(video, R.id.content));

        MessageAttachmentPreview gif = bind(withMetadata("type", "image", "url", "http://i.example/a",
                "mp4", "http://i.example/a.mp4"), MessageAttachmentPreview.class);
        // An image preview with an mp4 url shows the video view and hides the still image.
        assertEquals(View.VISIBLE, gif.findViewById(R.id.video).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void filesAndIntegrationsAndHeader() {
        FileExtension file = FileExtension.newBuilder().name("notes.pdf").size(2048).url("http://f.example/notes.pdf").build();
        MessageAttachmentView attachment = bind(message("").fileData(file).build(), MessageAttachmentView.class);
        // The attachment row shows the file name.
        assertTrue(text(attachment, R.id.attachmentInfoView).contains("notes.pdf"));

        IntegrationMessageView integration = bind(message("Build <b>passed</b>").messageType(RenriVikMessageType.SYSTEM)
                .messageFormat(RenriVikMessageFormat.HTML).color("green").build(), IntegrationMessageView.class);
        // HTML markup is rendered, so only its text remains.
        assertEquals("Build passed", text(integration, R.id.messageTextView));
        // Without a card, the card header stays hidden.
        assertEquals(View.GONE, integration.findViewById(R.id.card_header).getVisibility());

        // A card without a link keeps no earlier card's host and ignores a tap on its header.
        integration.setMessage(message("").messageType(RenriVikMessageType.SYSTEM)
                .card(Card.newBuilder().style(CardStyle.LINK).title("Deploy").url("http://ci.example/1").build()).build());
        // The second card reuses the row; because it has no url, its subtext must be empty rather
        // than the earlier card's host.
        integration.setMessage(message("").messageType(RenriVikMessageType.SYSTEM)
                .card(Card.newBuilder().style(CardStyle.LINK).title("Deploy done").build()).build());
        assertEquals("", text(integration, R.id.subtext));
        // The tap must not throw; nothing else is asserted.
        integration.findViewById(R.id.card_text_container).performClick();

        // The header type maps to its own view class; it is created here without listeners.
        assertEquals(MessageListHeaderView.class,
                factory.createViewForType(activity, factory.getHeaderViewType(), null, null).getClass());
    }
}
