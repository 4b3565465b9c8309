/*
 * Shows a message with a video link: a header, the message text with a show-more toggle, an
 * avatar, a date divider, and a thumbnail with a caption taken from the message's first metadata
 * entry. init injects dependencies, then inflates and binds the children. setMessage lets the
 * injected coordinator fill the avatar, header and divider, and passes the message to the header
 * and text views. Clicking the thumbnail reports the url from the last metadata processed to the
 * media listener; sharing and view state are delegated to the text view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageMetadataFactory;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.pspdfkit.R;

import java.util.Map;

public class MessageVideoView extends AbstractMessageRelativeLayout implements MediaPreview, ShareableMessageView, StatefulMessageView {

    @BindView(com.renrivik.beta.R.id.headerView)
    HeaderMessageView headerView;

    @BindView(com.renrivik.beta.R.id.message)
    CoreMessageView messageView;

    @BindView(com.renrivik.beta.R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @BindView(com.renrivik.beta.R.id.thumbnail)
    ImageView thumbnailImage;

    @BindView(com.renrivik.beta.R.id.content)
    TextView content;

    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(com.renrivik.beta.R.id.dateDivider)
    DateHeaderView dateDivider;

    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    private MediaPreview.MediaClickListener mediaClickListener;
    private String url;

    public MessageVideoView(Context context) {
        super(context);
        init();
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // Injection comes first because comboAvatarViewCoordinator, which setMessage and
        // setPreviousMessage use, is filled here.
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), com.renrivik.beta.R.layout.message_video_children, this);
        ButterKnife.bind(this);
        // The listener is read at click time, so setMediaClickListener may be called after init;
        // with no listener the click is ignored.
        thumbnailImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) mediaClickListener.onMediaClick(v, url, null);
            }
        });
        messageView.setAccessoryView(showMoreLessView);
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);

        // A non-null list must hold at least one entry, else get(0) throws; the factory returns
        // the video type only when the first entry exists with type video.
        processMetadata(message.metadatas == null ? null : message.metadatas.get(0));
    }

    @Override
    public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);
    }

    private void processMetadata(Map<String, String> data) {
        // A null entry leaves url, thumbnail and caption as they were.
        if (data != null) {
            final MessageMetaData metadata = MessageMetadataFactory.create(data);
            url = metadata.getUrl();
            setImage(metadata.getThumbnail());
            setText(metadata.getContent());
        }
    }

    private void setText(CharSequence content) {
        this.content.setText(content);
    }

    private void setImage(String imageUrl) {
        // Glide loads the image asynchronously, scaling it to fill the ImageView and cropping the
        // overflow.
        Glide.with(getContext()).load(imageUrl).centerCrop().into(thumbnailImage);
    }

    @Override
    public void setMediaClickListener(MediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        messageView.restoreState(state);
    }

    @Override
    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
    }
}
