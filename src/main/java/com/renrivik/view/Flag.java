package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.beta.R;

/**
 * Class that displays a flag that drops down from the top of the screen
 */
public class Flag {
    /**
     * Builder class used to create Flags
     */
    public static class Builder {
        private final ViewGroup anchorView;
        private Theme theme;
        private String title;
        private String body;

        private String negativeAction;
        private ActionListener negativeActionListener;

        private String positiveAction;
        private ActionListener positiveActionListener;

        private ActionListener dismissActionListener;

        /**
         * Holds a color resource id, not a color value. 0 keeps the background from the layout.
         */
        public int flagBackgroundColor;
        /**
         * Holds a drawable resource id. 0 means no always-on icon, so the close icon never swaps.
         */
        private int alwaysOnDrawable;

        private boolean disableAnimations;
        private boolean alwaysOnFlag;
        private boolean hideShadow;
        private boolean disableActions;


        /**
         * Anchor is checked only in build(), so a null anchor fails there. The int overloads fail
         * earlier, because they read its context.
         */
        private Builder(ViewGroup anchorView) {
            this.anchorView = anchorView;
        }

        /**
         * Sets the theme for this flag, the theme determines the icon displayed
         */
        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Sets the title for this flag.
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the title for this flag given a string resource
         */
        public Builder title(int strId) {
            return title(anchorView.getContext().getString(strId));
        }

        /**
         * Sets the body of the flag.
         */
        public Builder body(String body) {
            this.body = body;
            return this;
        }
        public Builder body(int strId) {
            return body(anchorView.getContext().getString(strId));
        }

        /**
         * Sets the text and the callback action for the positive button on the flag
         * @param actionText text of the positive button
         * @param positiveAction listener to trigger when the button is selected
         */
        public Builder positiveAction(String actionText, ActionListener positiveAction) {
            this.positiveAction = actionText;
            this.positiveActionListener = positiveAction;
            return this;
        }

        /**
         * Sets the text and the callback action for the positive button on the flag
         * @param actionText text id of the positive button string resource
         * @param positiveAction listener to trigger when the button is selected
         */
        public Builder positiveAction(int actionText, ActionListener positiveAction) {
            return positiveAction(anchorView.getContext().getString(actionText), positiveAction);
        }

        /**
         * Sets the text and the callback action for the negative button on the flag
         * @param actionText text of the negative button button
         * @param negativeAction listener to trigger when the button is selected
         */
        public Builder negativeAction(String actionText, ActionListener negativeAction) {
            this.negativeAction = actionText;
            this.negativeActionListener = negativeAction;
            return this;
        }

        /**
         * Changes the background color of the flag
         */
        public Builder backgroundColor(int backgroundColor) {
            this.flagBackgroundColor = backgroundColor;
            return this;
        }

        public Builder hideShadow() {
            this.hideShadow = true;
            return this;
        }

        /**
         * Disables the action buttons from appearing
         */
        public Builder disableActions() {
            this.disableActions = true;
            return this;
        }

        /**
         * Sets the flag to be in "always on mode", this means
         *  - the dismiss button does not dismiss the flag, it expands or collapses it instead
         *  - dismiss button changes icons
         * @param drawableId Drawable to use as the dismiss icon
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public Builder alwaysOnMode(int drawableId) {
            // The drawable only swaps icons. What turns the close button into an expand/collapse
            // toggle is this flag.
            alwaysOnFlag = true;
            alwaysOnDrawable = drawableId;
            return this;
        }

        /**
         * Sets callback for when a user presses the dismiss button
         */
        public Builder dismissAction(ActionListener dismissAction) {
            this.dismissActionListener = dismissAction;
            return this;
        }

        /**
         * Sets the disable animations value for the flag
         */
        Builder disableAnimations(boolean disableAnimations) {
            this.disableAnimations = disableAnimations;
            return this;
        }

        /**
         * Creates the actual flag object and runs validations
         */
        public Flag build() {
            if (anchorView == null) {
                throw new IllegalArgumentException("No anchor view specified for flag");
            }

            if (theme == null) {
                throw new IllegalArgumentException("No theme specified for flag");
            }

            if (title == null) {
                throw new IllegalArgumentException("No title specified for flag");
            }

            if (body == null) {
                throw new IllegalArgumentException("No body specified for flag");
            }
            return new Flag(this);
        }
    }

