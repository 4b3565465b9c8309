/*
 * Base class for a vertical panel in the outline area. Subclasses supply a tab button ID, a title,
 * document binding, content loading and clearing, and theming.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.widget.LinearLayout;

import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;

public abstract class OutlinePanelView extends LinearLayout {
    /**
     * Stays null until setCallback is called, so subclasses that read it must handle null.
     */
    protected Callback callback;

    public OutlinePanelView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract int getTabButtonId();

    public abstract String getTitle();

    public abstract void bindDocument(PSPDFDocument document, EventBus eventBus);

    public abstract void loadContent();

    public abstract void clearContent();

    public abstract void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration);

    public interface Callback {

        void hide();
    }
}
