/*
 * Binds InviteUsersActivity's annotated fields to views found in the given source view and
 * attaches click handlers for the search box and the clear button. It keeps the two clickable
 * views so unbind can detach their listeners. unbind then nulls every bound field, so nothing on
 * the activity may use those views after it.
 */
package com.renrivik.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.PullUpSheet;
import com.renrivik.view.QuickReturnRecycleView;
import com.renrivik.view.message.MessageTextView;

public class InviteUsersActivity_ViewBinding<T extends InviteUsersActivity> implements Unbinder {
  protected T target;

  /**
   * The search box view, kept only so unbind can remove its listener.
   */
  private View view2131820945;

  /**
   * The clear-button view, kept for the same reason.
   */
  private View view2131820771;

  @UiThread
  public InviteUsersActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is by id with a cast to the field's type; the quoted text names the field or
    // method in the error raised if the view is absent.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", QuickReturnRecycleView.class);
    target.emptyState = Utils.findRequiredViewAsType(source, R.id.empty_state, "field 'emptyState'", MessageTextView.class);
    target.sheet = Utils.findRequiredViewAsType(source, R.id.invite_sheet, "field 'sheet'", PullUpSheet.class);
    target.sheetOverlay = Utils.findRequiredView(source, R.id.sheet_overlay, "field 'sheetOverlay'");
    view = Utils.findRequiredView(source, R.id.user_filter, "field 'searchBox' and method 'onFilterClick'");
    target.searchBox = Utils.castView(view, R.id.user_filter, "field 'searchBox'", EditText.class);
    view2131820945 = view;
    // The debouncing listener drops repeated taps that come in quick succession before calling the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick();
      }
    });
    target.doneButton = Utils.findRequiredView(source, R.id.done, "field 'doneButton'");
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onEditTextClearClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ImageView.class);
    view2131820771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTextClearClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;
    target.emptyState = null;
    target.sheet = null;
    target.sheetOverlay = null;
    target.searchBox = null;
    target.doneButton = null;
    target.btnCancel = null;

    view2131820945.setOnClickListener(null);
    view2131820945 = null;
    view2131820771.setOnClickListener(null);
    view2131820771 = null;

    this.target = null;
  }
}
