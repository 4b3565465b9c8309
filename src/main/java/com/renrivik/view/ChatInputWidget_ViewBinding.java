/*
 * Binds a ChatInputWidget's fields to child views found by id in a source view, and sends clicks
 * on the send button to the widget's onSendClick through a debouncing listener. The constructor
 * does every lookup up front and throws if a required view is missing or has the wrong type.
 * unbind reverses the work by nulling each bound field and detaching the click listener, and it
 * may run only once.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.message.MessageAttachmentCameraPreview;

public class ChatInputWidget_ViewBinding<T extends ChatInputWidget> implements Unbinder {
  protected T target;

  private View sendButtonClickView;

  public ChatInputWidget_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'onSendClick'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", Button.class);
    // Keeps the send button so unbind can still reach it and detach its listener after target's
    // fields have been cleared.
    sendButtonClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on send calls
    // onSendClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.messageInput, "field 'messageInput'", EditText.class);
    target.fileAttacher = Utils.findRequiredViewAsType(source, R.id.fileAttachment, "field 'fileAttacher'", FileAttachmentPreview.class);
    target.readOnlyLayout = Utils.findRequiredViewAsType(source, R.id.read_only_layout, "field 'readOnlyLayout'", LinearLayout.class);
    target.readOnlyTextView = Utils.findRequiredViewAsType(source, R.id.read_only_textview, "field 'readOnlyTextView'", TextView.class);
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraPreview'", MessageAttachmentCameraPreview.class);
    target.imagePickerView = Utils.findRequiredViewAsType(source, R.id.image_picker_view, "field 'imagePickerView'", ImagePickerView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sendButton = null;
    target.messageInput = null;
    target.fileAttacher = null;
    target.readOnlyLayout = null;
    target.readOnlyTextView = null;
    target.cameraPreview = null;
    target.imagePickerView = null;
    target.inputLayout = null;

    // Detaching the listener drops the anonymous listener's hold on the widget through the button.
    sendButtonClickView.setOnClickListener(null);
    sendButtonClickView = null;

    this.target = null;
  }
}
