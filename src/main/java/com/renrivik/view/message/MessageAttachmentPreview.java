/*
 * Renders a chat message that carries a media attachment: header, avatar, date divider, text body,
 * attachment line, and an image or video preview inside a RevealView. setMessage fills the child
 * views, cancels pending requests through resetSubscriptions, then picks the preview source,
 * either the file's thumbnail or the first metadata map's mp4 or image. A file without a url is
 * resolved through FileUrlResolver to a signed url, both for the thumbnail and when the preview is
 * clicked. The two Rx subscriptions are held in thumbSub and fileSub and dropped on the next
 * setMessage and on detach. Reveal and hide events from RevealView go to the state listener.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.extensions.FileExtension;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.net.CacheSafeGlideUrl;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.TextureViewVideoPlayer;

import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageAttachmentPreview extends AbstractMessageRelativeLayout implements MediaPreview, MessageView,
                                                                           RevealView.RevealListener,
                                                                           ShareableMessageView, StatefulMessageView {
    private static final String TAG = MessageAttachmentPreview.class.getSimpleName();

    @BindView(R.id.headerView) HeaderMessageView headerView;
    @BindView(R.id.message) CoreMessageView messageView;
    @BindView(R.id.showMoreLessView) ShowMoreLessView showMoreLessView;
    @BindView(R.id.attachmentInfoView) MessageAttachmentInfoView attachmentInfoView;
    @BindView(R.id.revealer) RevealView revealView;
    @BindView(com.pspdfkit.R.id.image) ImageView imageView;
    @BindView(R.id.video) TextureViewVideoPlayer videoView;
    @BindView(com.pspdfkit.R.id.icon) ImageView avatar;
    @BindView(R.id.dateDivider) DateHeaderView dateDivider;

    /**
     * Dimensions are in pixels; setImage casts them to int to cap the size Glide loads.
     */
    @BindDimen(R.dimen.message_attachment_image_max_width) float maxThumbnailWidth;
    @BindDimen(R.dimen.message_attachment_image_max_height) float maxThumbnailHeight;

    /**
     * Set by the app component in initialize. networkScheduler is where the thumbnail url request
     * runs, and uiScheduler is where its result is handled.
     */
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;
    FileUrlResolver urlResolver;
    Scheduler networkScheduler;
    Scheduler uiScheduler;

    private MediaClickListener mediaClickListener;
    private OnViewStateChangedListener stateChangedListener;
    /**
     * Pending signed-url request for the thumbnail; fileSub holds the one started by a click. Each
     * is null when nothing is pending.
     */
    private Subscription thumbSub;
    private Subscription fileSub;

    /**
     * Url passed to the click listener when no signed lookup is needed. It comes from fileData.url
     * or from the metadata "url" entry.
     */
    private String fileUrl;
    private FileExtension fileData;

    public MessageAttachmentPreview(Context context) {
        super(context);
        initialize();
    }

    public void initialize() {
        // Injection comes first, so comboAvatarViewCoordinator and urlResolver exist before any
        // setMessage call.
        RenriVikApplication.getComponent(getContext()).inject(this);
        // inflate attaches the layout to this view and returns it, so binding against v resolves
        // the ids declared on the fields.
        View v = inflate(getContext(), R.layout.message_attachment_preview, this);
        ButterKnife.bind(this, v);
        setupChildren();
    }

    void setupChildren() {
        revealView.setRevealListener(this);
        messageView.setAccessoryView(showMoreLessView);
    }

    @OnClick({ R.id.video, com.pspdfkit.R.id.image })
    public void onImageClick(View v) {
        if (mediaClickListener != null) {
            // A file with no url is resolved to a signed url first, and the listener is called
            // later from that async result. Otherwise fileUrl is passed, which may be null, with
            // null as the second url.
            if (fileData != null && fileData.url == null) {
                redirectToSignedUrl(v, fileData);
            } else {
                mediaClickListener.onMediaClick(v, fileUrl, null);
            }
        }
    }

    @Override public void setMessage(RenriVikMessage message) {
        super.setMessage(message);

        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
        attachmentInfoView.setMessage(message);

        // The image preview is the default; setMetadata can switch to the video.
        imageView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);

        // Cancels requests from a previous message, so a late result cannot draw into this reused
        // view.
        resetSubscriptions();

        if (message.fileData != null) {
            fileUrl = message.fileData.url;
            fileData = message.fileData;
            // Without a thumbnail, the whole reveal area is hidden and no download starts.
            if (fileData.hasThumbnail()) {
                revealView.setVisibility(VISIBLE);
                downloadThumbnail(message.fileData);
            } else {
                revealView.setVisibility(GONE);
            }
        } else if (message.metadatas != null && message.metadatas.size() > 0) {
            fileData = null;
            setMetadata(message.metadatas.get(0));
        }
    }

    @Override public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);
    }

    private void downloadThumbnail(FileExtension ext) {
        // With no direct url, a loading image shows and a signed url is requested with the flag
        // true. On error the reveal area is hidden; otherwise the temporary url is loaded as a
        // signed image.
        if (ext.url == null) {
            imageView.setImageResource(R.drawable.loading_image);

            thumbSub = urlResolver.getSignedFileUrl(getContext(), ext.getId(), true)
                .subscribeOn(networkScheduler)
                .observeOn(uiScheduler)
                .subscribe(new Action1<SignedFileResponse>() {
                    @Override public void call(SignedFileResponse signedFileResponse) {
                        if(signedFileResponse.error != null) {
                            Sawyer.e(TAG, "Error fetching signed file URL: %s", signedFileResponse.error);
                            revealView.setVisibility(GONE);
                        } else {
                            setImage(signedFileResponse.tempUrl, true);
                        }
                    }
                });
        } else {
            setImage(ext.thumbUrl, false);
        }
    }

    private void setMetadata(Map<String, String> metadata) {
        // The "url" entry is used for clicks whichever preview is shown.
        fileUrl = metadata.get("url");

        String mp4 = metadata.get("mp4");
        // An "mp4" entry wins over "image"; for example, a map with both plays the video.
        if (mp4 != null) {
            setVideo(mp4);
        } else {
            setImage(metadata.get("image"), false);
        }
    }

    void setImage(String url, boolean signed) {
        imageView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);

        // Signed urls are wrapped in CacheSafeGlideUrl, while plain urls load as strings.
        // broken_image shows on failure, and override limits the loaded size to the maximum
        // dimensions.
        Glide.with(getContext())
            .load(signed ? new CacheSafeGlideUrl(url) : url)
            .placeholder(R.drawable.loading_image)
            .error(R.drawable.broken_image)
            .animate(android.R.anim.fade_in)
            .override((int) maxThumbnailWidth, (int) maxThumbnailHeight)
            .into(imageView);
    }

    void setVideo(String videoUrl) {
        videoView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);

        videoView.play(videoUrl);
    }

    @Override public void onReveal(RevealView view) {
        // Reports the revealed state to the listener, if one is set; onHide reports false.
        if (stateChangedListener != null) stateChangedListener.onRevealChanged(true);
    }

    @Override public void onHide(RevealView view) {
        if (stateChangedListener != null) stateChangedListener.onRevealChanged(false);
    }

    @Override public void restoreState(StatefulMessageView.ViewState state) {
        // Restores the text view's own state, then reapplies the saved reveal state to revealView.
        messageView.restoreState(state);

        if (state.isRevealed()) {
            revealView.reveal(false);
        } else {
            revealView.hide(false);
        }
    }

    @Override public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        stateChangedListener = listener;
        // The same listener is shared with messageView, so it receives both the text view's
        // changes and this view's reveal changes.
        messageView.setOnViewStateChangedListener(listener);
    }

    @Override public void setMediaClickListener(MediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    @Override public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels any pending request, so no callback touches this view after it leaves the
        // window.
        resetSubscriptions();
    }

    /**
     * Same lookup as the thumbnail path but with the flag false. On success the listener gets both
     * the temporary url and the external url; on error a toast shows the error text and it is
     * logged.
     */
    private void redirectToSignedUrl(final View v, FileExtension ext) {
        fileSub = urlResolver.getSignedFileUrl(getContext(), ext.getId(), false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SignedFileResponse>() {
                @Override public void call(SignedFileResponse signedFileResponse) {
                    if(signedFileResponse.error != null) {
                        Toast.makeText(getContext(), signedFileResponse.error, Toast.LENGTH_SHORT).show();
                        Sawyer.e(TAG, "error fetching authenticated file url: %s", signedFileResponse.error);
                    } else {
                        mediaClickListener.onMediaClick(v, signedFileResponse.tempUrl, signedFileResponse.externalUrl);
                    }
                }
            });
    }

    /**
     * Unsubscribes and clears both subscriptions. Calling it again with nothing pending does
     * nothing.
     */
    private void resetSubscriptions() {
        if (thumbSub != null) {
            thumbSub.unsubscribe();
            thumbSub = null;
        }

        if (fileSub != null) {
            fileSub.unsubscribe();
            fileSub = null;
        }
    }
}
