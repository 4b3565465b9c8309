/*
 * Turns a horizontal swipe on a list row into a dismissal of that row. On ACTION_DOWN it hit-tests
 * the list's children to find the row, its chat_cell slide view and its delete views, and starts a
 * velocity tracker only if the callbacks allow that position. ACTION_MOVE slides the cell once the
 * drag is clearly horizontal, and ACTION_UP either springs it back or slides it off and hands the
 * row to performDismiss to collapse its height. Collapsed rows queue up, and one onDismiss call
 * reports them all once the last collapse ends, after which the row views are restored. The scroll
 * listener from makeScrollListener pauses swiping while the user scrolls the list.
 */
package com.renrivik.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrivik.beta.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    /**
     * Duration in milliseconds shared by the slide-back, slide-off and height-collapse animations.
     */
    private final long ANIMATION_TIME = 200;
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    /**
     * Scaled to sixteen times the system minimum in the constructor, so only a fast fling counts.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    // Fixed properties
    private ListView listView;
    private DismissCallbacks mCallbacks;
    /**
     * The list has no width before layout, so onTouch reads it on each touch until it is at least
     * 2, then keeps it.
     */
    private int mViewWidth = 1; // below 2 until the list width has been read

    // Transient properties
    private List<PendingDismissData> mPendingDismisses = new ArrayList<PendingDismissData>();
    /**
     * Position of the collapse that started most recently, passed as the third argument of
     * onDismiss.
     */
    private int lastDismissedPosition;
    /**
     * Number of dismiss slide-offs started whose height collapse has not ended; the batch is
     * reported when it falls back to zero.
     */
    private int mDismissAnimationRefCount = 0;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private boolean mPaused;
    private View mDownView;
    private View mSlideView;
    private int mDownPosition;
    /**
     * Non-null only between an accepted ACTION_DOWN and the end of that gesture; MOVE, UP and
     * CANCEL do nothing while it is null.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Plus or minus mSlop, taken away from the drag so the cell starts moving from zero instead of
     * jumping by the slop.
     */
    private int mSwipingSlop;
    /**
     * Positions that are sliding off or collapsing; a touch on one of them does not start a new
     * swipe.
     */
    private Set<Integer> currentDismisses = new HashSet<>();

    private final int defaultElevation;

    private final int raisedElevation;

    private final int chatIconMarginInPx;
    private LinearInterpolator mLinearInterpolator = new LinearInterpolator();
    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator;
    private View mDeleteView;
    private View mXLeft;
    private View mXRight;

    /**
     * The callback interface used to inform the owner that it should dismiss the view at the
     * given position.
     */
    public static interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called when the user has indicated they she would like to dismiss one or more list item
         * positions.
         *
         * @param listView           The originating ListView.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
         *                           order for convenience.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions, int lastDismissedPosition);
    }

    public SwipeDismissListViewTouchListener(Context context, ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Example: a system minimum of 50 px/s gives a fling threshold of 800 px/s.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.listView = listView;
        mCallbacks = callbacks;
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        raisedElevation = context.getResources().getDimensionPixelSize(R.dimen.chat_cell_raised_elevation);
        defaultElevation = context.getResources().getDimensionPixelSize(R.dimen.chat_cell_rest_elevation);
        chatIconMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.chat_icon_leftmargin);
    }

    /**
     * Only ACTION_DOWN and ACTION_MOVE check the paused flag, so a swipe already running can still
     * end through UP or CANCEL.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Swiping is off only while the list is being dragged by touch; idle and fling
                // states turn it back on.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The width sets both the half-width dismiss distance and how far a dismissed cell slides.
        if (mViewWidth < 2) {
            mViewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }

                // Don't let item be pressed if the drag not targeted it (I.E it's on the margin)
                if (motionEvent.getX() < chatIconMarginInPx) {
                    // Returning false leaves the touch to the list, and no tracker is started, so
                    // the rest of the gesture is ignored here.
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                // getHitRect gives child bounds in list coordinates, so the raw screen point is
                // shifted by the list's position on screen.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        int position = listView.getPositionForView(child);
                        // The loop stops at the first child containing the point even if that row
                        // is being dismissed, so no other row is picked.
                        if (!currentDismisses.contains(position)) {
                            mDownView = child;
                            mSlideView = child.findViewById(R.id.chat_cell);
                            mDeleteView = child.findViewById(R.id.delete_chat);
                            if (mDeleteView != null) {
                                mXLeft = mDeleteView.findViewById(R.id.delete_left);
                                mXRight = mDeleteView.findViewById(R.id.delete_right);
                            }
                        }
                        break;
                    }
                }

                if (mDownView != null) { // Only start detection if we have a target to slide
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = listView.getPositionForView(mDownView);
                    // When the position cannot be dismissed, every row reference is cleared and no
                    // tracker is made, so later events in this gesture are ignored.
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        mDownView = null;
                        mSlideView = null;
                        mDeleteView = null;
                        mXLeft = null;
                        mXRight = null;
                    }
                }
                // Always false so the list still gets the down event and can handle clicks and
                // scrolling.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                // Only a cell that was actually moved needs to be animated back to its place.
                if (mSlideView != null && mSwiping) {
                    mSlideView.animate()
                            .translationX(0)
                            .setInterpolator(mAccelerateDecelerateInterpolator)
                            .setDuration(ANIMATION_TIME)
                            .setListener(null);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                // Lowers the elevation and drops the pressed state that ACTION_MOVE set.
                resetSlideViewState(mSlideView);
                mDownView = null;
                mSlideView = null;
                mDeleteView = null;
                mXLeft = null;
                mXRight = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float delta = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // 1000 gives velocities in pixels per second, the same unit as the fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float velocityY = mVelocityTracker.getYVelocity();
                float absVelocityY = Math.abs(velocityY);
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance wins first: with a width of 1080 the drag must pass 540 px; 600
                // dismisses to the right, -600 to the left.
                if (Math.abs(delta) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = delta > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // A fling dismisses only if it points the same way as the drag: drag -100 with
                    // velocity -900 dismisses, drag +100 flicked back at -900 does not.
                    dismiss = (velocityX < 0) == (delta < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    // dismiss
                    final View downView = mDownView; // mDownView gets null'd before animation ends
                    downView.setClickable(false);
                    final View deleteView = mDeleteView;
                    final View slideView = mSlideView;
                    final int downPosition = mDownPosition;
                    // Counted before the slide-off starts so that a collapse ending meanwhile
                    // cannot report the batch while this row is still on its way.
                    ++mDismissAnimationRefCount;
                    // Marks the row at once so a new touch on it during the animation cannot start
                    // another swipe.
                    currentDismisses.add(downPosition);
                    // The cell slides one full list width toward the swipe direction; the collapse
                    // starts only when this slide ends.
                    mSlideView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(mAccelerateDecelerateInterpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, slideView, deleteView, downPosition);
                                }
                            });
                } else {
                    // Copied into a local because the field is cleared before the spring-back
                    // animation ends.
                    final View slideView = mSlideView;
                    // cancel
                    mSlideView.animate()
                            .translationX(0)
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(mAccelerateDecelerateInterpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    resetSlideViewState(slideView);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    resetSlideViewState(slideView);
                                }
                            });
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                // A cell that never swiped loses its pressed state and elevation again just below;
                // a swiped cell keeps them until its animation listener resets them.
                mSlideView.setPressed(true);
                if (!mSwiping) {
                    resetSlideViewState(mSlideView);
                }
                mDownView = null;
                mSlideView = null;
                mDeleteView = null;
                mXLeft = null;
                mXRight = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Pausing stops a drag from turning into a swipe and stops the cell from following
                // the finger.
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Example with a slop of 24: dx 40 and dy 15 starts a swipe because 15 < 20; dy 25
                // does not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    if (!mSwiping) {
                        // Raised only on the first move of a swipe so that later moves do not set
                        // it again.
                        ViewCompat.setElevation(mSlideView, raisedElevation);
                        mSlideView.setPressed(true);
                    }

                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    // Stops the list from taking the gesture over as a vertical scroll while the
                    // cell is swiped.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Built from the move event, keeping its pointer index, so the list drops its
                    // own tracking and the row's highlight.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    // A positive offset moves the cell right and shows the left delete marker;
                    // zero or negative shows the right one.
                    if (deltaX - mSwipingSlop > 0) {
                        mXLeft.setVisibility(View.VISIBLE);
                        mXRight.setVisibility(View.INVISIBLE);
                    } else {
                        mXLeft.setVisibility(View.INVISIBLE);
                        mXRight.setVisibility(View.VISIBLE);
                    }
                    mSlideView.setPressed(true);
                    mSlideView.setTranslationX(deltaX - mSwipingSlop);
                    // Consumes the move so the list does not act on it as well.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Puts a cell back at rest elevation and unpressed; used after a spring-back, a cancel and a
     * finished dismiss batch.
     */
    private void resetSlideViewState(View slideView) {
        ViewCompat.setElevation(slideView, defaultElevation);
        slideView.setPressed(false);
    }

    /**
     * Keeps what performDismiss needs to restore a collapsed row after the batch is reported;
     * sorting puts higher positions first.
     */
    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;
        private final View slideView;
        private final View deleteView;

        public PendingDismissData(int position, View view, View slideView, View deleteView) {
            this.position = position;
            this.view = view;
            this.slideView = slideView;
            this.deleteView = deleteView;
        }

        @Override
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * Shrinks the row's layout height from its measured height to 1 pixel, queues it, and when no
     * other dismiss is still running reports the whole queue and restores every queued row.
     */
    private void performDismiss(final View dismissView, final View slideView, final View deleteView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The height stops at 1 pixel rather than 0.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(ANIMATION_TIME);
        animator.setInterpolator(mLinearInterpolator);
        lastDismissedPosition = dismissPosition;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                --mDismissAnimationRefCount;
                deleteView.setVisibility(View.INVISIBLE);
                // Only the collapse that brings the count to zero reports the batch; earlier ones
                // just hide their delete view.
                if (mDismissAnimationRefCount == 0) {
                    // No active animations, process all pending dismisses.
                    // Sort by descending position
                    Collections.sort(mPendingDismisses);

                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    // Copies positions in sorted order, so index 0 holds the highest position, as
                    // onDismiss expects.
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = mPendingDismisses.get(i).position;
                    }
                    mCallbacks.onDismiss(listView, dismissPositions, lastDismissedPosition);

                    ViewGroup.LayoutParams lp;
                    // Resets the touch target position.
                    mDownPosition = ListView.INVALID_POSITION;
                    for (PendingDismissData pendingDismiss : mPendingDismisses) {
                        // Reset view properties
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        pendingDismiss.slideView.setTranslationX(0);
                        resetSlideViewState(pendingDismiss.slideView);
                        pendingDismiss.deleteView.setVisibility(View.VISIBLE);
                        lp = pendingDismiss.view.getLayoutParams();
                        // Each queued row gets back the height measured at the start of the
                        // collapse that ended last.
                        lp.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(lp);
                    }

                    // Send a cancel event
                    long time = SystemClock.uptimeMillis();
                    // A synthetic cancel clears any touch state the list kept while the rows were
                    // collapsing.
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancelEvent);

                    mPendingDismisses.clear();
                    // Clearing lets those positions be swiped again, whatever rows the callbacks
                    // now show there.
                    currentDismisses.clear();
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height back so the list lays the row out smaller.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Queued before the animation starts, so the row is in the batch when its own end callback
        // runs.
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView, slideView, deleteView));
        animator.start();
    }
}
