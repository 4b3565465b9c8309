package com.pspdfkit.framework;

import android.view.View;

final class PageTemplateConfirmListener implements View.OnClickListener {
    final PageTemplateDialog dialog;

    PageTemplateConfirmListener(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every click is forwarded to the dialog's own confirm handler.
        PageTemplateDialog.confirm(dialog);
    }
}
