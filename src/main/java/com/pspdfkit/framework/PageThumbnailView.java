/*
 * A vertical cell that stacks an image view above a centred text label, with 4 dp padding all
 * round. Callers set the thumbnail drawable, the label text and an optional label style and
 * background, and toggle a highlight colour on the whole cell.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One cell of the thumbnail grid: the page's thumbnail over its label; highlighted when current. */
public final class PageThumbnailView extends LinearLayout {

    private final ImageView thumbnailView;
    private final TextView labelView;

    public PageThumbnailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is converted from dp, so the gap around the cell scales with screen density.
        final int padding = ViewUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
        thumbnailView = new ImageView(context);
        addView(thumbnailView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Exposes the inner image view itself, so callers can change it beyond what the drawable
     * setters allow.
     */
    public final ImageView getThumbnailView() {
        return thumbnailView;
    }

    public final Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    public final void setThumbnailDrawable(Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    public final CharSequence getItemLabelText() {
        return labelView.getText();
    }

    public final void setItemLabelText(String text) {
        labelView.setText(text);
    }

    /** A text appearance resource; 0 keeps the default. */
    public final void setItemLabelStyle(int textAppearance) {
        if (textAppearance != 0) {
            // A style set earlier is not undone by a later call with 0.
            labelView.setTextAppearance(getContext(), textAppearance);
        }
    }

    /** A background drawable resource; 0 keeps none. */
    public final void setItemLabelBackground(int background) {
        if (background != 0) {
            // Passing 0 after a background was set leaves that background in place.
            labelView.setBackgroundResource(background);
        }
    }

    public final void setHighlighted(boolean highlighted) {
        // A highlighted cell gets an opaque colour (its alpha byte is FF). Otherwise it gets
        // colour 0, which is fully transparent and clears the highlight.
        setBackgroundColor(highlighted ? 0xFF90CAF9 : 0);
    }
}