    /**
     * Creates a new Flag.Builder
     */
    public static Builder newBuilder(ViewGroup anchorView) {
        return new Builder(anchorView);
    }

    private final Theme theme;

    private final String title;
    private final String body;

    private final String negativeAction;
    private final ActionListener negativeActionListener;

    private final String positiveAction;
    private final ActionListener positiveActionListener;

    private final ActionListener dismissActionListener;

    private final boolean disableAnimations;
    private final boolean alwaysOnFlag;
    private final boolean hideShadow;
    private final boolean disableActions;

    private final int alwaysOnToggleDrawable;
    private final int flagBackgroundColor;

    private final ViewGroup anchorView;
    private ViewGroup contentView;
    private ViewGroup rootView;
    private ImageView closeView;
    private boolean expanded;
    private ValueAnimator heightAnimator;

    private Flag(Builder builder) {
        this.anchorView = builder.anchorView;
        this.theme = builder.theme;
        this.title = builder.title;
        this.body = builder.body;
        this.negativeAction = builder.negativeAction;
        this.positiveAction = builder.positiveAction;
        this.negativeActionListener = builder.negativeActionListener;
        this.positiveActionListener = builder.positiveActionListener;
        this.dismissActionListener = builder.dismissActionListener;
        this.disableAnimations = builder.disableAnimations;
        this.alwaysOnFlag = builder.alwaysOnFlag;
        this.alwaysOnToggleDrawable = builder.alwaysOnDrawable;
        this.flagBackgroundColor = builder.flagBackgroundColor;
        this.hideShadow = builder.hideShadow;
        this.disableActions = builder.disableActions;
    }

    /**
     * Callback for the user
     */
    public interface ActionListener {
        void onActionClick();
    }

