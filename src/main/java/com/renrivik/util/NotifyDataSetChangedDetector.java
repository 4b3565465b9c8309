/*
 * DataSetObserver that sets a caller-owned AtomicBoolean to true on onChanged, letting the caller
 * check whether a data-set change was signalled.
 */
package com.renrivik.util;

import android.database.DataSetObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyDataSetChangedDetector extends DataSetObserver {

    private AtomicBoolean mResultCaptor;

    public NotifyDataSetChangedDetector(AtomicBoolean captor) {
        mResultCaptor = captor;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // The flag is never reset here, and onInvalidated does not set it.
        mResultCaptor.set(true);
    }
}
