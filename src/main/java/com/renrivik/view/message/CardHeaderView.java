/*
 * Shows a card's title, the host of its url and an icon, with an arrow that toggles an expanded or
 * normal state for the content below. setViewState takes the state from a
 * StatefulMessageView.ViewState and snaps the arrow without animation. onArrowClick flips the
 * state, tells both listeners and animates the arrow. Both paths read and write viewState. Taps on
 * the text area open the card url.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.model.cards.Card;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.IntentUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class CardHeaderView extends RelativeLayout {

    @BindView(R.id.card_header_container) View container;
    @BindView(com.pspdfkit.R.id.title) TextView title;
    @BindView(R.id.subtext) TextView subtext;
    @BindView(R.id.arrow_view) ImageView arrowView;
    @BindView(R.id.card_header_icon) ImageView icon;

    private String TAG = CardHeaderView.class.getSimpleName();
    private Card card;
    /**
     * Arrow rotation in degrees for the normal state; SHOW_LESS_ANGLE is used when expanded.
     */
    private static final float SHOW_MORE_ANGLE = 0.0f;
    private static final float SHOW_LESS_ANGLE = 180.0f;
    private StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private OnStateChangedListener onStateChangedListener;;
    private ViewState viewState;

    // Collapsed or expanded state of the card header
    public enum ViewState {
        NORMAL,
        EXPANDED;
    }

    public CardHeaderView(Context context) {
        super(context);
        init();
    }

    public CardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_header_view, this);
        ButterKnife.bind(this);
        setBackgroundColor(Color.WHITE);
    }

    public void setCard(Card card) {
        this.card = card;
        setCardHeaderText(card);
        setCardHeaderThumbnail();
    }

    private void setCardHeaderText(Card card) {
        title.setText(card.title);

        // if a URL is provided, show its host as subtext
        if (card.url != null && !card.url.isEmpty()) {
            try {
                subtext.setText(new URI(card.url).getHost());
            } catch (URISyntaxException e) {
                Sawyer.e(TAG, e, "Malformed URL, Unable to parse");
            }
        } else {
            subtext.setText(null);
        }
    }

    private void setCardHeaderThumbnail() {
        if (card.icon != null) {
            icon.setVisibility(VISIBLE);
            String url;
            // The url2x icon is preferred, and the plain url is used only when url2x is null.
            if (card.icon.url2x != null) {
                url = card.icon.url2x;
            } else {
                url = card.icon.url;
            }
            GlideUtils.handleCardImage(url, getContext(), icon);
        } else {
            icon.setVisibility(GONE);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    public void setViewState(StatefulMessageView.ViewState viewState) {
        // Only isRevealed is consulted. Revealed maps to EXPANDED with the arrow at 180 degrees;
        // anything else maps to NORMAL at 0.
        if (viewState.isRevealed()) {
            this.viewState = ViewState.EXPANDED;
        } else {
            this.viewState = ViewState.NORMAL;
        }

        updateView();
    }

    void updateView() {
        if (viewState == ViewState.EXPANDED) {
            setArrowAngle(SHOW_LESS_ANGLE);
        } else {
            setArrowAngle(SHOW_MORE_ANGLE);
        }
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    private void show() {
        setVisibility(View.VISIBLE);
        updateView();
    }

    @OnClick(R.id.card_text_container)
    public void onHeaderClick() {
        if (card.url == null) {
            return;
        }
        IntentUtils.viewUri(getContext(), Uri.parse(card.url));
    }

    @OnClick(R.id.arrow_view)
    public void onArrowClick() {
        // toggle the ViewState and pass the change to the listeners
        this.viewState = (viewState == ViewState.NORMAL ? ViewState.EXPANDED : ViewState.NORMAL);
        if (onStateChangedListener != null ) {
            // A CardRevealerView listener ignores the passed state and simply toggles its own.
            // Header and revealer therefore stay in step only while they start in matching states.
            onStateChangedListener.onStateChanged(viewState);
        }

        if (onViewStateChangedListener != null) {
            onViewStateChangedListener.onRevealChanged(viewState == ViewState.EXPANDED);
        }

        // The arrow turns from the old state's angle to the new one's; for example, switching to
        // NORMAL runs from 180 to 0 degrees.
        getAnimatorForArrowRotation(viewState).start();
    }

    public Animator getAnimatorForArrowRotation(ViewState viewState) {
        return (viewState == ViewState.NORMAL ? animateArrowRotation(SHOW_LESS_ANGLE, SHOW_MORE_ANGLE) : animateArrowRotation(SHOW_MORE_ANGLE, SHOW_LESS_ANGLE));
    }

    private Animator animateArrowRotation(float from, float to) {
        ObjectAnimator imageRotation = ObjectAnimator.ofFloat(arrowView, "rotation", from, to);
        // That is 400 ms, longer than the revealer's 300 ms height animation.
        imageRotation.setDuration(200 * 2);
        imageRotation.setInterpolator(interpolator);

        return imageRotation;
    }

    private void setArrowAngle(float angle) {
        arrowView.setRotation(angle);
    }

    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener) {
        this.onViewStateChangedListener = onViewStateChangedListener;
    }

    public interface OnStateChangedListener {
        void onStateChanged(ViewState viewState);
    }
}
