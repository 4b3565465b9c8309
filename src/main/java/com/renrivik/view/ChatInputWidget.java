/*
 * Implements the chat composer: a text field and send button, a file attachment preview, a camera
 * preview, an image picker, and a read-only banner that can replace the input. Text edits,
 * attachment changes and connection events all rerun refreshInterface, which decides whether
 * sending is enabled. The host calls setContentViewGroup to build the autocompleters, then
 * setChatListener, which restores the chat's saved draft and joins the event bus. Send, or Enter
 * on a hardware keyboard, either uploads the pending file with the text or hands the text to the
 * ChatListener. Detaching saves the pending attachment and releases subscriptions.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.ChatListener;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.FileUploader;
import com.renrivik.beta.R;
import com.renrivik.controls.EmoticonAutoCompleter;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.DismissShareDialogEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.events.PendingShareHandledEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.PendingShare;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.FileInfo;
import com.renrivik.util.FilePreviewUtils;
import com.renrivik.util.IntentUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.message.MessageAttachmentCameraPreview;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the editor-action listener for the text field, as the attachment preview's listener and
 * as the camera's capture listener, so callbacks from all three children land here.
 */
public class ChatInputWidget extends RelativeLayout implements TextView.OnEditorActionListener, FileAttachmentPreview.FileAttachmentListener, MessageAttachmentCameraPreview.ImageCaptureListener {
    private static final String TAG = "ChatInputWidget";

    @BindView(R.id.messageInput) EditText messageInput;
    @BindView(R.id.sendButton) Button sendButton;
    @BindView(R.id.fileAttachment) FileAttachmentPreview fileAttacher;
    @BindView(R.id.camera_preview) MessageAttachmentCameraPreview cameraPreview;
    @BindView(R.id.read_only_layout) LinearLayout readOnlyLayout;
    @BindView(R.id.read_only_textview) TextView readOnlyTextView;
    @BindView(R.id.input_layout) RelativeLayout inputLayout;
    @BindView(R.id.image_picker_view) ImagePickerView imagePickerView;

    /**
     * Filled in by initialize through the application component before any view is inflated, so
     * setupChildren and every later callback can use them.
     */
    @Inject RenriVikApplication app;
    @Inject EmoticonRepository emoticonRepo;
    @Inject EmoticonAutocompleteLoader emoticonLoader;
    @Inject UserRepository userRepo;
    @Inject FileUploader fileUploader;
    @Inject AppStateManager appState;
    @Inject UnreadTracker unreadTracker;
    @Inject AvatarProvider avatarProvider;
    @Inject PresenceTracker presenceTracker;
    @Inject PerfAnalyticsMonitor perfMonitor;
    @Inject RoomRepository roomRepo;

    /**
     * Set by setChatListener. Its jid keys the saved draft text and attachment, and send and the
     * pending-share handler call it directly, so setChatListener must run before either of them.
     */
    ChatListener listener;
    private OnSendButtonPressedListener messageListener;
    private EmoticonAutoCompleter emoticonAutocompleter;
    private MentionAutoCompleter mentionAutocompleter;
    /**
     * Collects the text-observable subscription so onDetachedFromWindow can end it in one call.
     */
    CompositeSubscription subscriptions;
    /**
     * The chat being composed for; a Room host also configures the mention autocompleter.
     */
    private ChatHost host;

    public ChatInputWidget(Context context) {
        super(context);
        initialize(context);
    }

