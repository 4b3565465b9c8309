package com.pspdfkit.framework;

import android.view.View;

final class PageTemplateDialog$2 implements View.OnClickListener {
    final PageTemplateDialog dialog;

    PageTemplateDialog$2(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // This only dismisses the dialog; no setting is changed here.
        dialog.dismiss();
    }
}
