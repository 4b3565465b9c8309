/*
 * Connects a CardHeaderView to its layout by filling its five view fields. It keeps the two views
 * that carry click listeners so that unbind can detach them.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pspdfkit.R;

/**
 * Binds the title, subtext, arrow, icon and container, and wires clicks on the arrow and the text
 * container. Construction fails if any of these ids is missing. title is looked up through the R
 * imported here; the others use com.renrivik.beta.R.
 */
@SuppressWarnings({"squid:S2184", "squid:ClassVariableVisibilityCheck"}) public class CardHeaderView_ViewBinding<T extends CardHeaderView> implements Unbinder {

    protected T target;
    private View arrowClickView;
    private View headerClickView;

    // Every lookup is required, so construction stops at the first missing id, leaving any fields
    // assigned before it already set on target.
    public CardHeaderView_ViewBinding(final T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtext = Utils.findRequiredViewAsType(source, com.renrivik.beta.R.id.subtext, "field 'subtext'", TextView.class);

        // The arrow is looked up once and used both as the arrowView field and as the click source
        // stored in arrowClickView.
        View arrowView = Utils.findRequiredView(source, com.renrivik.beta.R.id.arrow_view, "field 'arrowView' and method 'onArrowClick'");
        target.arrowView = Utils.castView(arrowView, com.renrivik.beta.R.id.arrow_view, "field 'arrowView'", ImageView.class);
        arrowClickView = arrowView;

        // Clicks go through a debouncing listener, so taps in quick succession are dropped rather
        // than each toggling the state.
        arrowClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onArrowClick();
            }
        });

        target.icon = Utils.findRequiredViewAsType(source, com.renrivik.beta.R.id.card_header_icon, "field 'icon'", ImageView.class);
        target.container = Utils.findRequiredView(source, com.renrivik.beta.R.id.card_header_container, "field 'container'");

        // card_text_container has no field on the target; it is bound only so that taps on it
        // reach onHeaderClick.
        View headerView = Utils.findRequiredView(source, com.renrivik.beta.R.id.card_text_container, "method 'onHeaderClick'");
        headerClickView = headerView;
        headerClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onHeaderClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.title = null;
        target.subtext = null;
        target.arrowView = null;
        target.icon = null;
        target.container = null;

        // Listeners are detached before the references are dropped, so later taps cannot call into
        // a target whose fields are null.
        arrowClickView.setOnClickListener(null);
        arrowClickView = null;

        headerClickView.setOnClickListener(null);
        headerClickView = null;

        this.target = null;
    }
}
