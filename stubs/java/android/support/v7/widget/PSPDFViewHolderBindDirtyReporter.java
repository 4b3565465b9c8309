package android.support.v7.widget;

import android.view.View;

/*
 * Stand-in for the PDF viewer's RecyclerView helper (not served): a view holder told each time
 * RecyclerView binds it. It sits in RecyclerView's package to see the holder's bind flags.
 */
public abstract class PSPDFViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PSPDFViewHolderBindDirtyReporter(View itemView) {
        super(itemView);
    }

    @Override
    void setFlags(int flags, int mask) {
        super.setFlags(flags, mask);
        if ((flags & FLAG_BOUND) != 0) {
            onViewHolderBindDirty();
        }
    }

    protected abstract void onViewHolderBindDirty();
}
