/*
 * Applies a chosen page size menu item to the page template dialog: its title goes into the size
 * label and its id picks the page size in the dialog's settings.
 */
package com.pspdfkit.framework;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.pspdfkit.R;

final class PageSizeMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PageTemplateDialog dialog;

    PageSizeMenuListener(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        dialog.pageSizeLabel.setText(menuitem.getTitle());
        // The id is matched one by one against five sizes; an unmatched id changes only the label
        // and leaves the previous page size in place.
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_use_document_size)
            dialog.settings.pageSize = PageTemplateSettings.PageSize.USE_DOCUMENT_SIZE;
        else
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_size_a4)
            dialog.settings.pageSize = PageTemplateSettings.PageSize.A4;
        else
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_size_a5)
            dialog.settings.pageSize = PageTemplateSettings.PageSize.A5;
        else
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_size_us_letter)
            dialog.settings.pageSize = PageTemplateSettings.PageSize.US_LETTER;
        else
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_size_us_legal)
            dialog.settings.pageSize = PageTemplateSettings.PageSize.US_LEGAL;
        // Returning true marks the click as consumed, whatever the id.
        return true;
    }
}
