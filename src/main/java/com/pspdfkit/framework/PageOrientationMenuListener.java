/*
 * Applies a chosen orientation menu item to the page template dialog: the label shows the item's
 * title and the settings take the matching orientation.
 */
package com.pspdfkit.framework;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.pspdfkit.R;

final class PageOrientationMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PageTemplateDialog dialog;

    PageOrientationMenuListener(PageTemplateDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        dialog.orientationLabel.setText(menuitem.getTitle());
        // An item matching neither id still changes the label but keeps the old orientation; the
        // click counts as handled either way.
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_portrait)
            dialog.settings.orientation = PageTemplateSettings.Orientation.PORTRAIT;
        else
        if(menuitem.getItemId() == R.id.pspdf__menu_orientation_landscape)
            dialog.settings.orientation = PageTemplateSettings.Orientation.LANDSCAPE;
        return true;
    }
}
