/*
 * Moves the page template dialog's pattern pager to the tapped tab, whose index is read from the
 * view's tag.
 */
package com.pspdfkit.framework;

import android.view.View;

final class PatternTabClickListener implements View.OnClickListener {
    final PageTemplateDialog.PatternTabAdapter adapter;

    PatternTabClickListener(PageTemplateDialog.PatternTabAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be an Integer; tapping the current pattern's tab leaves the pager where it
        // is.
        int i = ((Integer) view.getTag()).intValue();
        if(i != adapter.dialog.settings.pattern.ordinal())
            adapter.dialog.pager.setCurrentItem(i, true);
    }
}
