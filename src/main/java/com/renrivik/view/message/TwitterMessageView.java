/*
 * Shows a message with a header, body, avatar and date divider, plus a preview of linked content:
 * a thumbnail and linkified text taken from the message's metadata. init injects dependencies,
 * inflates and binds the children, and wires up the image click and link handling. setMessage
 * passes the message to the avatar coordinator, header and body before it reads the metadata.
 * Sharing and saved-state calls all go to the body view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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
import com.renrivik.renderEngine.util.RegexPatterns;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.pspdfkit.R;

import java.util.Map;

public class TwitterMessageView extends AbstractMessageRelativeLayout implements MediaPreview, MessageView, ShareableMessageView, StatefulMessageView {

  @BindView(com.renrivik.beta.R.id.headerView) HeaderMessageView headerView;
  @BindView(com.renrivik.beta.R.id.message) CoreMessageView messageView;
  @BindView(com.renrivik.beta.R.id.showMoreLessView) ShowMoreLessView showMoreLessView;

  @BindView(com.renrivik.beta.R.id.profileImage) ImageView profileImage;

  @BindView(com.renrivik.beta.R.id.tweet) TextView content;

  @BindView(R.id.icon) ImageView avatar;
  @BindView(com.renrivik.beta.R.id.dateDivider) DateHeaderView dateDivider;

  /**
   * Filled by injection in init. setMessage and setPreviousMessage use it without a null check.
   */
  ComboAvatarViewCoordinator comboAvatarViewCoordinator;

  /**
   * The URL from the most recently applied metadata, passed to the media listener when the image
   * is clicked. It is null until a message with metadata arrives.
   */
  private String url;
  private MediaPreview.MediaClickListener mediaClickListener;

  public TwitterMessageView(final Context context) {
    super(context);
    init();
  }

  public TwitterMessageView(final Context context, final AttributeSet attr) {
    super(context, attr);
    init();
  }

  public TwitterMessageView(final Context context, final AttributeSet attr, final int defStyle) {
    super(context, attr, defStyle);
    init();
  }

  public TwitterMessageView(
      final Context context,
      final AttributeSet attrs,
      final int defStyleAttr,
      final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  void init() {
    RenriVikApplication.getComponent(getContext()).inject(this);
    inflate(getContext(), com.renrivik.beta.R.layout.message_twitter_children, this);
    ButterKnife.bind(this);
    if (profileImage != null) {
      // The click passes the image view and the current url, with null as the third argument, and
      // does nothing while no media listener is set.
      profileImage.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (mediaClickListener != null) {
            mediaClickListener.onMediaClick(v, url, null);
          }
        }
      });
      // The image is neither focusable nor long-clickable, so only plain clicks are handled on it.
      profileImage.setFocusable(false);
      profileImage.setClickable(true);
      profileImage.setLongClickable(false);
    }
    if (content != null) {
      // LinkMovementMethod makes the link spans that Linkify adds later respond to taps.
      content.setMovementMethod(LinkMovementMethod.getInstance());
    }
    // The body view takes the show-more bar as its accessory.
    messageView.setAccessoryView(showMoreLessView);
  }

  @Override
  public void setMessage(RenriVikMessage message) {
    super.setMessage(message);
    // The message must not be null, since its metadatas field is read below.
    comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
    headerView.setMessage(message);
    messageView.setMessage(message);

    // Only the first metadata map is read. With a null or empty list nothing is changed, so url,
    // image and text keep their earlier values.
    processMetadata(message.metadatas == null || message.metadatas.isEmpty() ? null : message.metadatas.get(0));
  }

  /**
   * Only the avatar coordinator sees the previous message; the header and body are left as they
   * are.
   */
  @Override
  public void setPreviousMessage(RenriVikMessage item) {
    comboAvatarViewCoordinator.setPreviousMessage(item);
  }

  private void processMetadata(final Map<String, String> data) {
    if (data != null) {
      // The url, thumbnail and text are all overwritten from this single map.
      final MessageMetaData metadata = MessageMetadataFactory.create(data);
      url = metadata.getUrl();
      setImage(metadata.getThumbnail());
      final SpannableStringBuilder sb = new SpannableStringBuilder(metadata.getContent());
      // Linkify scans the content with the shared web-URL pattern and wraps each match in a link
      // span.
      Linkify.addLinks(sb, RegexPatterns.WEB_URL, null);
      setText(sb);
    }
  }

  private void setText(CharSequence content) {
    this.content.setText(content);
  }

  private void setImage(String imageUrl) {
    // Glide loads the thumbnail URL asynchronously into the image view, cropping from the centre
    // to fill it.
    Glide.with(getContext()).load(imageUrl).centerCrop().into(profileImage);
  }

  @Override
  public void setMediaClickListener(final MediaClickListener listener) {
    mediaClickListener = listener;
  }

  @Override
  public String getShareableMessage() {
    return messageView.getShareableMessage();
  }

  /**
   * This StatefulMessageView.ViewState is a different type from ShowMoreLessView.ViewState, and it
   * is passed to the body view unchanged.
   */
  @Override
  public void restoreState(final StatefulMessageView.ViewState viewState) {
    messageView.restoreState(viewState);
  }

  @Override
  public void setOnViewStateChangedListener(final StatefulMessageView.OnViewStateChangedListener listener) {
    messageView.setOnViewStateChangedListener(listener);
  }
}
