package com.pspdfkit.framework;

import android.net.Uri;

import com.pspdfkit.document.providers.DataProvider;

import java.util.ArrayList;

// Class which contains list of PDF document titles and URI's.
public class DocumentSource {

  public final ArrayList<Uri> uris;
  public final ArrayList<DataProvider> dataProviders;
  public final ArrayList<String> sourceNames;

  /**
   * Unlike the lists above, titles may be replaced after construction.
   */
  public ArrayList<String> titles;

  // Assumption: Either uris is null and dataProvider is non-null or the other way round.
  public DocumentSource(final ArrayList<Uri> uris, final ArrayList<DataProvider> dataProviders, final ArrayList<String> titles,
      final ArrayList<String> sourceNames) {
    // Exactly one of uris and dataProviders must be non-null; the assert runs only when assertions
    // are enabled, otherwise both or neither pass unchecked.
    assert uris != null && dataProviders == null ||
        uris == null && dataProviders != null;
    this.uris = uris;
    this.titles = titles;
    this.sourceNames = sourceNames;
    this.dataProviders = dataProviders;
  }
}
