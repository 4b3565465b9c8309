/*
 * Builds a FAB layout in code with two labelled mini FABs followed by a plain main FAB. It checks
 * that toggling shows and hides the mini FABs and rotates the main one, and that taps report child
 * positions. The listener collects positions in tap order, so each tap is checked by one
 * assertion. Each toggle is followed by a second of main-looper time so the animation finishes
 * before visibility and rotation are read.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrivik.beta.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * The home screen's FAB menu: labelled mini FABs that open with the main FAB and report which one
 * was tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FABLayoutTest {
    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void mainFabExpandsLabelledMiniFabsAndTapsReportTheirPosition() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FABLayout fabs = new FABLayout(activity);
        for (String label : new String[] {"Create room", "Search"}) {
            // Both mini FABs are built from attribute sets, as if inflated, each with its label
            // and icon.
            fabs.addView(new LabeledFAB(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.fabLabel, label).addAttribute(R.attr.fabSrc, "@drawable/ic_fab_search").build()));
        }
        // Added last, so it sits at child index 2 and a tap on it reports position 2.
        FloatingActionButton main = new FloatingActionButton(activity);
        fabs.addView(main);
        final List<Integer> taps = new ArrayList<>();
        fabs.setOnFABTappedListener(new FABLayout.OnFABTappedListener() {
            @Override
            public void onFABTapped(View view, int position) {
                taps.add(position);
            }
        });
        activity.setContentView(fabs);

        View createRoom = fabs.getChildAt(0);
        assertEquals("Create room", ((TextView) createRoom.findViewById(R.id.fab_label)).getText().toString());
        // Mini FABs start invisible until the layout is opened.
        assertEquals(View.INVISIBLE, createRoom.getVisibility());

        fabs.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, createRoom.getVisibility());
        // Opening rotates the main FAB to 135 degrees; closing later returns it to 0.
        assertEquals(135f, main.getRotation(), 0f);

        main.performClick();
        createRoom.performClick();
        fabs.getChildAt(1).performClick();
        // The taps came in this order: main (2), first mini (0), second mini (1).
        assertEquals(2, (int) taps.get(0));
        assertEquals(0, (int) taps.get(1));
        assertEquals(1, (int) taps.get(2));

        fabs.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After closing, the mini FABs are GONE, not INVISIBLE as they were at the start.
        assertEquals(View.GONE, createRoom.getVisibility());
        assertEquals(0f, main.getRotation(), 0f);
    }
}
