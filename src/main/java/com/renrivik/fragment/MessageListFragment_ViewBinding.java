/*
 * ButterKnife binding for MessageListFragment that leaves the inherited views to the
 * BaseChatFragment binding and adds four of its own: the empty-message container, its text, its
 * image and a progress bar.
 */
package com.renrivik.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.message.MessageTextView;

public class MessageListFragment_ViewBinding<T extends MessageListFragment> extends BaseChatFragment_ViewBinding<T> {
  public MessageListFragment_ViewBinding(T target, View source) {
    // Base views are bound first; a missing required view throws there before these lookups run.
    super(target, source);

    target.emptyMessageView = Utils.findRequiredView(source, R.id.emptyMessageView, "field 'emptyMessageView'");
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.emptyMessage, "field 'emptyMessage'", MessageTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyMessageImage = Utils.findRequiredViewAsType(source, R.id.emptyMessageImage, "field 'emptyMessageImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    // target is read before super.unbind(), which may clear this.target, so the four fields below
    // can still be set to null through the local copy.
    T target = this.target;

    super.unbind();

    target.emptyMessageView = null;
    target.emptyMessage = null;
    target.progressBar = null;
    target.emptyMessageImage = null;
  }
}
