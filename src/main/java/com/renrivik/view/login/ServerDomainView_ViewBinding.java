/*
 * Fills the three view fields of a ServerDomainView from a view hierarchy and clears them again on
 * unbind. The target is held only between those two calls.
 */
package com.renrivik.view.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

@SuppressWarnings("squid:ClassVariableVisibilityCheck") public class ServerDomainView_ViewBinding<T extends ServerDomainView> implements Unbinder {

    protected T target;


    public ServerDomainView_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not of the stated
        // class. A layout missing any of the three views therefore fails here.
        target.domainEditText = Utils.findRequiredViewAsType(source, R.id.server_domain, "field 'domainEditText'", EditText.class);
        target.requireCertValidation = Utils.findRequiredViewAsType(source, R.id.requireCertValidation, "field 'requireCertValidation'", CheckBox.class);
        target.certValidationText = Utils.findRequiredViewAsType(source, R.id.require_cert_validation_text, "field 'certValidationText'", TextView.class);
    }


    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.domainEditText = null;
        target.requireCertValidation = null;
        target.certValidationText = null;

        this.target = null;
    }
}
