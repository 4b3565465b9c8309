/*
 * On a click, asks the page template dialog to show its page size menu for the view stored at
 * construction, not the clicked view.
 */
package com.pspdfkit.framework;

import android.view.View;

final class PageSizeClickListener implements View.OnClickListener {
    final PageTemplateDialog dialog;
    final View view;

    PageSizeClickListener(PageTemplateDialog pagetemplatedialog, View view1)
    {
        dialog = pagetemplatedialog;
        view = view1;
    }

    @Override
    public final void onClick(View view1)
    {
        PageTemplateDialog.showPageSizeMenu(dialog, view);
    }
}
