/*
 * Binds the text view of NotificationMessageView and reads its six templates from the resources of
 * source once, at construction. unbind clears only the view field; the strings stay set on the
 * target, and a second unbind throws.
 */
package com.renrivik.view.message;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class NotificationMessageView_ViewBinding<T extends NotificationMessageView> implements Unbinder {
  protected T target;

  public NotificationMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.notificationMessage = Utils.findRequiredViewAsType(source, R.id.notification_message, "field 'notificationMessage'", MessageTextView.class);

    // The strings come from the resources of source, so they follow that context's locale and
    // configuration at bind time.
    Resources res = source.getResources();
    target.emoteNotification = res.getString(R.string.emote);
    target.topicChangeNotification = res.getString(R.string.topic_change);
    target.topicClearedNotification = res.getString(R.string.topic_cleared);
    target.guestAccessOnNotification = res.getString(R.string.guest_access_on);
    target.guestAccessOffNotification = res.getString(R.string.guest_access_off);
    target.otherNotification = res.getString(R.string.other_notification);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notificationMessage = null;

    this.target = null;
  }
}
