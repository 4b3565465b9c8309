/*
 * Places a sheet in a full-size frame and gives it a toolbar offset of 100 px. It then moves the
 * sheet through shown, tapped open, dragged down and hidden, checking its state and vertical
 * translation at each step. A listener records every state change and the last expand progress
 * reported, so the final assertion can check the whole sequence of states. touch() delivers single
 * synthetic events at x = 10 and the given y, and settle() runs a second of main-looper time so
 * animations end before values are read.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renrivik.beta.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * The invite screen's sheet: shown collapsed at the bottom, tapped open below the toolbar, pulled
 * back down, hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class PullUpSheetTest {
    private final List<PullUpSheet.State> states = new ArrayList<>();
    /**
     * Starts at -1, outside the 0 and 1 asserted later, so a missing progress report makes those
     * assertions fail.
     */
    private float progress = -1;

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View v, int action, float y) {
        // Down time and event time are both now; the last argument is the meta state.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once it has been dispatched.
        e.recycle();
    }

    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void sheetCollapsesExpandsOnTapFollowsADragAndHides() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        PullUpSheet sheet = new PullUpSheet(activity, null);
        parent.addView(sheet, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(parent);
        // Lets layout run so the parent has a height before the next lines use it.
        settle();
        sheet.setToolbarPadding(100);
        sheet.setOnStateChangedListener(new PullUpSheet.OnStateChangedListener() {
            @Override
            public void onStateChanged(PullUpSheet.State newState) {
                states.add(newState);
            }

            @Override
            public void onExpandTransition(float p) {
                progress = p;
            }
        });
        // Expected collapsed translation is the parent height less the collapsed height from
        // resources, for example 800 - 120 = 680.
        int collapsedY = parent.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.pull_up_sheet_collapsed_height);
        assertEquals(sheet.getCollapsedHeight(), parent.getHeight() - collapsedY);
        assertEquals(View.INVISIBLE, sheet.getVisibility());

        sheet.show();
        settle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // The 0.5f tolerance allows for pixel rounding of the translation.
        assertEquals(collapsedY, sheet.getTranslationY(), 0.5f);
        assertEquals(PullUpSheet.State.COLLAPSED, sheet.getState());

        // A down and an up at the same y count as a tap, which opens the sheet to the toolbar
        // offset of 100.
        touch(sheet, MotionEvent.ACTION_DOWN, 10);
        touch(sheet, MotionEvent.ACTION_UP, 10);
        settle();
        assertEquals(PullUpSheet.State.EXPANDED, sheet.getState());
        assertEquals(100f, sheet.getTranslationY(), 0.5f);
        assertEquals(1f, progress, 0.01f);

        touch(sheet, MotionEvent.ACTION_DOWN, 10);
        touch(sheet, MotionEvent.ACTION_MOVE, 200);
        assertEquals(PullUpSheet.State.DRAGGING, sheet.getState());
        // Dragging from y 10 to y 200 moves the sheet 190 px down from the expanded 100, which
        // gives 290.
        assertEquals(290f, sheet.getTranslationY(), 0.5f);
        // Dragging to the bottom and releasing lets the sheet settle back to collapsed, with
        // progress 0.
        touch(sheet, MotionEvent.ACTION_MOVE, parent.getHeight());
        touch(sheet, MotionEvent.ACTION_UP, parent.getHeight());
        settle();
        assertEquals(PullUpSheet.State.COLLAPSED, sheet.getState());
        assertEquals(collapsedY, sheet.getTranslationY(), 0.5f);
        assertEquals(0f, progress, 0.01f);

        sheet.hide();
        settle();
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        // Only three changes are recorded, so neither show() nor hide() reported a state change.
        assertEquals(Arrays.asList(PullUpSheet.State.EXPANDED, PullUpSheet.State.DRAGGING, PullUpSheet.State.COLLAPSED), states);
    }
}
