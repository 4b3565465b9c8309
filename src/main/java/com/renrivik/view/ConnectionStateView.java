/*
 * A snackbar-style bar that reports connection state by sliding along translationY in answer to
 * events on the shared event bus. It registers for sticky events on attach and unregisters on
 * detach. A connecting event shows connecting text with the button hidden, a progress event shows
 * a reconnect message with a reconnect button, and full connection or an immediate reconnect
 * request slides the bar away. Each show or hide cancels the running animator set and starts a new
 * one, optionally played together with an animator from the SnackBarAnimationProvider so
 * neighbouring views move in step.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.JIDNotLoadedEvent;
import com.renrivik.events.XMPPConnectingEvent;

import java.util.ArrayList;

public class ConnectionStateView extends RelativeLayout  {
    private static final String TAG = "ConnectionStateView";
    private static final int SHOW_DURATION = 3000;

    /**
     * Only one set runs at a time; it is cancelled before a new one starts, so a show and a hide
     * never fight over translationY.
     */
    private AnimatorSet activeAnimator;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private Handler handler = new Handler();
    private SnackBarAnimationProvider animationListener;
    private Typeface mediumTypeface, boldTypeface;

    @BindInt(R.integer.snackbar_animation_time)
    int animationDuration;
    @BindDimen(R.dimen.snackbar_height)
    int snackbarHeight;
    @BindView(R.id.message) TextView messageText;
    @BindView(R.id.action_button) Button labelButton;

    private String connectionText;
    /**
     * True from the start of a hide until the bar goes GONE. It lets a progress event bring back a
     * bar that is still VISIBLE but sliding out.
     */
    private boolean isHiding;

    public ConnectionStateView(Context context) {
        super(context);
        initialize(null);
    }

    public ConnectionStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ConnectionStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    public void setAnimationListener(SnackBarAnimationProvider listener) { animationListener = listener; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on each attach, so text set by a JIDNotLoadedEvent does not carry over to a later
        // attach.
        connectionText = getContext().getString(R.string.connection_state_connecting);
        // Sticky registration delivers the latest sticky event of each subscribed type at once, so
        // a bar attached in the middle of a reconnect shows the current state.
        Event.eventBus.registerSticky(this);
    }

    private void boldActionLabel(Button label) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            label.setTypeface(mediumTypeface);
        } else {
            label.setTypeface(boldTypeface);
        }
    }

    @SuppressWarnings("deprecation")
    void initialize(AttributeSet attrs) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.connection_state_layout, this, true);
        ButterKnife.bind(this, v);
        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        boldTypeface = Typeface.create("sans-serif-regular", Typeface.BOLD);
        float elevationValue = 0f;
        setBackgroundColor(getResources().getColor(R.color.connection_state_background_color));
        if (attrs != null) {
            // Elevation comes from index 0 of the styleable and defaults to 0 when the attribute
            // or the whole set is absent; the finally block recycles the TypedArray even if
            // reading fails.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.com_renrivik_view_ConnectionStateView, 0, 0);
            try {
                elevationValue = a.getDimension(0, 0);
            } finally {
                a.recycle();
            }
        }
        ViewCompat.setElevation(this, elevationValue);
        setVisibility(View.GONE);
        // Dismissing is the default action, until a progress event swaps in reconnectListener,
        // which stays in place after that.
        labelButton.setOnClickListener(dismissListener);
        boldActionLabel(labelButton);
    }

    public void setActionColor(int color) {
        labelButton.setTextColor(color);
    }

    public void setActionListener(OnClickListener listener) {
        if(labelButton != null) {
            labelButton.setOnClickListener(listener);
        }
    }

    View.OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideConnectionStateView();
        }
    };

    View.OnClickListener reconnectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new ImmediateReconnectRequestedEvent().post();
            hideConnectionStateView();
        }
    };

    private void showConnectionStateView() {
        if (activeAnimator != null) {
            activeAnimator.cancel();
        }
        activeAnimator = new AnimatorSet();
        activeAnimator.setDuration(animationDuration);
        activeAnimator.setInterpolator(interpolator);
        ArrayList<Animator> animatorList = new ArrayList<>();

        // Slides from snackbarHeight below its resting spot up to 0; with a 48 px height it starts
        // 48 px down.
        ObjectAnimator snackbarAnimator = ObjectAnimator.ofFloat(this, "translationY", snackbarHeight, 0);
        animatorList.add(snackbarAnimator);

        if(animationListener != null) {
            Animator anim = animationListener.getAnimatorForShow(snackbarHeight);
            if(anim != null) {
                animatorList.add(anim);
            }
        }

        // Made visible before start so the slide-in is drawn from its first frame.
        setVisibility(View.VISIBLE);
        activeAnimator.playTogether(animatorList);
        activeAnimator.start();
    }

    private void hideConnectionStateView() {
        if (activeAnimator != null) {
            activeAnimator.cancel();
        }
        activeAnimator = new AnimatorSet();
        activeAnimator.setDuration(animationDuration);
        activeAnimator.setInterpolator(interpolator);
        ArrayList<Animator> animatorList = new ArrayList<>();
        ObjectAnimator snackbarAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, snackbarHeight);
        animatorList.add(snackbarAnimator);

        if(animationListener != null) {
            Animator anim = animationListener.getAnimatorForHide(snackbarHeight);
            if(anim != null) {
                animatorList.add(anim);
            }
        }

        activeAnimator.playTogether(animatorList);
        // The cancelled flag stops a hide that a newer show interrupted from setting GONE
        // afterwards, because a cancelled animator still reports its end.
        activeAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Posting runs the GONE step on the view's queue after the animation callback
                    // returns.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            isHiding = false;
                            setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        isHiding = true;
        activeAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
    }

    public void onEventMainThread(XMPPConnectingEvent e) {
        handler.removeCallbacks(hideViewRunnable);
        messageText.setText(connectionText);
        // INVISIBLE keeps the button's space, so the message text does not shift when the button
        // returns.
        labelButton.setVisibility(View.INVISIBLE);
        showConnectionStateView();
        // Cleared after showing, since showConnectionStateView itself never resets it.
        isHiding = false;

    }

    Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideConnectionStateView();
        }
    };

    public void onEventMainThread(FullyConnectedEvent e) {
        handler.removeCallbacks(hideViewRunnable);
        // Restores the default connecting text in case a JIDNotLoadedEvent replaced it.
        connectionText = getContext().getString(R.string.connection_state_connecting);
        hideConnectionStateView();

    }

    public void onEventMainThread(ConnectProgressEvent e) {
        handler.removeCallbacks(hideViewRunnable);
        labelButton.setVisibility(View.VISIBLE);
        // Replaces the dismiss action: a tap now posts a reconnect request and then hides the bar.
        labelButton.setOnClickListener(reconnectListener);

        if(e.isManualReconnectRequired()) {
            messageText.setText(getResources().getString(R.string.unable_to_reconnect));
        } else {
            messageText.setText(getResources().getString(R.string.unable_to_reconnect_trying_again, e.getSecondsLeftToReconnect()));
        }
        connectionText = getContext().getString(R.string.connection_state_connecting);

        // Restarts the slide-in only when the bar is hidden or sliding out, so repeated countdown
        // updates change the text without replaying the animation.
        if(getVisibility() != View.VISIBLE || isHiding) {
            showConnectionStateView();
            isHiding = false;
        }
    }

    public void onEventMainThread(JIDNotLoadedEvent e){
        // Removing the sticky copy keeps the event from being delivered again the next time the
        // view registers.
        Event.eventBus.removeStickyEvent(e);

        // Stored so the next XMPPConnectingEvent shows this message instead of the default
        // connecting text.
        connectionText = e.getMessage();
        messageText.setText(connectionText);
    }

    /**
     * Hides the view when an immediate reconnect is requested.
     */
    public void onEventMainThread(ImmediateReconnectRequestedEvent e) {
        hideConnectionStateView();
    }
}