    /**
     * Shows the flag at the top of the anchor view
     */
    public void show() {
        if (rootView == null) {
            Context context = anchorView.getContext();
            rootView = (ViewGroup) View.inflate(context, R.layout.flag, null);
            expanded = false;
            contentView = (ViewGroup) rootView.findViewById(R.id.linearlayout_flag);
            ViewGroup topContent = (ViewGroup) rootView.findViewById(R.id.linearlayout_flag_top);
            TextView titleView = (TextView) rootView.findViewById(R.id.textview_flag_title);
            TextView bodyView = (TextView) rootView.findViewById(R.id.textview_flag_body);
            ImageView icon = (ImageView) rootView.findViewById(R.id.imageview_flag_icon);
            LinearLayout buttonHolder = (LinearLayout) rootView.findViewById(R.id.ll_flag_button_holder);
            View shadowView = rootView.findViewById(R.id.view_flag_shadow);
            closeView = (ImageView) rootView.findViewById(R.id.imageview_flag_close);
            Button positiveButton = (Button)  rootView.findViewById(R.id.button_flag_action_positive);
            Button negativeButton = (Button) rootView.findViewById(R.id.button_flag_action_negative);

            icon.setImageResource(theme.drawableId);
            titleView.setText(title);
            bodyView.setText(body);
            // Tapping the title area toggles the height in every mode. Only the close button's
            // behaviour depends on always-on mode.
            topContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpandedState();
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismissTap();
                }
            });

            if (!disableActions) {
                setupButton(positiveAction, positiveActionListener, positiveButton);
                setupButton(negativeAction, negativeActionListener, negativeButton);
            } else {
                buttonHolder.setVisibility(View.GONE);
            }

            // The enter animation starts the flag this many pixels above its resting place, so the
            // collapsed flag begins fully off-screen.
            int heightCollapsed = context.getResources().getDimensionPixelSize(R.dimen.heightcollapsed_flag);

            if (alwaysOnToggleDrawable != 0) {
                closeView.setImageDrawable(ContextCompat.getDrawable(context, alwaysOnToggleDrawable));
            }

            if (flagBackgroundColor != 0) {
                contentView.setBackgroundColor(ContextCompat.getColor(context, flagBackgroundColor));
            }

            if (hideShadow) {
                shadowView.setVisibility(View.GONE);
            }

            // The view is added before the animation starts, so it appears at its final position
            // for no frame before the slide.
            anchorView.addView(rootView);
            ObjectAnimator enterAnim = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, -heightCollapsed, 0)
                    ;
            if (disableAnimations) {
                // With zero duration the animator jumps straight to the end value, and the flag
                // appears in place.
                enterAnim.setDuration(0);
            }

            enterAnim.start();
        }

    }

    /**
     * The button is shown only when both text and listener are set. A click runs the listener but
     * does not hide the flag.
     */
    private void setupButton(String text, final ActionListener listener, Button button) {
        if (text == null || listener == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onActionClick();
                }
            });
        }
    }

    /**
     * Does nothing before show() has inflated the views. The flag flips before the target is
     * chosen, so "expanded" already means the state being animated to.
     */
    private void toggleExpandedState() {
        if (contentView != null) {
            Resources resources = contentView.getContext().getResources();
            // Starting from the actual current height means a toggle during a running animation
            // continues from where the flag is. It does not jump to a preset height.
            int currentHeight = contentView.getHeight();
            int newHeight;

            if (heightAnimator != null) {
                heightAnimator.cancel();
            }
            expanded = !expanded;
            if (expanded) {
                // Without buttons the expanded flag uses a shorter height resource.
                if (disableActions) {
                    newHeight = resources.getDimensionPixelSize(R.dimen.heightexpanded_disabled_actions_flag);
                } else {
                    newHeight = resources.getDimensionPixelSize(R.dimen.heightexpanded_flag);
                }
            } else {
                newHeight = resources.getDimensionPixelSize(R.dimen.heightcollapsed_flag);
            }
            ValueAnimator anim = ValueAnimator.ofInt(currentHeight, newHeight);
            heightAnimator = anim;
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    params.height = (int) animator.getAnimatedValue();
                    contentView.setLayoutParams(params);
                }
            });

            if (disableAnimations) {
                anim.setDuration(0);
            }
            addListenerIfToggleDrawableIsSet(anim);
            anim.start();
        }
    }

    /**
     * The icon shows the close drawable while expanded and the always-on drawable while collapsed.
     * It swaps at the start of expanding and the end of collapsing. The callbacks read the
     * expanded field when they fire, not when they are added.
     */
    private void addListenerIfToggleDrawableIsSet(ValueAnimator anim) {
        if (alwaysOnToggleDrawable != 0) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (expanded) {
                        closeView.setImageDrawable(ContextCompat.getDrawable(anchorView.getContext(), R.drawable.flag_close));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!expanded) {
                        closeView.setImageDrawable(ContextCompat.getDrawable(anchorView.getContext(), alwaysOnToggleDrawable));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }

    }

    /**
     * Hides the flag if it is visible, and removes it from the {@link android.view.ViewGroup} it was added to.
     * At this point the flag will not be shown again until {@link #show()} is explicitly called
     */
    public void hide() {
        if (rootView != null) {
            // Slides up by the current height, so an expanded flag also leaves the screen fully.
            int height = rootView.getHeight();
            ObjectAnimator exitAnim = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y,  0, -height);
            exitAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing rootView only after the animation ends keeps show() from inflating
                    // a second copy mid-exit.
                    anchorView.removeView(rootView);
                    rootView = null;
                }
            });
            if (disableAnimations) {
                exitAnim.setDuration(0);
            }
            exitAnim.start();
        }
    }

    /**
     * In always-on mode the close button only toggles the height, and the dismiss listener is
     * never called. Otherwise the listener runs first and the flag then hides.
     */
    private void onDismissTap() {
        if (alwaysOnFlag) {
            toggleExpandedState();
        } else {
            if (dismissActionListener != null) {
                dismissActionListener.onActionClick();
            }
            hide();
        }
    }

    /**
     * Enum of the types of flags available
     */
    public enum Theme {
        WARNING(R.drawable.flag_type_warning),
        ERROR(R.drawable.flag_type_error),
        INFO(R.drawable.flag_type_info),
        CONFIRM(R.drawable.flag_type_confirm),
        UNLOCKED(R.drawable.flag_unlock),
        LOCKED(R.drawable.flag_lock);

        int drawableId;

        Theme(int drawableId) {
            this.drawableId = drawableId;
        }
    }
}
