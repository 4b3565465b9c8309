package com.pspdfkit.framework;

import com.pspdfkit.ui.drawable.PSPDFDrawableManager;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds registered providers. Every change to the list calls the listener passed in.
 */
public final class DrawableProviderManager implements PSPDFDrawableManager {
    public interface DrawableChangeListener {
        void onChanged();
    }

    private final ObservableList<PSPDFDrawableProvider> drawableProviders;
    private final DrawableChangeListener listener;

    public DrawableProviderManager(final DrawableChangeListener listener) {
        // The list forwards its change callbacks to the given listener.
        drawableProviders = new ObservableList<>(new ObservableList.OnChangeListener<PSPDFDrawableProvider>() {
            @Override
            public void onChanged() {
                listener.onChanged();
            }
        });
        this.listener = listener;
    }

    @Override
    public void registerDrawableProvider(PSPDFDrawableProvider drawableProvider) {
        drawableProviders.add(drawableProvider);
    }

    @Override
    public void unregisterDrawableProvider(PSPDFDrawableProvider drawableProvider) {
        drawableProviders.remove(drawableProvider);
    }

    /**
     * Returns a list of PSPDFDrawableProviders interested in drawing on the given page.
     */
    public List<PSPDFDrawableProvider> getProvidersForPage(int page) {
        // A new list is built on each call. A provider whose filtered pages are null draws on
        // every page.
        final List<PSPDFDrawableProvider> result = new ArrayList<>();
        for (PSPDFDrawableProvider provider : drawableProviders.items) {
            // If we have a filtered page list, and this is not in it there is no need to draw anything here.
            Set<Integer> pageList = provider.getFilteredPages();
            if (pageList == null || pageList.contains(page)) {
                result.add(provider);
            }
        }
        return result;
    }
}
