/*
 * Binds the description, image and revealer views of a CardDescriptionView and routes taps on the
 * image to onContentClick until unbind.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

@SuppressWarnings({"squid:S2184", "squid:ClassVariableVisibilityCheck"}) public class CardDescriptionView_ViewBinding<T extends CardDescriptionView> implements Unbinder {

    protected T target;
    private View contentView;

    public CardDescriptionView_ViewBinding(final T target, View source) {
        this.target = target;

        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", MessageTextView.class);
        // The image view is found once and kept in contentView, because it serves both as the
        // content field and as the click source whose listener unbind must remove.
        View contentView = Utils.findRequiredView(source, R.id.image_content, "field 'content' and method 'onContentClick'");
        target.content = Utils.castView(contentView, R.id.image_content, "field 'content'", ImageView.class);
        this.contentView = contentView;

        // The debouncing listener ignores a click that follows another too quickly, so rapid taps
        // are dropped instead of each opening the url.
        contentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContentClick();
            }
        });

        target.cardRevealerView = Utils.findRequiredViewAsType(source, R.id.card_revealer, "field 'cardRevealerView'", CardRevealerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.description = null;
        target.content = null;
        target.cardRevealerView = null;

        // Removing the listener stops it from calling onContentClick on a target whose fields are
        // now null.
        contentView.setOnClickListener(null);
        contentView = null;
        this.target = null;
    }
}
