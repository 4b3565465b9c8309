package org.igniterealtime.jbosh;

import java.util.Map;

/**
 * Provides a representation of the HTTP &lt;body/&gt; tag, as specified by
 * BOSH. Implementations of this class must be thread-safe and immutable, as
 * they are frequently shared between threads.
 */
public abstract class AbstractBody {
    /**
     * Create a new instance. This is package-private so that subclasses of
     * this class are limited to this package.
     */
    AbstractBody()
    {
        /*
         * Do nothing.
         */
    }

    /**
     * Get the value of the specified attribute at the time this body was
     * created, or {@code null} if undefined.
     *
     * @param attr attribute to retrieve
     * @return value for the requested attribute
     */
    public final String getAttribute(final BodyQName attr)
    {
        Map<BodyQName, String> attrs = getAttributes();
        return attrs.get(attr);
    }

    /**
     * Returns the tag name qualified name for the body entity.
     *
     * @return body {@code QName} instance
     */
    static BodyQName getBodyQName()
    {
        return BodyQName.createBOSH("body");
    }

    /**
     * Get the body attributes defined when this body was created. The return
     * value must be an unmodifiable map, or modification may result in
     * undefined behavior.
     *
     * @return unmodifiable map of attributes
     */
    public abstract Map<BodyQName, String> getAttributes();

    /**
     * Convert this body to an XML representation. Namespace prefix
     * declarations will use the prefixes specified during body construction,
     * or automatically-defined prefixes if none were specified.
     *
     * @return XML representation of this body
     */
    public abstract String toXML();

}
