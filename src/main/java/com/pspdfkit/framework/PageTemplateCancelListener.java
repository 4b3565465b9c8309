/*
 * Dismisses the page template dialog on a click, without touching its settings.
 */
package com.pspdfkit.framework;

import android.view.View;

final class PageTemplateCancelListener implements View.OnClickListener {
    final PageTemplateDialog dialog;

    PageTemplateCancelListener(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
