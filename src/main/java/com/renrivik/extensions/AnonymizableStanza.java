package com.renrivik.extensions;

/**
 * A stanza that keeps the XML it was read from, so a parse or handling failure can log it
 * (anonymized).
 */
public interface AnonymizableStanza {
    String getRawXml();

    void setRawXml(String xml);
}
