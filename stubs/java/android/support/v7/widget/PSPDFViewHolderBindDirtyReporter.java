package android.support.v7.widget;

import android.view.View;

/*
 * Stand-in for the PDF viewer's RecyclerView helper (not served): a view holder told each time
 * RecyclerView has bound it. It sits in RecyclerView's package to hear of the bind: the adapter's
 * bindViewHolder clears the holder's payloads once onBindViewHolder has run.
 */
public abstract class PSPDFViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PSPDFViewHolderBindDirtyReporter(View itemView) {
        super(itemView);
    }

    @Override
    void clearPayload() {
        super.clearPayload();
        // A recycled holder clears its payloads too, with its flags already reset.
        if (isBound()) {
            onViewHolderBindDirty();
        }
    }

    protected abstract void onViewHolderBindDirty();
}
