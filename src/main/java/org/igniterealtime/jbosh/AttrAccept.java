package org.igniterealtime.jbosh;

/**
 * Represents an {@code accept} attribute extracted from an HTTP session
 * creation response.
 */
final class AttrAccept
        extends AbstractAttr<String>
{
    /**
     * Encodings that can be handled.
     */
    private final String[] encodings;

    /**
     * Create a new instance.
     *
     * @param val encoding string to parse
     */
    private AttrAccept(final String val)
    {
        super(val);
        this.encodings = val.split("[\\s,]+");
    }

    /**
     * Factory method; converts a string to an instance of {@code AttrAccept}.
     *
     * @param value string value obtained from the attribute "accept" from the session creation response (body)
     * @return instantiated value or null
     * @throws BOSHException on errors during the creation of an instance of this class
     */
    static AttrAccept createFromString(final String value)
            throws BOSHException
    {
        if (value == null)
        {
            return null;
        }
        return new AttrAccept(value);
    }

}
