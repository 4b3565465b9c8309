/*
 * Implements RenriVikFeatures with every feature off: each of its four checks returns false
 * unconditionally.
 */
package com.renrivik;

public class FeatureManager implements RenriVikFeatures {
    @Override
    public boolean messageEditing() {
        return false;
    }

    @Override
    public boolean badStartupIQ() {
        return false;
    }

    @Override
    public boolean forceSignedFiles() {
        return false;
    }

    @Override
    public boolean useInlineCamera() {
        return false;
    }
}
