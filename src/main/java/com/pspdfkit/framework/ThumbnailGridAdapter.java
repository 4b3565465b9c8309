/*
 * Backs a RecyclerView grid of page thumbnails, sizing each cell to its page's aspect ratio and
 * rendering thumbnails on the computation scheduler. Binding a cell shows a placeholder and queues
 * a RenderRequest. A Handler starts a queued request once binds pause for 100 ms, and each
 * finished render, in ThumbnailLoadSubscriber, pulls the next one. The queue is ordered by page
 * index, so lower pages render first. Pages come from the document, or from documentEditor when
 * that public field is set.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.utils.Size;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ThumbnailGridAdapter extends RecyclerView.Adapter {

    /**
     * One pending thumbnail render for a holder, with the pixel size computed at bind time.
     */
    final class RenderRequest {

        final ThumbnailViewHolder holder;
        final int width;
        final int height;
        final int pageIndex;

        public RenderRequest(final ThumbnailViewHolder holder, final int pageIndex, final int width, final int height) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
        }

        void process() {
            // Captures the current drawable, normally the placeholder set at bind time, so the new
            // thumbnail can crossfade from it.
            Drawable oldDrawable = ((PageThumbnailView) holder.itemView).getThumbnailDrawable();
            // Starting point for the 50 ms animation threshold in ThumbnailDrawableMapper.
            long startTime = SystemClock.uptimeMillis();

            // Render the thumbnail.
            Observable<Drawable> drawableObservable = Observable.defer(new BitmapObservableFactory(ThumbnailGridAdapter.this, this.holder, width, height, pageIndex))
                    .map(new ThumbnailDrawableMapper(ThumbnailGridAdapter.this, startTime, oldDrawable))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
            // Runs before subscribing, because subscribing triggers BitmapObservableFactory, which
            // uses AnnotationSaver.getBitmapPool.
            AnnotationSaver.ensureInitialized();
            // Kept on the holder so a rebind can unsubscribe it before the cell shows another
            // page.
            this.holder.subscription = drawableObservable.subscribe(new ThumbnailLoadSubscriber(ThumbnailGridAdapter.this, this.holder, pageIndex));
        }
    }

    final Context context;
    final PSPDFDocument document;
    /**
     * When set, page count, page sizes and rendering come from the editor, and highlighting is
     * turned off.
     */
    public NativeDocumentEditor documentEditor;
    private final SizeValues labelStyle;
    /**
     * Copied from the configuration at construction. backgroundColor also fills placeholders; when
     * invertColors is set, its RGB bits are flipped and its alpha is kept.
     */
    final int backgroundColor;
    final boolean invertColors;
    final boolean toGrayscale;
    /**
     * Position drawn highlighted; NO_POSITION highlights none.
     */
    public int highlightedPosition = RecyclerView.NO_POSITION;
    private final ThumbnailGridRecyclerView.Listener listener;
    private final ThumbnailAdapter callbacks;
    /**
     * Reference thumbnail width in pixels; each height follows its page's aspect ratio.
     */
    private final int thumbnailSize;
    /**
     * Waiting renders, lowest page index first; 15 is only the initial capacity.
     */
    final PriorityQueue<RenderRequest> pendingRenders = new PriorityQueue<>(15, new Comparator<RenderRequest>() {
                @Override
                public int compare(RenderRequest lhs, RenderRequest rhs) {
                    return lhs.pageIndex < rhs.pageIndex ? -1 : (lhs.pageIndex == rhs.pageIndex ? 0 : 1);
                }
            });

    private final Handler handler = new Handler();
    /**
     * Starts a single request. Later ones are pulled by ThumbnailLoadSubscriber after each render
     * finishes.
     */
    private final Runnable processQueueRunnable = new Runnable() {
        @Override
        public void run() {
            RenderRequest request = pendingRenders.poll();
            if (request != null) request.process();
        }
    };


    public ThumbnailGridAdapter(final Context context, final PSPDFDocument document, final SizeValues labelStyle, final ThumbnailGridRecyclerView.Listener listener, final ThumbnailAdapter callbacks,
            final PSPDFConfiguration configuration, final int size) {
        this.context = context;
        this.document = document;
        this.labelStyle = labelStyle;
        this.backgroundColor = configuration.getBackgroundColor();
        this.invertColors = configuration.isInvertColors();
        this.toGrayscale = configuration.isToGrayscale();
        this.listener = listener;
        this.callbacks = callbacks;
        this.thumbnailSize = size;
    }

    @Override
    public int getItemCount() {
        // Uses the editor's page count when an editor is attached, otherwise the document's.
        return (documentEditor == null ? document.getPageCount() : documentEditor.getPageCount());
    }

    @Override
    public long getItemId(final int position) {
        // The id is the adapter position, so it follows the slot rather than the page content.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final PageThumbnailView view = new PageThumbnailView(context);
        return new ThumbnailViewHolder(view, listener, callbacks);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;

        // Remove previous pending render if it exists
        for (Iterator<RenderRequest> iterator = pendingRenders.iterator(); iterator.hasNext(); ) {
            RenderRequest request = iterator.next();
            if (request.holder == thumbnailHolder) {
                iterator.remove();
            }
        }

        // Cancels a running render for the holder's previous page; null means none is running.
        if (thumbnailHolder.subscription != null) {
            thumbnailHolder.subscription.unsubscribe();
            thumbnailHolder.subscription = null;
        }

        final boolean usesDocumentEditor = documentEditor != null;
        final PageThumbnailView view = (PageThumbnailView) thumbnailHolder.itemView;

        // Set title.
        view.setItemLabelText(document.getPageLabel(position, true));
        // The width and height fields of labelStyle are passed as the label style and the label
        // background.
        view.setItemLabelStyle(labelStyle.width);
        view.setItemLabelBackground(labelStyle.height);

        // Highlight the current page, but not while the document editor is in use.
        view.setHighlighted(!usesDocumentEditor && (position == highlightedPosition));

        // Editor sizes are already rotated. A zero dimension skips rendering below.
        final Size pageSize = usesDocumentEditor ? documentEditor.getRotatedPageSize(position) : document.getPageSize(position);
        final float pageWidth = pageSize.width;
        final float pageHeight = pageSize.height;
        // A zero width or height would divide by zero in the aspect math, so such pages get a
        // plain white drawable and no render.
        if ((pageWidth != 0) && (pageHeight != 0)) {
            // Figure out thumbnail sizes.
            final int thumbnailHeightAtReferenceWidth = (int) ((pageHeight / pageWidth) * thumbnailSize);
            int thumbnailWidth = thumbnailSize;
            int thumbnailHeight = thumbnailHeightAtReferenceWidth;
            // Truncation can leave the height scale below the width scale; the width is then
            // shrunk to the same scale. For 612 x 792, 129/792 is below 100/612, so the width
            // becomes 99 and the cell is 99 x 129. Otherwise the height is recomputed in double
            // precision at the full width.
            if ((thumbnailHeightAtReferenceWidth / pageHeight) < ((float) thumbnailSize / pageWidth)) {
                thumbnailWidth = (int) (((double) thumbnailHeightAtReferenceWidth / pageHeight) * pageWidth);
            } else {
                thumbnailHeight = (int) (pageHeight * ((double) thumbnailSize / pageWidth));
            }

            // Update layout to new dimensions.
            final ViewGroup.LayoutParams layoutParams = view.getThumbnailView().getLayoutParams();

            // Layout params change only when the size differs, which avoids a layout pass when a
            // cell is rebound to a page of the same size.
            if ((layoutParams.width != thumbnailWidth) || (layoutParams.height != thumbnailHeight)) {
                layoutParams.width = thumbnailWidth;
                layoutParams.height = thumbnailHeight;
                view.getThumbnailView().setLayoutParams(layoutParams);
            }

            // Set the placeholder.
            view.setThumbnailDrawable(new PhonyThumbnailDrawable(invertColors ? (backgroundColor ^ 0x00FFFFFF) : backgroundColor, thumbnailSize,
                    thumbnailHeightAtReferenceWidth));

            // Initialize accessibility label.
            view.setContentDescription(context.getString(R.string.pspdf__page_with_number, position + 1));

            // Save page number in the tag for further binding.
            view.setTag(position);

            // Add to the queue
            this.pendingRenders.add(new RenderRequest(thumbnailHolder, position, thumbnailWidth, thumbnailHeight));

            // Wait 100 ms to process queue
            handler.removeCallbacks(processQueueRunnable);
            // Removing and then reposting restarts the 100 ms wait on every bind, so during a fast
            // scroll rendering starts only after binds stop, beginning with the lowest queued
            // page.
            handler.postDelayed(processQueueRunnable, 100);
        } else {
            // No render is queued here; the old request and subscription for this holder were
            // already cleared above.
            view.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
        }
    }

}
