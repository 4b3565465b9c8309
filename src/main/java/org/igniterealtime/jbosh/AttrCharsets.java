package org.igniterealtime.jbosh;

/**
 * Represents an {@code accept-charsets} attribute extracted from an HTTP
 * session creation response.
 */
final class AttrCharsets
        extends AbstractAttr<String>
{

    /**
     * Charsets that can be handled.
     */
    private final String[] charsets;

    /**
     * Create a new instance.
     *
     * @param val charset string to parse
     */
    private AttrCharsets(final String val)
    {
        super(val);
        this.charsets = val.split("\\ +");
    }

    /**
     * Converts a string to and instance of {@code AttrCharsets}.
     *
     * @param value string value to be converted to {@code AttrCharsets}
     * @return instantiated value or null
     */
    static AttrCharsets createFromString(final String value)
    {
        if (value == null)
        {
            return null;
        }

        return new AttrCharsets(value);
    }
}
