/*
 * Shows a card's description text and thumbnail above a CardRevealerView, and fades itself in or
 * out as that revealer reveals or hides. setCard stores the card, registers this view as the
 * revealer's listener and fills the text and image. It then uses the noDescription and noContent
 * flags those two steps leave behind to hide both this view and the revealer when the card has
 * neither. reveal and hide only forward to the revealer, which calls onReveal or onHide back.
 */
package com.renrivik.view.message;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.beta.R;
import com.renrivik.model.cards.Card;
import com.renrivik.renderEngine.ChatLinkMovementMethod;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.IntentUtils;

public class CardDescriptionView extends LinearLayout implements CardRevealerView.RevealListener {
    @BindView(R.id.description) MessageTextView description;
    @BindView(R.id.image_content) ImageView content;
    @BindView(R.id.card_revealer) CardRevealerView cardRevealerView;
    private Card card;
    private ObjectAnimator animAlpha;
    /**
     * These flags are set by setCardDescriptionText and setCardDescriptionImage and read only by
     * checkForNoContent, so those two calls must run first in setCard.
     */
    private boolean noDescription = false;
    private boolean noContent = false;

    public CardDescriptionView(Context context) {
        super(context);
        init();
    }

    public CardDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.card_description_view, this);
        ButterKnife.bind(this);
        setBackgroundColor(Color.WHITE);
    }

    public void setCard(Card card) {
        this.card = card;
        cardRevealerView.setRevealListener(this);
        setCardDescriptionText(card);
        setCardDescriptionImage();
        checkForNoContent();
    }

    private void checkForNoContent() {
        // Both flags must be true to go GONE. For example, a card with a thumbnail but no
        // description stays VISIBLE with only the image shown.
        if (noContent && noDescription) {
            setVisibility(GONE);
            cardRevealerView.setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            cardRevealerView.setVisibility(VISIBLE);
        }
    }

    private void setCardDescriptionImage() {
        if (card.thumbnail != null) {
            String imageUrl;
            // Prefers the large thumbnail and uses the small one whenever large is null.
            if (card.thumbnail.large != null) {
                imageUrl = card.thumbnail.large;
            } else {
                imageUrl = card.thumbnail.small;
            }
            content.setVisibility(View.VISIBLE);
            noContent = false;
            GlideUtils.handleCardImage(imageUrl, getContext(), content);
        } else {
            content.setVisibility(View.GONE);
            noContent = true;
        }
    }

    private void setCardDescriptionText(Card card) {
        if (card.description != null && card.description.value != null) {
            description.setVisibility(VISIBLE);
            description.render(card.description.value, true);
            description.setMovementMethod(ChatLinkMovementMethod.getInstance());
            noDescription = false;
        } else {
            // Text is cleared before hiding so that a previous card's description does not remain
            // when setCard is called again with a card lacking one.
            description.setText("");
            description.setVisibility(GONE);
            noDescription = true;
        }
    }

    public CardRevealerView getCardRevealerView() {
        return cardRevealerView;
    }

    @OnClick(R.id.image_content)
    public void onContentClick() {
        // A card with no url makes a tap on the image do nothing.
        if (card.url == null) {
            return;
        }
        IntentUtils.viewUri(getContext(), Uri.parse(card.url));
    }

    @Override
    public void onReveal(CardRevealerView revealerView) {
        // Fades from fully transparent to opaque over the revealer's 300 ms with its interpolator,
        // so the fade and the height change run in step. This fade runs even when reveal was asked
        // for without animation, since the revealer notifies its listener either way.
        animAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        animAlpha.setDuration(CardRevealerView.REVEAL_ANIMATION_DURATION);
        animAlpha.setInterpolator(revealerView.interpolator);
        animAlpha.start();
    }

    @Override
    public void onHide(CardRevealerView revealerView) {
        animAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
        animAlpha.setDuration(CardRevealerView.REVEAL_ANIMATION_DURATION);
        animAlpha.setInterpolator(revealerView.interpolator);
        animAlpha.start();
    }

    public void reveal(boolean isAnimated) {
        cardRevealerView.reveal(isAnimated);
    }

    public void hide(boolean isAnimated) {
        cardRevealerView.hide(isAnimated);
    }
}
