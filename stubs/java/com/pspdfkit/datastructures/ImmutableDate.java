package com.pspdfkit.datastructures;

import java.util.Date;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class ImmutableDate extends Date {
    public ImmutableDate(Date date) {
        super(date.getTime());
    }

    @Override
    @Deprecated
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }
}
