/*
 * Builds the new-page template dialog in code and keeps the user's choices in one
 * PageTemplateSettings that every listener writes into. Tab clicks move the pager, and the pager's
 * page-change callback sets the pattern. The orientation and size labels open popup menus whose
 * listeners update both the label text and the settings. Confirm checks the licence, hands the
 * settings to the caller's listener and dismisses; cancel only dismisses.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.utils.Size;

/**
 * Picks the template of a new page: pattern (swiped or tapped), orientation and size. Adding the
 * page needs the document editing feature of the licence.
 */
public final class PageTemplateDialog extends Dialog {

    public interface OnPageTemplateChosenListener {
        void onPageTemplateChosen(PageTemplateSettings settings);
    }

    /**
     * Mutable choice state, seeded from the document page size. The same instance is passed to the
     * listener on confirm.
     */
    final PageTemplateSettings settings;
    final ViewPager pager;
    final TextView orientationLabel;
    final TextView pageSizeLabel;
    private final OnPageTemplateChosenListener listener;

    public PageTemplateDialog(Context context, Size documentPageSize, OnPageTemplateChosenListener listener) {
        super(context);
        this.settings = new PageTemplateSettings(documentPageSize);
        this.listener = listener;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The adapter is created before the tabs because each tab's click listener reaches the
        // pager through it.
        final PatternTabAdapter adapter = new PatternTabAdapter(this);
        final LinearLayout tabs = new LinearLayout(context);
        for (int i = 0; i < PageTemplateSettings.patternCount(); i++) {
            TextView tab = new TextView(context);
            tab.setText(PageTemplateSettings.patternForIndex(i).patternName);
            // The tag carries the pattern index as an Integer, which the tab click listener
            // unboxes to pick the pager page.
            tab.setTag(i);
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(new PatternTabClickListener(adapter));
            tabs.addView(tab);
        }
        // The tabs scroll sideways in their row, so a narrow screen keeps room for the buttons.
        final HorizontalScrollView tabRow = new HorizontalScrollView(context);
        tabRow.addView(tabs);
        root.addView(tabRow);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A tab click reaches here too, through setCurrentItem, so the pattern in settings
                // follows the pager whether the user swipes or taps.
                settings.pattern = PageTemplateSettings.patternForIndex(position);
            }
        });
        // The pager has a fixed height of 200 dp, converted to pixels for the current density.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 200)));
        orientationLabel = new TextView(context);
        // The starting label texts are fixed strings. They are replaced by the title of the menu
        // item the user picks.
        orientationLabel.setText("Portrait");
        orientationLabel.setOnClickListener(new PageOrientationClickListener(this, orientationLabel));
        root.addView(orientationLabel);
        pageSizeLabel = new TextView(context);
        pageSizeLabel.setText("Document size");
        pageSizeLabel.setOnClickListener(new PageSizeClickListener(this, pageSizeLabel));
        root.addView(pageSizeLabel);
        final Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new PageTemplateCancelListener(this));
        root.addView(cancel);
        final Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new PageTemplateConfirmListener(this));
        root.addView(confirm);
        setContentView(root);
    }

    static void confirm(PageTemplateDialog dialog) {
        // The check runs before the listener is called, so a refused licence leaves the dialog
        // open and nothing is reported to the caller. The confirm button's listener turns the
        // exception into a toast.
        if (!AnnotationSaver.getLicense().isDocumentEditingSupported()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow document editing.");
        }
        dialog.listener.onPageTemplateChosen(dialog.settings);
        dialog.dismiss();
    }

    static void showOrientationMenu(PageTemplateDialog dialog, View anchor) {
        // Each call builds a new popup anchored to the given view. Its menu listener writes the
        // choice back into this dialog.
        PopupMenu menu = new PopupMenu(dialog.getContext(), anchor);
        menu.inflate(R.menu.pspdf__menu_page_orientation);
        menu.setOnMenuItemClickListener(new PageOrientationMenuListener(dialog));
        menu.show();
    }

    static void showPageSizeMenu(PageTemplateDialog dialog, View anchor) {
        PopupMenu menu = new PopupMenu(dialog.getContext(), anchor);
        menu.inflate(R.menu.pspdf__menu_page_size);
        menu.setOnMenuItemClickListener(new PageSizeMenuListener(dialog));
        menu.show();
    }

    /** One preview per pattern: the pattern drawn on the page colour. */
    static final class PatternTabAdapter extends PagerAdapter {
        final PageTemplateDialog dialog;

        /**
         * Keeps the dialog so the tab click listener can reach the pager and the current settings.
         */
        PatternTabAdapter(PageTemplateDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return PageTemplateSettings.patternCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so the key returned by instantiateItem is
            // matched by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView preview = new ImageView(container.getContext());
            // The background takes the colour held in settings when the page is created. Pages
            // already built keep that colour.
            preview.setBackgroundColor(dialog.settings.color.colorValue);
            int drawable = PageTemplateSettings.patternForIndex(position).patternDrawable;
            // A value of -1 marks a pattern with no drawable, so the page shows only the colour.
            if (drawable != -1) {
                preview.setImageResource(drawable);
            }
            container.addView(preview);
            return preview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
