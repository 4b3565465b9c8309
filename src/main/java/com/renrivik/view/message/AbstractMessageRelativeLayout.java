package com.renrivik.view.message;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * A  {@link RelativeLayout} for the contents of a {@link RenriVikMessage}.
 */
public abstract class AbstractMessageRelativeLayout extends RelativeLayout implements MessageView {

    private RenriVikMessage message;
    private RenriVikUser currentUser;
    @Inject SessionManager sessionManager;

    public AbstractMessageRelativeLayout(Context context) {
        super(context);
        initialize();
    }

    /**
     * Handles dependency injection and sets up layout params and padding.
     */
    private void initialize() {
        // Injection must come first, because sessionManager is null until this call fills it.
        RenriVikApplication.getComponent(getContext()).inject(this);
        RenriVikSession session = sessionManager.getCurrentSession();

        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With no current session, currentUser stays null and is passed as null to the own-message
        // check when backgrounds are built.
        if (session != null) {
            currentUser = session.user;
        }

        // Only the vertical padding is replaced, both sides from the same dimension. Horizontal
        // padding from XML or a style is kept.
        setPadding(
                this.getPaddingLeft(),
                this.getContext().getResources().getDimensionPixelSize(R.dimen.default_message_vertical_padding),
                this.getPaddingRight(),
                this.getContext().getResources().getDimensionPixelSize(R.dimen.default_message_vertical_padding)
        );

        // Lets children and their shadows draw outside this view and its padding instead of being
        // cut off.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Sets the message preceding the current one.
     *
     * @param previousMessage The message before this current message, which may be null
     */
    @Override
    public abstract void setPreviousMessage(RenriVikMessage previousMessage);

    /**
     * Sets the current message for this
     * {@link MessageView}'s contents
     *
     * @param message The current message to be set to this
     *                {@link MessageView}'s contents
     */
    @Override
    public void setMessage(RenriVikMessage message) {
        this.message = message;
        setBackgroundForRenriVikMessage(message);

        // State list animators and outline providers exist only from API 21. The BOUNDS outline
        // lets any elevation the animator sets cast a shadow shaped like this view's rectangle.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator animator = AnimatorInflater.loadStateListAnimator(getContext(), R.anim.signed_out_button_animator);
            setStateListAnimator(animator);
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
    }

    public void setBackgroundForRenriVikMessage(RenriVikMessage message) {
        setBackground(getBackground(message));
    }

    /**
     * Gets the current message for
     * this {@link MessageView}'s contents
     *
     * @return the current message for
     * this {@link MessageView}'s contents
     */
    @Override
    public RenriVikMessage getMessage() {
        return message;
    }

    /**
     * Generates a {@link StateListDrawable} for a {@link RenriVikMessage}
     *
     * @param message the message to generate the background for
     * @return a {@link StateListDrawable} for the provided {@link RenriVikMessage}
     */
    private Drawable getBackground(RenriVikMessage message) {
        // Messages from the current user get a fixed light tint that darkens slightly when
        // pressed. Other messages start transparent and turn white when pressed.
        StateListDrawable stateListDrawable = new StateListDrawable();
        int unpressedColor = Color.TRANSPARENT;
        int pressedColor = Color.WHITE;

        if (JIDUtils.isMessageFromCurrentUser(message, currentUser)) {
            unpressedColor = Color.argb(255, 235, 242, 249);
            // A factor of 0.95 turns (235, 242, 249) into (223, 229, 236), since each channel is
            // truncated.
            pressedColor = darker(unpressedColor, 0.95f);
        }

        // Create the colors for pressed and not pressed states of the message's ripple background
        ColorDrawable unpressed = new ColorDrawable(unpressedColor);
        ColorDrawable pressed = new ColorDrawable(pressedColor);

        // Create the state list drawable and add the pressed and default states
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[] {}, unpressed);
        return DrawableUtils.createRippleWithDrawable(getContext(), stateListDrawable, true);
    }

    /**
     * darkens a color by a certain amount
     */
    private static int darker (int color, float factor) {
        // Alpha is kept and each colour channel is scaled and truncated toward zero. Only the
        // lower bound is clamped, so factor must stay within 0..1 to keep channels within 0..255.
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }
}
