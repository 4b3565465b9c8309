/*
 * Collects freehand strokes from touch input on one page, draws them live and turns them into ink
 * annotations when the mode is entered, started or stopped. Touch events build InkStroke paths in
 * zoom-independent coordinates; finishing a stroke marks it for rendering and posts a delayed
 * render. That render draws the non-idle strokes into a cached bitmap on a computation thread and
 * publishes it on the main thread. onDraw blits that bitmap while its bounds match the visible
 * rect and draws the strokes not yet marked done on top; otherwise it draws every stroke path
 * directly. attach must run first, since it sets the host, page view, matrix, visible rect and
 * zoom that the other methods read.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class InkHandler implements AnnotationModeHandler {
	private final AnnotationCreationModeController modeController;

	/** The host this handler is attached to. */
	ModeHostView pageModeHost;

	/** The page view this handler draws on. */
	PageLayout pageView;
	private PSPDFDocument document;
	private int pageIndex;
	/**
	 * True after a move leaves the page view; while set, further outside moves are ignored and the
	 * next inside move starts a new stroke.
	 */
	private boolean outOfBounds = false;
	/**
	 * Page view the change listener was registered on, so onEnter registers at most once per page
	 * view.
	 */
	private PageLayout listenedPageView;

	// The current visible rect in view space.
	final Rect visibleRect = new Rect();
	// The document device/view space matrix.
	final Matrix matrix = new Matrix();
	// The current zoom scale value.
	float zoom;
	// We use the onDraw() versions of the paint, rect, etc. instances to
	// prevent them from being dispatched to GC in every cycle.
	protected final Paint paint = new Paint();

	// Strokes drawn in the current session, in zoom-independent view coordinates.
	final List<InkStroke> strokes = new ArrayList<>();

	/**
	 * Posted by scheduleRender with a 100 ms delay; it cancels the previous render, snapshots the
	 * visible rect and the non-idle strokes, and draws them into the cache bitmap off the main
	 * thread.
	 */
	private Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			final InkHandler handler = InkHandler.this;
			// Unsubscribing the previous render runs its doOnUnsubscribe, which sets that
			// snapshot's strokes back to STATE_RENDERING so they are drawn live and picked up
			// again below.
			cancelPendingRender();

			final RenderCache cache = handler.renderCache;
			final Rect _rect = handler.visibleRect;
			final List<InkStroke> _strokes = handler.strokes;
			final Matrix _matrix = handler.matrix;

			Completable currentTask;
			// With no strokes or an empty visible rect this completes at once, so the host still
			// refreshes. The cache stays invalid because cancelPendingRender cleared it.
			if (_strokes.size() == 0 || _rect.isEmpty())
				currentTask = Completable.complete();
			else {
				cache.valid = false;
				// Copied because visibleRect is overwritten on the main thread by onDraw and
				// onMatrixChanged while the background draw still uses this rect and stores it as
				// the cache bounds.
				final Rect rect = new Rect(_rect);
				// A separate list so strokes added or removed on the main thread do not change the
				// list the background thread iterates.
				final List<InkStroke> snapshot = new ArrayList<>(_strokes.size());
				for (InkStroke stroke : _strokes)
					if (stroke.state != StrokeState.STATE_IDLE)
						snapshot.add(stroke);
				// Background drawing uses this copy, not the live matrix that onMatrixChanged
				// overwrites.
				cache.bitmapMatrix.set(_matrix);
				AnnotationSaver.ensureInitialized();
				// Starts from the previous bitmap so it can be reused when the size still matches.
				currentTask = Observable.just(cache.bitmap)
					.subscribeOn(Schedulers.computation())
					.map(new Func1<Bitmap, Bitmap>() {
						@Override
						public Bitmap call(Bitmap bitmap) {
							// Serializes renders, because a cancelled render's map step may still
							// be running and the canvas and stroke paint are shared between
							// renders.
							synchronized (cache.bitmapCanvas) {
								// A bitmap is reused only if it is exactly the rect's size, e.g.
								// 1080x1500 for a 1080x1500 rect; a reused bitmap is cleared to
								// transparent first, otherwise a new one is allocated.
								if (bitmap == null || bitmap.getWidth() != rect.width() || bitmap.getHeight() != rect.height()) {
									bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
									cache.bitmapCanvas.setBitmap(bitmap);
								} else {
									cache.bitmapCanvas.setBitmap(bitmap);
									cache.bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								}

								cache.bitmapCanvas.save();
								// Shifts view coordinates so the rect's corner lands at the bitmap
								// origin, e.g. with rect.left 200 a stroke point at x 250 is drawn
								// at bitmap x 50.
								cache.bitmapCanvas.translate(-rect.left, -rect.top);

								for (InkStroke stroke : snapshot) {
									if (stroke.state != StrokeState.STATE_IDLE) {
										stroke.draw(cache.bitmapCanvas, cache.strokePaint, cache.bitmapMatrix);
									}
								}
								cache.bitmapCanvas.restore();
								return bitmap;
							}
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext(new Action1<Bitmap>() {
						@Override
						public void call(Bitmap bitmap) {
							// DONE strokes are skipped by onDraw's live drawing because the bitmap
							// already contains them.
							for (InkStroke stroke : snapshot)
								stroke.state = StrokeState.STATE_DONE;
							cache.bitmap = bitmap;
							// onDraw uses the bitmap only while these bounds equal the current
							// visible rect.
							cache.bounds = rect;
							cache.valid = true;
						}
					}).doOnUnsubscribe(new Action0() {
						@Override
						public void call() {
							for (InkStroke stroke : snapshot)
								stroke.state = StrokeState.STATE_RENDERING;
						}
					})
					.toCompletable();
			}
			// On completion the subscription is cleared and the host refreshed, so onDraw runs
			// with the new cache or, in the empty case, with direct drawing.
			pendingRender = currentTask.subscribe(new Action0() {
				@Override
				public void call() {
					pendingRender = null;
					pageModeHost.refreshTransform();
				}
			});
		}
	};

	// The current ink stroke.
	private InkStroke currentStroke;
	// The last touched position on the document view.
	private float lastX;
	private float lastY;
	// Half of the draw width of the stroke
	private float halfThickness;

	/**
	 * A single line stroke during ink drawing.
	 */
	final class InkStroke {
		final int color;
		/**
		 * Unmapped thickness from the controller; draw scales it with the matrix each time.
		 */
		final int width;

		/**
		 * Stored divided by the zoom at which they were added.
		 */
		List<PointF> points = new ArrayList<>(500);
		Path path = new Path();

		/**
		 * IDLE while being drawn, RENDERING once finished and waiting for the bitmap, DONE once
		 * the cache bitmap contains it.
		 */
		public int state = StrokeState.STATE_IDLE;

		public InkStroke(int color, int width) {
			this.color = color;
			this.width = width;
		}

		/**
		 * Reused on every draw so drawing allocates no path or matrix.
		 */
		private final Path scratchPath = new Path();
		private final Matrix scratchMatrix = new Matrix();

		/**
		 * Adds a point to this stroke's path.
		 *
		 * @param pt The point to add.
		 */
		protected final void addPoint(PointF pt) {
			// Mutates the passed point to zoom 1, e.g. at zoom 2 a touch at (300, 400) is stored
			// as (150, 200).
			pt.set(pt.x/zoom, pt.y/zoom);
			if (points.isEmpty()) {
				path.moveTo(pt.x, pt.y);
			} else {
				PointF last = points.get(points.size()-1);
				// Curves to the midpoint with the previous point as control, which smooths the
				// line; e.g. last (10, 10) and new (20, 30) end the path at (15, 20).
				path.quadTo(last.x, last.y, (last.x+pt.x)/2, (last.y+pt.y)/2);
			}
			points.add(pt);
		}

		/**
		 * Draws this stroke on the given canvas, scaled by the current zoom.
		 *
		 * @param canvas The canvas to render in.
		 * @param strokePaint The paint object to use.
		 * @param matrix The document device/view space matrix
		 */
		protected final void draw(Canvas canvas, Paint strokePaint, Matrix matrix) {
			strokePaint.setColor(color);
			strokePaint.setStrokeWidth(MatrixUtils.mapScaleValue(width, matrix));
			// A path holding only a moveTo draws nothing, so a single-point stroke is drawn as a
			// point, which the round cap makes a dot.
			if (points.size() == 1) {
				final PointF point = points.get(0);
				canvas.drawPoint(point.x*zoom, point.y*zoom, strokePaint);
			} else {
				// Scales the zoom-1 path back up to the current zoom without changing the stored
				// path.
				scratchMatrix.setScale(zoom, zoom);
				path.transform(scratchMatrix, scratchPath);
				canvas.drawPath(scratchPath, strokePaint);
			}
		}

		/** Returns the stroke's points scaled by the zoom and mapped with the given matrix. */
		protected final List<PointF> copyPoints(Matrix matrix) {
			List<PointF> pointList = new ArrayList<>(points.size());
			for (PointF pt : points) {
				pointList.add(new PointF(pt.x*zoom, pt.y*zoom));
			}
			MatrixUtils.invertMapPoints(pointList, matrix);
			return pointList;
		}
	}

	/**
	 * Render result shared by the main thread and the background render; valid is true only while
	 * the bitmap matches a completed render.
	 */
	static final class RenderCache {
		public boolean valid = false;
		Bitmap bitmap = null;
		Rect bounds = new Rect();

		final Matrix bitmapMatrix = new Matrix();
		final Canvas bitmapCanvas = new Canvas();
		/**
		 * Its own copy, so background drawing never changes the color or width of the paint onDraw
		 * uses on the main thread.
		 */
		final Paint strokePaint;

		public RenderCache(Paint paint) {
			this.strokePaint = new Paint(paint);
		}
	}

	final RenderCache renderCache;
	/**
	 * The in-flight render, or null when none is running.
	 */
	Subscription pendingRender;

	/** Render states of an ink stroke. */
	static final class StrokeState {
		public static final int STATE_IDLE = 1;
		public static final int STATE_RENDERING = 2;
		public static final int STATE_DONE = 3;
		private static final int[] values = {STATE_IDLE, STATE_RENDERING, STATE_DONE};

		protected StrokeState() {}
	}

	/**
	 * The paint is configured before RenderCache copies it, so the copy inherits anti-aliasing,
	 * stroke style and round joins and caps.
	 */
	public InkHandler(AnnotationCreationModeController modeController) {
		this.modeController = modeController;
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		renderCache = new RenderCache(paint);
	}

	@Override
	public final void attach(ModeHostView modeManager, EventBus eventBus) {
		this.pageModeHost = modeManager;
		this.pageView = pageModeHost.getParentView();
		this.pageIndex = pageView.getState().pageIndex;
		this.document = pageView.getState().document;
		pageView.getPdfToViewMatrix(matrix);
		pageView.getLocalVisibleRect(visibleRect);
		zoom = pageView.getState().zoom; // Cache the current zoom.

		modeController.onAnnotationSelected(this);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		switch (MotionEventCompat.getActionMasked(motionEvent)) {
			case MotionEvent.ACTION_DOWN: {
				startStroke(motionEvent.getX(), motionEvent.getY());
				// Redraws at once so the first dot of the stroke shows.
				pageModeHost.refreshTransform();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// this logic is made for cases when user goes out of viewport
				float newX = motionEvent.getX();
				float newY = motionEvent.getY();

				// Breaking out of this block skips adding a point but still refreshes below.
				move: {
					if (GeometryUtils.isInRange(newX, pageView.getWidth()) && GeometryUtils.isInRange(newY, pageView.getHeight())) {
						// Coming back inside starts a fresh stroke at the entry point instead of
						// joining it to the exit point.
						if (outOfBounds) {
							startStroke(newX, newY);
							break move;
						}
					} else {
						// The first outside move falls through, adds a point clamped to the edge
						// and finishes the stroke; later outside moves are skipped.
						if (!outOfBounds)
							outOfBounds = true;
						else
							break move;
					}

					// Keeps the whole line width inside the view, e.g. width 1000 and
					// halfThickness 3 clamp x 1010 to 997.
					newX = GeometryUtils.clamp(newX, halfThickness, pageView.getWidth() - halfThickness);
					newY = GeometryUtils.clamp(newY, halfThickness, pageView.getHeight() - halfThickness);
					final float dx = Math.abs(newX - lastX);
					final float dy = Math.abs(newY - lastY);
					// A point is added only after more than 4 px of movement on either axis,
					// except the exit point, which is always added.
					if (outOfBounds || dx > 4 || dy > 4) {
						// Avoid point overload.
						if (currentStroke != null) {
							currentStroke.addPoint(new PointF(newX, newY));
						}
						lastX = newX;
						lastY = newY;
						if (outOfBounds)
							finishStroke();
					}
				}

				pageModeHost.refreshTransform();
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Also schedules a render when the stroke was already finished by leaving the
				// page.
				finishStroke();
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Ignore.
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// An unfinished stroke is dropped so it is neither saved nor drawn.
				if (currentStroke != null) {
					strokes.remove(currentStroke);
					currentStroke = null;
				}
				break;
			}
		}
		// Every event is consumed, including unhandled action types.
		return true;
	}

	@Override
	public final boolean onEnter() {
		// Strokes left from a previous session become annotations before the host takes this
		// handler.
		cancelPendingRender();
		saveStrokes();
		pageModeHost.setPageModeHandlerViewHolder(this);
		if (listenedPageView != pageView) {
			listenedPageView = pageView;
			pageView.addPageChangeListener(new PageView.PageChangeListener() {
				@Override
				public final void onPageStateChanged(PageView pageView, int newState) {
					InkHandler.this.pageView.refresh(false);
					// Registered once per page view. On a page state change it refreshes and
					// clears the host's pending handler.
					InkHandler.this.pageModeHost.pendingModeHandler = null;
				}
			});
		}
		return false;
	}

	@Override
	public final boolean onStart() {
		onEnter();
		modeController.deselectAnnotation(this);
		return false;
	}

	@Override
	public final boolean onStop() {
		// Invalidates the cache before saving, since saveStrokes clears the stroke list.
		cancelPendingRender();
		saveStrokes();
		pageModeHost.pendingModeHandler = null;
		modeController.onAnnotationDeselected(this);
		return false;
	}

	@Override
	public final AnnotationGroupKey getAnnotationMode() {
		return AnnotationGroupKey.INK_ANNOTATIONS;
	}

	@Override
	public final AnnotationType getAnnotationType() {
		return AnnotationType.INK;
	}

	@Override
	public final void onMatrixChanged(Matrix matrix) {
		// The stored matrix is updated in place because the one passed in may be reused by the
		// caller.
		pageView.getLocalVisibleRect(this.visibleRect);
		this.zoom = pageView.getState().zoom;
		if (!this.matrix.equals(matrix))
			this.matrix.set(matrix);
		// A scroll or zoom that changes the visible rect makes the cached bitmap stale, so a new
		// render is scheduled.
		if (!renderCache.bounds.equals(visibleRect))
			scheduleRender();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		pageView.getLocalVisibleRect(this.visibleRect);
		this.zoom = pageView.getState().zoom;
		// Fast path: the bitmap covers exactly the visible rect.
		if (renderCache.valid && renderCache.bitmap != null && renderCache.bounds.equals(visibleRect)) {
			canvas.save();
			// The bitmap was drawn with the rect's corner at its origin, so it is moved back
			// there.
			canvas.translate(visibleRect.left, visibleRect.top);
			canvas.drawBitmap(renderCache.bitmap, 0.f, 0.f, null);
			canvas.restore();
			for (InkStroke stroke : strokes) {
				// Strokes still being drawn or waiting for a render are not in the bitmap yet.
				if (stroke.state != StrokeState.STATE_DONE)
					stroke.draw(canvas, paint, matrix);
			}
		} else {
			// Fallback: every stroke is drawn from its zoom-1 path under a canvas scaled by the
			// zoom, clipped to the visible rect.
			canvas.save();
			canvas.clipRect(visibleRect, Region.Op.INTERSECT);
			canvas.scale(zoom, zoom);

			for (InkStroke stroke : strokes) {
				Paint strokePaint = paint; // The concrete class already shares only one Paint instance.
				Matrix matrix = this.matrix; // The concrete class already uses only one Matrix instance.
				strokePaint.setColor(stroke.color);
				// Divided by zoom because the canvas scale multiplies it back, e.g. a mapped width
				// of 6 at zoom 2 is set to 3 and drawn 6 px wide.
				strokePaint.setStrokeWidth(MatrixUtils.mapScaleValue(stroke.width, matrix)/zoom);
				if (stroke.points.size() == 1) {
					canvas.drawPoint(stroke.points.get(0).x, stroke.points.get(0).y, strokePaint);
				} else {
					canvas.drawPath(stroke.path, strokePaint);
				}
			}

			canvas.restore();
		}
	}

	/**
	 * Begins a brand new stroke.
	 *
	 * @param newX
	 *        The new touch X position.
	 * @param newY
	 * 		  The new touch Y position.
	 */
	private void startStroke(float newX, float newY) {
		outOfBounds = false;
		lastX = newX;
		lastY = newY;

		// Computed once per stroke from the controller's thickness at stroke start.
		halfThickness = MatrixUtils.mapScaleValue(modeController.getThickness(), matrix)/2;

		// Color and thickness are captured here, so later changes in the controller do not affect
		// this stroke.
		currentStroke = new InkStroke(modeController.getColor(), modeController.getThickness());
		currentStroke.addPoint(new PointF(newX, newY));
		strokes.add(currentStroke);
	}

	/**
	 * Finishes the current stroke.
	 */
	private void finishStroke() {
		if (currentStroke != null)
			currentStroke.state = StrokeState.STATE_RENDERING;
		currentStroke = null;
		// Schedules a render even when no stroke is active.
		scheduleRender();
	}

	/**
	 * Saves all recorded strokes grouped as InkAnnotations.
	 */
	private void saveStrokes() {
		// Consecutive strokes with the same color and width share one annotation, e.g. red, red,
		// blue, red give three annotations with two, one and one lines.
		if (!strokes.isEmpty()) {
			List<InkAnnotation> annotations = new ArrayList<>(strokes.size());
			InkAnnotation lastAnnotation = null;
			List<List<PointF>> lines = null;

			for (InkStroke stroke : strokes) {
				if (lastAnnotation == null || lastAnnotation.getColor() != stroke.color || lastAnnotation.getLineWidth() != stroke.width) {
					lastAnnotation = new InkAnnotation(pageIndex);
					annotations.add(lastAnnotation);
					// Color and width are set after updateAnnotation, so the stroke's values win
					// over any it sets.
					modeController.updateAnnotation(lastAnnotation);
					lastAnnotation.setColor(stroke.color);
					lastAnnotation.setLineWidth(stroke.width);
					lines = new ArrayList<>();
				}

				// The annotation is given the same growing list after each added line.
				lines.add(stroke.copyPoints(matrix));
				lastAnnotation.setLines(lines);
				new StringBuilder("Lines: ").append(lines);
			}

			for (InkAnnotation annotation : annotations) {
				if (annotation.getLines().size() != 0) {
					// Each annotation is added, prepared for saving and reported as completed to
					// the annotation manager.
					document.getInternal().annotationProvider.addAnnotationToPage(annotation);
					annotation.prepareForSave();
					pageView.getContext();
					AnnotationUtils.notifyAnnotationCompleted(document.getInternal(), modeController.annotationManager(), annotation);
				}
			}
			new StringBuilder("Created ").append(annotations.size()).append(" ink annotations from the drawing session.");
			// Clearing ends the session, so a second call without new strokes creates nothing.
			strokes.clear();
		}
	}

	/**
	 * Makes onDraw fall back to direct drawing; a render already posted to the page view still
	 * runs later.
	 */
	final void cancelPendingRender() {
		renderCache.valid = false;
		if (pendingRender != null)
			pendingRender.unsubscribe();
	}

	private void scheduleRender() {
		// Debounces renders, e.g. three strokes finished within 100 ms lead to a single render.
		pageView.removeCallbacks(renderRunnable);
		pageView.postDelayed(renderRunnable, 100L);
	}
}
