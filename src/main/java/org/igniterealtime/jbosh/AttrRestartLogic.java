package org.igniterealtime.jbosh;

/**
 * Represents an {@code restartlogic} attribute extracted from an HTTP session
 * creation response.
 */
final class AttrRestartLogic
        extends AbstractAttr<Boolean>
{

    /**
     * Create a new {@code AttrRestartLogic} instance.
     *
     * @param aValue attribute value
     */
    protected AttrRestartLogic(final Boolean aValue)
    {
        super(aValue);
    }

    /**
     * Factory method; converts a string into and {@code AttrRestartLogic}.
     *
     * @param value string to convert to an {@code AttrRestartLogic}
     * @return instantiated value, {@code false} if the string is null
     */
    static AttrRestartLogic createFromString(final String value)
            throws BOSHException
    {
        if (value == null)
        {
            return new AttrRestartLogic(Boolean.FALSE);
        }

        return new AttrRestartLogic(Boolean.valueOf(value));
    }
}
