/*
 * Connects a MessageAttachmentPreview to the views of an inflated layout. The constructor looks up
 * each id in source, casts it to the field's type and stores it in the target, then loads the two
 * thumbnail size limits from resources. The image and video views both get click listeners that
 * call the target's onImageClick. unbind reverses this by clearing the fields and the two click
 * listeners, and it may run only once per binding.
 */
package com.renrivik.view.message;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.TextureViewVideoPlayer;

public class MessageAttachmentPreview_ViewBinding<T extends MessageAttachmentPreview> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  protected T target;

  /**
   * Kept so unbind can remove the listener this binding set; videoClickView serves the same
   * purpose for the video.
   */
  private View imageClickView;

  private View videoClickView;

  public MessageAttachmentPreview_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing or the view has
    // another type.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.revealView = Utils.findRequiredViewAsType(source, R.id.revealer, "field 'revealView'", RevealView.class);
    view = Utils.findRequiredView(source, com.pspdfkit.R.id.image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, com.pspdfkit.R.id.image, "field 'imageView'", ImageView.class);
    imageClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after one it has handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    // The video view uses the same handler as the image, so onImageClick receives either view.
    view = Utils.findRequiredView(source, R.id.video, "field 'videoView' and method 'onImageClick'");
    target.videoView = Utils.castView(view, R.id.video, "field 'videoView'", TextureViewVideoPlayer.class);
    videoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.attachmentInfoView = Utils.findRequiredViewAsType(source, R.id.attachmentInfoView, "field 'attachmentInfoView'", MessageAttachmentInfoView.class);
    target.avatar = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);

    Resources res = source.getResources();
    // getDimension returns pixels as a float, which matches the float fields.
    target.maxThumbnailWidth = res.getDimension(R.dimen.message_attachment_image_max_width);
    target.maxThumbnailHeight = res.getDimension(R.dimen.message_attachment_image_max_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.revealView = null;
    target.imageView = null;
    target.videoView = null;
    target.messageView = null;
    target.showMoreLessView = null;
    target.attachmentInfoView = null;
    target.avatar = null;
    target.dateDivider = null;

    // Removing the listeners stops later clicks from calling into the unbound target.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
    videoClickView.setOnClickListener(null);
    videoClickView = null;

    this.target = null;
  }
}
