package com.pspdfkit.framework;

import android.view.View;
import android.widget.Toast;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;

final class PageTemplateConfirmListener implements View.OnClickListener {
    final PageTemplateDialog dialog;

    PageTemplateConfirmListener(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every click is forwarded to the dialog's own confirm handler; a refusal of the licence is shown, not thrown.
        try {
            PageTemplateDialog.confirm(dialog);
        } catch (PSPDFInvalidLicenseException e) {
            Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
