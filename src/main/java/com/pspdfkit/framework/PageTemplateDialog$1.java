package com.pspdfkit.framework;

import android.view.View;

final class PageTemplateDialog$1 implements View.OnClickListener {
    final PageTemplateDialog dialog;

    PageTemplateDialog$1(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every click is forwarded to the dialog's own handler through access$3000.
        PageTemplateDialog.access$3000(dialog);
    }
}
