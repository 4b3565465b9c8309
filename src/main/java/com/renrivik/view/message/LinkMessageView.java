/*
 * Shows a chat message that carries a link preview: a header, the message body, a thumbnail image
 * and a tappable text summary taken from the message's metadata. Each constructor injects
 * dependencies, inflates the child layout and binds the views before any listener is set up,
 * because that setup dereferences the bound fields. setMessage passes the message to the avatar
 * coordinator, header and body, then builds MessageMetaData from the first metadata map to fill
 * url, thumbnail and text. A thumbnail tap reports the stored url to the MediaClickListener, and
 * sharing and view state are delegated to the core message view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.text.method.LinkMovementMethod;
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

public class LinkMessageView extends AbstractMessageRelativeLayout implements MessageView, StatefulMessageView, MediaPreview, ShareableMessageView {
  // injected
  ComboAvatarViewCoordinator comboAvatarViewCoordinator;

  @BindView(com.renrivik.beta.R.id.headerView) HeaderMessageView headerView;
  @BindView(com.renrivik.beta.R.id.message) CoreMessageView messageView;
  @BindView(com.renrivik.beta.R.id.linkImage) ImageView profileImage;
  @BindView(com.renrivik.beta.R.id.linkInfo) TextView content;
  @BindView(com.renrivik.beta.R.id.showMoreLessView) ShowMoreLessView showMoreLessView;
  @BindView(R.id.icon) ImageView avatar;
  @BindView(com.renrivik.beta.R.id.dateDivider) DateHeaderView dateDivider;

  /**
   * Link of the latest metadata; passed to the media listener on a thumbnail tap, and null until
   * some metadata has supplied one.
   */
  private String url;
  private MediaClickListener mediaClickListener;

  public LinkMessageView(Context context) {
    super(context);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  /**
   * Every constructor calls this. inflate attaches the children to this view so ButterKnife.bind
   * can find them by id, and binding must come before the listener setup below.
   */
  void init() {
    RenriVikApplication.getComponent(getContext()).inject(this);
    inflate(getContext(), com.renrivik.beta.R.layout.message_link_children, this);
    ButterKnife.bind(this);

    profileImage.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // A tap before a listener is set is ignored; the third argument is always passed as null.
        if(mediaClickListener != null) {
          mediaClickListener.onMediaClick(v, url, null);
        }
      }
    });
    // LinkMovementMethod makes link spans in the summary text respond to taps.
    content.setMovementMethod(LinkMovementMethod.getInstance());
    messageView.setAccessoryView(showMoreLessView);
  }

  @Override
  public void setMessage(RenriVikMessage message) {
    super.setMessage(message);
    // The coordinator receives the header, avatar and date divider along with the message;
    // setPreviousMessage feeds the same coordinator.
    comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
    headerView.setMessage(message);
    messageView.setMessage(message);
    // Only the first metadata entry is used. When the list is null or empty, url, thumbnail and
    // text keep whatever an earlier message set.
    processMetadata(message.metadatas == null || message.metadatas.isEmpty() ? null : message.metadatas.get(0));
  }

  /**
   * Only forwards to the coordinator; this view keeps no copy of the previous message.
   */
  @Override public void setPreviousMessage(RenriVikMessage previousItem) {
    comboAvatarViewCoordinator.setPreviousMessage(previousItem);
  }

  /**
   * A null map leaves all three values untouched; otherwise url, image and text are replaced
   * together from one MessageMetaData.
   */
  private void processMetadata(Map<String, String> data) {
    if (data != null) {
      MessageMetaData metadata = MessageMetadataFactory.create(data);
      url = metadata.getUrl();
      setImage(metadata.getThumbnail());
      setText(metadata.getContent());
    }
  }

  private void setText(CharSequence content) {
    this.content.setText(content);
  }

  /**
   * Glide loads the thumbnail asynchronously and crops it to fill the bound image; the check skips
   * loading once unbind has set the field to null.
   */
  private void setImage(String thumbnailUrl) {
    if (profileImage != null) {
      Glide.with(getContext())
        .load(thumbnailUrl)
        .centerCrop()
        .into(profileImage);
    }
  }

  @Override public void setMediaClickListener(MediaClickListener clickListener) {
    this.mediaClickListener = clickListener;
  }

  @Override public String getShareableMessage() {
    return messageView.getShareableMessage();
  }

  @Override public void restoreState(ViewState state) {
    messageView.restoreState(state);
  }

  @Override public void setOnViewStateChangedListener(OnViewStateChangedListener stateChangedListener) {
    messageView.setOnViewStateChangedListener(stateChangedListener);
  }
}