    public ChatInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChatInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatInputWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Order matters: injection comes first so fields are ready, then inflation attaches
     * chat_input_widget to this layout, then ButterKnife binds the views that setupChildren
     * configures.
     */
    private void initialize(Context context) {
        RenriVikApplication.getComponent(context).inject(this);
        LayoutInflater.from(context).inflate(R.layout.chat_input_widget, this, true);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.white_top_border);
        setupChildren();
    }

    private void setupChildren() {
        // Each edit reruns the send-button check; for example, typing a first non-blank character
        // enables send while connected.
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                refreshInterface();
            }
        });
        messageInput.setOnEditorActionListener(this);
        fileAttacher.setFileAttachmentListener(this);

        subscriptions = new CompositeSubscription();
        Observable<String> inputObs = ChatTextUtils.newTextObservable(messageInput);
        Subscription inputSub = inputObs.subscribe(new Action1<String>() {
            @Override
            public void call(final String input) {
                // Keep the app state up to date so that we can properly save (and restore)
                // what the user has in thier input buffer.
                if (listener != null) {
                    appState.saveMessageInput(listener.getJid(), input);
                }
            }
        });

        cameraPreview.setImageCaptureListener(this);

        subscriptions.add(inputSub);
        // Populate the image picker view with the image already attached with the previewer
        setAttachmentView();
    }

    /**
     * Must run before setChatListener and before the view is detached. Both autocompleters are
     * built here from the given container and the message field, and setChatListener,
     * setOnMentionAutoCompleterListener and onDetachedFromWindow all use them.
     */
    public void setContentViewGroup(ViewGroup group) {
        this.emoticonAutocompleter = new EmoticonAutoCompleter(getContext(), emoticonRepo, emoticonLoader, group, messageInput);
        mentionAutocompleter = new MentionAutoCompleter(getContext(), appState, presenceTracker, userRepo, group, messageInput, unreadTracker, avatarProvider);
    }

    /**
     * Lets the attachment preview consume the result of a picker or camera activity, then rechecks
     * send, since a file may now be pending.
     */
    public void handleActivityResult(final int requestCode, int resultCode, final Intent data) {
        fileAttacher.handleActivityResult(requestCode, resultCode, data);
        refreshInterface();
    }

    /**
     * The optional press callback fires before send runs, so it sees the input before it is
     * cleared.
     */
    @OnClick(R.id.sendButton) void onSendClick() {
        if (messageListener != null) {
            messageListener.onSendButtonPressed();
        }
        send();
    }

    /**
     * Swaps the input area for the read-only banner and disables the text field; no method here
     * switches the input back.
     */
    public void setReadOnlyMode(final String url) {
        readOnlyLayout.setVisibility(VISIBLE);
        inputLayout.setVisibility(GONE);
        messageInput.setEnabled(false);

        SpannableString readOnlyText = new SpannableString(getResources().getString(R.string.read_only_text));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View textView) {
                IntentUtils.viewUri(getContext(), Uri.parse(url));
            }

            @Override
            public void updateDrawState(final TextPaint paint) {
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
            }
        };
        // The tappable part is characters 30 (inclusive) to 43 (exclusive) of read_only_text, so
        // these bounds must follow that string's wording. EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge outside the link.
        readOnlyText.setSpan(clickableSpan, 30, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readOnlyTextView.setText(readOnlyText);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the link does not
        // respond to taps.
        readOnlyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        readOnlyTextView.setHighlightColor(getResources().getColor(R.color.link_blue));
    }

    public FileAttachmentPreview getFileAttachmentView() {
        return fileAttacher;
    }

    private void loadAtMention(final String fromJid) {
        if (fromJid != null) {
            final Editable text = messageInput.getText();
            final int startPoint = messageInput.getSelectionStart();

            userRepo.getUserInfo(JIDUtils.bare(fromJid))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<User>() {
                        @Override
                        public void call(final User user) {
                            final String mentionName = user.mentionName;
                            if (mentionName != null) {
                                text.insert(startPoint, "@" + mentionName + " ");
                                // Moves the caret past the '@', the name and the trailing space.
                                // For name "ann" inserted at 5, "@ann " takes 5 characters, so the
                                // caret goes to 5 + 3 + 2 = 10.
                                int endPoint = startPoint + mentionName.length() + 2;
                                messageInput.setText(text);
                                messageInput.setSelection(endPoint);
                            }
                        }
                    }, new LogErrorAction(TAG, "Unable to find user for tapped jid: %s", fromJid));
        }
    }

    public void setText(final CharSequence text) {
        messageInput.setText(text);
    }


    /**
     * A pending file takes precedence: the trimmed text goes with it as the upload's message.
     * Otherwise the trimmed text is sent as a chat message. Either way the input and attachment
     * are cleared afterwards, and nothing happens when both are empty.
     */
    private void send() {
        FileInfo file = fileAttacher.getPendingFile();

        if (messageInput.getText().length() > 0 || file != null) {
            String message = messageInput.getText().toString().trim();
            if (file != null) {
                String jid = listener.getJid();
                fileUploader.submitUploadRequest(jid, message, file);
                clear();
            } else {
                sendMessage(message);
                clear();
            }
        }
    }

    private void sendMessage(String message) {
        // "s/".toUpperCase yields "S/", so a message starting with an upper-case "S/" has that
        // prefix rewritten in lower case; "S/foo/bar" becomes "s/foo/bar".
        if (message.startsWith("s/".toUpperCase(Locale.getDefault()))) {
            message = "s/" + message.substring("s/".length());
        }

        listener.onSendMessage(message);
    }


    /**
     * Send is enabled only when the app is fully connected, no attachment copy is in progress, and
     * there is non-blank text or a pending file. For example, text "   " with no file leaves it
     * disabled, while blank text with a pending file enables it once connected.
     */
    private void refreshInterface() {
        boolean empty = StringUtils.isBlank(messageInput.getText().toString()) && fileAttacher.getPendingFile() == null;
        boolean shouldDisable = !app.isFullyConnected || empty || fileAttacher.isCopyInProgress();
        sendButton.setEnabled(!shouldDisable);
    }

    @Override
    public void onAttachmentCleared() {
        // Deletes the local copy of the pending file from disk before clearing the preview. With
        // no pending file, both steps are skipped but send is still rechecked.
        FileInfo file = fileAttacher.getPendingFile();
        if (file != null) {
            new File(file.getUri().getPath()).delete();
            fileAttacher.clear();
        }
        refreshInterface();
    }

    @Override
    public void onAttachmentAdded() {
        refreshInterface();
    }

    /**
     * Hides the soft keyboard before showing the camera preview; the widget's context must be a
     * BaseSignedInActivity for the cast.
     */
    @Override
    public void onCameraRequest() {
        ((BaseSignedInActivity) getContext()).hideKeyboard();
        cameraPreview.show();
    }

    @Override
    public void onCameraHide() {
        // Called by imageCaptured as well as by the preview, so a finished capture also hides the
        // camera.
        cameraPreview.setVisibility(View.GONE);
    }

    @Override
    public void onImagePickerRequest() {
        // Skips the keyboard hide and the animation when the picker is already visible, so
        // repeated requests do not restart it.
        if (imagePickerView.getVisibility() != View.VISIBLE) {
            ((BaseSignedInActivity) getContext()).hideKeyboard();
            imagePickerView.animateImagePickerPreviewIn();
        }
    }

    @Override
    public void onImagePickerHide() {
        imagePickerView.animateImagePickerPreviewOut();
    }


    /**
     * Empties both the text and the attachment, then rechecks send, which disables it until new
     * content appears.
     */
    public void clear() {
        messageInput.setText(null);
        fileAttacher.clear();
        refreshInterface();
    }

    /**
     * Tears down what setupChildren, setContentViewGroup and setChatListener set up. It also saves
     * whatever attachment is pending, possibly null, under the chat's jid so that setChatListener
     * can restore it later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
        Event.eventBus.unregister(this);
        emoticonAutocompleter.onDestroy();
        mentionAutocompleter.onDestroy();

        if (listener != null) {
            appState.saveFileAttachmentInput(listener.getJid(), fileAttacher.getPendingFile());
        }
    }

    /**
     * Binds the widget to a chat. It restores saved draft text with the caret at its end, plus any
     * saved attachment, then registers on the bus last, once listener and host are set for the
     * handlers to read. Draft text is looked up by host.jid and the attachment by
     * listener.getJid().
     */
    public void setChatListener(ChatListener listener, ChatHost host) {
        this.listener = listener;
        this.host = host;
        setRoomOnMentionAutoCompleter();

        if (appState.getSavedMessageInput(host.jid) != null) {
            messageInput.setText(appState.getSavedMessageInput(host.jid));
            messageInput.setSelection(messageInput.getText().length());
        }

        if (appState.getSavedFileAttachmentInput(listener.getJid()) != null) {
            fileAttacher.setPendingFile(appState.getSavedFileAttachmentInput(listener.getJid()));
            refreshInterface();
        }
        Event.eventBus.registerSticky(this);
    }

    public void setOnMessageSentListener(OnSendButtonPressedListener listener) {
        this.messageListener = listener;
    }

    /**
     * Connection changes reach refreshInterface through app.isFullyConnected, so a failed or lost
     * connection disables send.
     */
    public void onEventMainThread(XMPPConnectionFailedEvent event) {
        refreshInterface();
    }

    public void onEventMainThread(DisconnectedEvent event) {
        refreshInterface();
    }

    /**
     * Also tells the performance monitor that sending became possible for this chat, but only once
     * both listener and host are known.
     */
    public void onEventMainThread(FullyConnectedEvent event) {
        refreshInterface();
        if (listener != null && host != null) {
            perfMonitor.chatSendEnabled(listener.getJid(), host.id);
        }
    }

    private void setRoomOnMentionAutoCompleter() {
        if (host instanceof Room) {
            mentionAutocompleter.setRoom((Room) host);
        }
    }

    /**
     * Tapping a message's sender inserts a mention of them into the draft.
     */
    public void onEventMainThread(final MessageSenderTappedEvent event) {
        loadAtMention(event.getFromJid());
    }

    /**
     * Applies a share aimed at this chat: a shared stream becomes the pending file, the input is
     * filled with subject then text, and events are posted marking the share handled and the
     * dialog dismissed. Shares for another jid are only logged.
     */
    public void onEventMainThread(final PendingShareRequestedEvent event) {
        final PendingShare share = event.getPendingShare();
        if (JIDUtils.equals(share.getTargetJid(), listener.getJid())) {
            if (share.isStream()) {
                fileAttacher.setFileInfo(new FileInfo(share.getStreamUri(), getContext(), FilePreviewUtils.canUriShowPreview(share.getStreamUri(), getContext())));
            }

            final StringBuilder input = new StringBuilder();
            // Skips empty values and the literal text "null". Subject "Hi" and text "see this"
            // give "Hi see this", while subject "null" gives just "see this".
            if (StringUtils.isNotEmpty(share.getSubject()) && !share.getSubject().equals("null")) {
                input.append(share.getSubject());
                input.append(' ');
            }

            if ((StringUtils.isNotEmpty(share.getText())) && !share.getText().equals("null")) {
                input.append(share.getText());
            }

            // Replaces any existing draft text instead of appending to it.
            messageInput.setText(input.toString());

            (new PendingShareHandledEvent()).post();
            (new DismissShareDialogEvent()).post();
        } else {
            Sawyer.v(TAG, "Received PendingShareRequested event for %s but my jid is %s", event.getPendingShare().getTargetJid(), listener.getJid());
        }
    }

    /**
     * Only Enter from a hardware keyboard is handled. It sends when the send button is enabled and
     * is reported as consumed either way, so the field's default handling is skipped.
     * Soft-keyboard actions arrive with another key code or a null event and return false.
     */
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        boolean handled = false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && hasHardwareKeyboard()) {
            if (sendButton.isEnabled()) {
                send();
            }
            handled = true;
        }

        return handled;
    }

    /**
     * True for any configuration reporting a keyboard type other than none, such as QWERTY or
     * 12-key.
     */
    private boolean hasHardwareKeyboard() {
        return getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Hands the attachment preview to the image picker so picks made there fill it; setupChildren
     * calls this during construction.
     */
    public void setAttachmentView() {
        imagePickerView.initImagePreviewPickerAdapter(fileAttacher);
    }

    private Animator getInputAnimator(ImagePickerView attachmentView) {
        ObjectAnimator imagePickerAnimator = ObjectAnimator.ofFloat(this, "translationY", attachmentView.getHeight(), 0);
        return imagePickerAnimator;
    }

    public ImagePickerView getImagePickerView() {
        return imagePickerView;
    }

    /**
     * Hides the camera, then attaches the captured JPEG as the pending file with preview enabled.
     */
    @Override
    public void imageCaptured(final File jpeg) {
        onCameraHide();
        fileAttacher.setFileInfo(new FileInfo(Uri.fromFile(jpeg), getContext(), true));
    }

    /**
     * Requires setContentViewGroup to have created the mention autocompleter first.
     */
    public void setOnMentionAutoCompleterListener(final MentionAutoCompleter.MentionAutoCompleterListener mentionListener) {
        mentionAutocompleter.setMentionAutoCompleterListener(mentionListener);
    }

    /**
     * Notified by onSendClick before sending; sends triggered by the Enter key do not call it.
     */
    public interface OnSendButtonPressedListener {
        void onSendButtonPressed();
    }
}
