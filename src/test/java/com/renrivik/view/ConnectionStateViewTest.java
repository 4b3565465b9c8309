/*
 * Drives a connection bar on a real activity by posting connection events on the shared event bus,
 * then checking its visibility, message text and action button after each one. The test instance
 * subscribes itself to the bus, so a tap on the action button shows up as a posted reconnect
 * event. A stub animation provider records the signed heights it is given for show and hide
 * instead of running animations. settle() advances the main looper so that posted and delayed work
 * runs before each check.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.XMPPConnectingEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * The home screen's connection bar follows the connection events and offers a reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateViewTest {
    private ConnectionStateView bar;
    /**
     * Signed heights handed to the animation provider, in call order: negative for each show,
     * positive for each hide.
     */
    private final List<Float> companionMoves = new ArrayList<>();
    private ImmediateReconnectRequestedEvent reconnect;

    /**
     * Called by the event bus because setUp registers this instance; it keeps the last reconnect
     * request so the test can assert that one was posted.
     */
    public void onEvent(ImmediateReconnectRequestedEvent event) {
        reconnect = event;
    }

    @Before
    public void setUp() {
        // Drops sticky events left by earlier tests, so the bar starts from no earlier connection
        // state.
        Event.eventBus.removeAllStickyEvents();
        Event.eventBus.register(this);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        bar = new ConnectionStateView(activity);
        bar.setAnimationListener(new SnackBarAnimationProvider() {
            @Override
            public Animator getAnimatorForShow(float snackBarHeight) {
                companionMoves.add(-snackBarHeight);
                // Returns no animator; the test only needs the recorded height.
                return null;
            }

            @Override
            public Animator getAnimatorForHide(float snackBarHeight) {
                companionMoves.add(snackBarHeight);
                return null;
            }
        });
        activity.setContentView(bar);
    }

    @After
    public void tearDown() {
        Event.eventBus.unregister(this);
        Host.endProcess();
    }

    private String message() {
        return ((TextView) bar.findViewById(R.id.message)).getText().toString();
    }

    private void settle() {
        // Two seconds of main-looper time let delayed posts run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsConnectingThenOffersReconnectAndHidesWhenConnected() {
        assertEquals(View.GONE, bar.getVisibility());
        View action = bar.findViewById(R.id.action_button);

        new XMPPConnectingEvent().post();
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Connecting…", message());
        assertEquals(View.INVISIBLE, action.getVisibility());

        new ConnectProgressEvent(5).post();
        assertEquals("Unable to reconnect. Trying again in 5 s", message());
        assertEquals(View.VISIBLE, action.getVisibility());
        // Once the manual-reconnect flag replaces the countdown, the message loses its countdown
        // part.
        new ConnectProgressEvent(ConnectProgressEvent.FLAG_MANUAL_RECONNECT_REQUIRED).post();
        assertEquals("Unable to reconnect", message());

        // Tapping the action must post a reconnect request and hide the bar.
        action.performClick();
        settle();
        assertNotNull(reconnect);
        assertEquals(View.GONE, bar.getVisibility());

        // A second connect cycle that ends in full connection must leave the bar hidden again.
        new XMPPConnectingEvent().post();
        settle();
        new FullyConnectedEvent().post();
        settle();
        assertEquals(View.GONE, bar.getVisibility());
        float height = bar.getResources().getDimensionPixelSize(R.dimen.snackbar_height);
        // The first recorded move is a show and the last is a hide, each by the snackbar height
        // from resources; with a 48 px height they would be -48 and then 48. The 0f delta demands
        // exact values.
        assertEquals(-height, companionMoves.get(0), 0f);
        assertEquals(height, companionMoves.get(companionMoves.size() - 1), 0f);
    }
}
