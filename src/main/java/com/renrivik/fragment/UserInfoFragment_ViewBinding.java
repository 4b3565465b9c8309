/*
 * Connects UserInfoFragment's view field to the UserInfoView found under a root view, and releases
 * it on unbind.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.controls.UserInfoView;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {

    protected T target;

    public UserInfoFragment_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent under source or the view is not a
        // UserInfoView; the quoted field name appears in that error message.
        target.view = Utils.findRequiredViewAsType(source, R.id.userInfoView, "field 'view'", UserInfoView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.view = null;

        this.target = null;
    }
}
