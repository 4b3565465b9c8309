// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** A whole-number body attribute, never below its minimum. */
abstract class AbstractIntegerAttr extends AbstractAttr<Integer> {
    protected AbstractIntegerAttr(final String value, final int minimum) throws BOSHException {
        super(parse(value, minimum));
    }

    private static Integer parse(final String value, final int minimum) throws BOSHException {
        try {
            int result = Integer.parseInt(value.trim());
            if (result < minimum) {
                throw new BOSHException("Illegal attribute value '" + value + "': below " + minimum);
            }
            return result;
        } catch (NumberFormatException e) {
            throw new BOSHException("Could not parse an integer from '" + value + "'", e);
        }
    }
}
