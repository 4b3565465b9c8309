/*
 * Base for text markup creation handlers: dragging over text selects words, and releasing turns
 * them into a markup annotation whose type the subclass creates. Each move maps the drag rect to
 * page space, queries the text parser for word rects on the touched lines, trims the first and
 * last words to the drag's horizontal extent and keeps them for onDraw to highlight. On release
 * the last annotation is reused if its color and type still match, with the new rects appended;
 * otherwise a new one is created and added. The result is shown in an image view on the page until
 * the page state changes. attach must run before touch events.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TextMarkupHandler implements AnnotationModeHandler {
	/**
	 * Shared by all instances; multiply blending tints the page content beneath the selection
	 * instead of covering it.
	 */
	private static final Paint highlightPaint = new Paint();

	static {
		highlightPaint.setColor(Color.argb(253, 152, 175, 199));
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	private final AnnotationCreationModeController modeController;

	/** The page this handler works on. */
	private PageLayout pageView;
	private PSPDFDocument document;
	protected int pageIndex;

	/**
	 * Holds the down point and the current point unsorted, so left may exceed right when dragging
	 * left or up.
	 */
	private final RectF touchRect = new RectF(); // Just a temporary rect.
	private final RectF selectionBounds = new RectF();
	/** Text word rects from the parser in view space coordinates. */
	private List<PageRect> selectedRects = new ArrayList<>();

	/**
	 * One dp in pixels, set in attach.
	 */
	private int cornerRadius;

	/**
	 * The last committed annotation, kept across gestures so later selections can extend it.
	 */
	private TextMarkupAnnotation annotation;
	/** Image views showing committed annotations until the page state changes. */
	private final List<AnnotationImageView> imageViews = new ArrayList<>();
	/** The page view the page change listener is registered on. */
	private PageLayout listenedPageView;

	public TextMarkupHandler(final AnnotationCreationModeController modeController) {
		this.modeController = modeController;
	}

	@Override
	public final void attach(ModeHostView modeManager, EventBus eventBus) {
		pageView = modeManager.getParentView();
		PageLayout.State state = pageView.getState();
		this.document = state.document;
		pageIndex = state.pageIndex;
		cornerRadius = ViewUtils.dpToPx(pageView.getContext(), 1);
		modeController.onAnnotationSelected(this);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		switch (MotionEventCompat.getActionMasked(motionEvent)) {
			case MotionEvent.ACTION_DOWN: {
				// Both corners start at the down point, giving a zero-size rect.
				touchRect.left = motionEvent.getX();
				touchRect.top = motionEvent.getY();
				touchRect.bottom = motionEvent.getY();
				touchRect.right = motionEvent.getX();
				handled = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				touchRect.bottom = motionEvent.getY();
				touchRect.right = motionEvent.getX();

				// A sorted copy, so dragging up or left still yields a rect with positive width
				// and height.
				selectionBounds.set(touchRect);
				selectionBounds.sort();
				final Matrix matrix = pageView.getPdfToViewMatrix(null);

				// Map the selection to page space and stretch it across the full page width.
				RectF textParserRect = new RectF();
				MatrixUtils.flipMapRectTo(selectionBounds, textParserRect, matrix);
				textParserRect = new RectF(textParserRect);
				textParserRect.left = document.getPageSize(pageIndex).width;
				textParserRect.right = 0;

				// Get all text fragments intersecting with our line-wide rect.
				final List<RectF> textRects = document.getInternal().getPage(pageIndex).nativePage.getTextParser().textRectsForRect(textParserRect, 8, 0);
				// Breaking out of this block skips trimming when every rect has been removed.
				selection:
				if (textRects.size() > 0) {
					// Cleared only when the parser returns rects, so a move over no text keeps the
					// previous selection.
					selectedRects.clear();

					// Map them to view space.
					for (int i=0, count=textRects.size(); i<count; ++i) {
						// Set the page rect.
						final PageRect rect = new PageRect(textRects.get(i));
						// Map the page rect onto the screen rect.
						rect.updateScreenRect(matrix);
						// Sorted because mapping from page space can flip the vertical axis.
						rect.getScreenRect().sort();
						selectedRects.add(rect);
					}

					// Drop the first and last rects if they don't intersect the selection.
					if (!selectedRects.isEmpty()) {
						// Sorted in PageRect's own order, after which the first and last entries
						// are treated as the ends of the selection.
						Collections.sort(selectedRects);
						PageRect firstWord = selectedRects.get(0);
						// The line-wide query also returns words outside the drag, e.g. words left
						// of where the drag started, which are dropped here.
						if (!RectF.intersects(firstWord.getScreenRect(), selectionBounds)) {
							selectedRects.remove(firstWord);
							if (selectedRects.isEmpty())
								break selection;
						}
						PageRect lastWord = selectedRects.get(selectedRects.size()-1);
						if (!RectF.intersects(lastWord.getScreenRect(), selectionBounds)) {
							selectedRects.remove(lastWord);
							if (selectedRects.isEmpty())
								break selection;
						}

						// Resize to fit the selection bounds.
						firstWord = selectedRects.get(0);
						// Clips the first word to the drag start, e.g. a word left of 120 and a
						// selection left of 150 give 150; updatePageRect keeps the page rect that
						// commit uses in sync.
						firstWord.getScreenRect().left = Math.max(firstWord.getScreenRect().left, selectionBounds.left);
						firstWord.updatePageRect(matrix);
						lastWord = selectedRects.get(selectedRects.size()-1);
						// With only one rect left, it is both first and last and is clipped on
						// both sides.
						lastWord.getScreenRect().right = Math.min(lastWord.getScreenRect().right, selectionBounds.right);
						lastWord.updatePageRect(matrix);

						final StringBuilder sb = new StringBuilder("Got ");
						sb.append(textRects.size()).append(" selected rects, see: ").append(textRects.toString());
					}
				}

				pageView.refresh(false);
				handled = true;
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Ignore.
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Commit reads selectedRects, so the selection is reset only afterwards.
				commitAnnotation();
				resetSelection();
				handled = true;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				resetSelection();
				handled = true;
				break;
			}
		}
		return handled;
	}

	@Override
	public final boolean onEnter() {
		return false;
	}

	@Override
	public final boolean onStart() {
		modeController.deselectAnnotation(this);
		return false;
	}

	@Override
	public final boolean onStop() {
		modeController.onAnnotationDeselected(this);
		return false;
	}

	/**
	 * Empties the selection and redraws so no highlight remains on screen.
	 */
	private void resetSelection() {
		touchRect.setEmpty();
		selectionBounds.setEmpty();
		selectedRects.clear();
		pageView.refresh(false);
		ViewCompat.postInvalidateOnAnimation(pageView);
	}

	@Override
	public final void onMatrixChanged(Matrix matrix) {
		// Recomputes each word's screen rect from its page rect; selectionBounds keeps its old
		// view coordinates.
		for (int i = 0; i < selectedRects.size(); ++i) {
			selectedRects.get(i).updateScreenRect(matrix);
		}
	}

	private void commitAnnotation() {
		// A release with no selected words creates nothing.
		if (selectedRects.size() == 0)
			return;

		// A new annotation is needed when there is none yet or the color or type changed, e.g. two
		// drags with the same color give one annotation holding the rects of both.
		if (annotation == null || annotation.getColor() != modeController.getColor() || annotation.getType() != getAnnotationType()) {
			annotation = createAnnotation();
			modeController.updateAnnotation(annotation);
			annotation.setColor(modeController.getColor());

			// Blocks until the add completes, so the annotation is on the page before its rects
			// are set.
			document.getInternal().annotationProvider.addAnnotationToPageAsync(annotation).await();
		} else if (!imageViews.isEmpty()) {
			// The last image view shows the reused annotation; it is replaced below.
			pageView.removeView(imageViews.remove(imageViews.size() - 1));
		}

		final ArrayList<RectF> pageRects = new ArrayList<>(selectedRects.size());
		for (int i = 0; i < selectedRects.size(); ++i) {
			pageRects.add(selectedRects.get(i).getPageRect());
		}

		// Earlier rects of a reused annotation are appended after the new ones, so nothing
		// selected before is lost.
		if (annotation.getRects() != null)
			pageRects.addAll(annotation.getRects());

		annotation.setRects(pageRects);
		annotation.prepareForSave();

		final AnnotationImageView imageView = new AnnotationImageView(pageView.getContext());
		imageView.setAnnotation(annotation);

		// The highlight annotation needs a multiply layer.
		if (annotation.getType() == AnnotationType.HIGHLIGHT) {
			final Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}

		// The view is positioned over the annotation's bounding box.
		imageView.setLayoutParams(new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.LayoutMode.SCREEN));

		pageView.addView(imageView);
		imageViews.add(imageView);

		pageView.getContext();
		AnnotationUtils.notifyAnnotationCompleted(document.getInternal(), modeController.annotationManager(), annotation);

		// Remove the image views once the page state changes.
		if (listenedPageView != pageView) {
			listenedPageView = pageView;
			pageView.addPageChangeListener(new PageView.PageChangeListener() {
				@Override
				public final void onPageStateChanged(PageView pageView, int newState) {
					for (AnnotationImageView view : imageViews) {
						TextMarkupHandler.this.pageView.removeView(view);
					}
					imageViews.clear();
					TextMarkupHandler.this.pageView.refresh(false);
				}
			});
		}
	}

	/**
	 * Supplies the concrete markup annotation; its type is compared with getAnnotationType to
	 * decide whether the last annotation can be reused.
	 */
	protected abstract TextMarkupAnnotation createAnnotation();

	@Override
	public final void onDraw(Canvas canvas) {
		// Draws the raw drag rect and then each selected word with the multiply paint.
		canvas.drawRoundRect(selectionBounds, cornerRadius, cornerRadius, highlightPaint);
		for (final PageRect pageRect : selectedRects) {
			canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, highlightPaint);
		}
	}
}
