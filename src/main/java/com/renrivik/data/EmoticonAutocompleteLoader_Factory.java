/*
 * Makes a new EmoticonAutocompleteLoader on every get() call, passing the drawable loader from the
 * provider. The view maps belong to each loader, so two separate loaders do not cancel each
 * other's pending loads for the same view.
 */
package com.renrivik.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonAutocompleteLoader_Factory implements Factory<EmoticonAutocompleteLoader> {
  private final Provider<EmoticonDrawableLoader> drawableLoaderProvider;

  public EmoticonAutocompleteLoader_Factory(Provider<EmoticonDrawableLoader> drawableLoaderProvider) {  
    assert drawableLoaderProvider != null;
    this.drawableLoaderProvider = drawableLoaderProvider;
  }

  @Override
  public EmoticonAutocompleteLoader get() {  
    return new EmoticonAutocompleteLoader(drawableLoaderProvider.get());
  }

  public static Factory<EmoticonAutocompleteLoader> create(Provider<EmoticonDrawableLoader> drawableLoaderProvider) {  
    return new EmoticonAutocompleteLoader_Factory(drawableLoaderProvider);
  }
}
