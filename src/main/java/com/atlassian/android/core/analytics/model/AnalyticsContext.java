/*
 * Immutable holder of the server, user, client version, product and subproduct that label
 * analytics events. The constructor rejects any null field with IllegalArgumentException, and
 * equality and hashing compare all five fields by value.
 */
package com.atlassian.android.core.analytics.model;

public class AnalyticsContext {
    public final String server;
    /**
     * The user associated with this context. Use anonymous string if unknown.
     */
    public final String user;
    public final String clientVersion;
    public final String productName;
    public final String subproductName;

    public AnalyticsContext(String server, String user, String clientVersion, String productName, String subproductName) {
        this.server = server;
        this.user = user;
        this.clientVersion = clientVersion;
        this.productName = productName;
        this.subproductName = subproductName;
        // Validation runs after every field is assigned, so the checks read the stored values, and
        // a failing check throws before the object is returned to the caller.
        checkFields();
    }

    private void checkFields() {
        if (this.server == null) {
            throw new IllegalArgumentException("server must not be null");
        }
        if (this.user == null) {
            // An unknown user must be passed as "-", the same value AnalyticsEvent uses for its
            // anonymous user.
            throw new IllegalArgumentException("user must not be null, for an anonymous user, user \"-\"");
        }
        if (this.clientVersion == null) {
            throw new IllegalArgumentException("clientVersion must not be null");
        }
        if (this.productName == null) {
            throw new IllegalArgumentException("productName must not be null");
        }
        if (this.subproductName == null) {
            throw new IllegalArgumentException("subproductName must not be null");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsContext that = (AnalyticsContext) o;

        // Each field is compared with String.equals in declaration order, and the first mismatch
        // returns false.
        if (server != null ? !server.equals(that.server) : that.server != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (clientVersion != null ? !clientVersion.equals(that.clientVersion) : that.clientVersion != null)
            return false;
        if (productName != null ? !productName.equals(that.productName) : that.productName != null) return false;
        // The double negation returns true only when the subproduct fields also match.
        return !(subproductName != null ? !subproductName.equals(that.subproductName) : that.subproductName != null);

    }

    @Override
    public int hashCode() {
        // Fields are combined in the order server, user, clientVersion, productName,
        // subproductName with multiplier 31. These are the same fields that equals compares, so
        // equal contexts get equal hash codes.
        int result = server != null ? server.hashCode() : 0;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (clientVersion != null ? clientVersion.hashCode() : 0);
        result = 31 * result + (productName != null ? productName.hashCode() : 0);
        result = 31 * result + (subproductName != null ? subproductName.hashCode() : 0);
        return result;
    }
}
