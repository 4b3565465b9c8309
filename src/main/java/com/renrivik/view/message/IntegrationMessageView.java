/*
 * Message row for integration messages, shown either as a card or as plain text inside a coloured
 * stroke. setMessage hands the header, avatar and date divider to the injected coordinator, fills
 * the header, and picks stroke and link colours from the message's colour name. It then chooses
 * card mode when the message carries a card of a supported style. Card mode shows the card header
 * and description and hides the stroke layout; text mode does the reverse and fills the core
 * message view. Show-more and card reveal state are restored through restoreState and reported to
 * one listener.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.cards.Card;
import com.renrivik.model.cards.CardStyle;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.LeftStrokeRelativeLayout;
import com.pspdfkit.R;

import javax.inject.Inject;

/**
 * View for generic integration messages.
 */
public class IntegrationMessageView extends AbstractMessageRelativeLayout
        implements MediaPreview, ShareableMessageView, StatefulMessageView {

    /**
     * Colour names compared against message.getColor() in setMessageViewColor.
     */
    public static final String YELLOW = "yellow";
    public static final String GRAY = "gray";
    public static final String GREEN = "green";
    public static final String RED = "red";
    public static final String PURPLE = "purple";

    /**
     * This id comes from the imported R class. The other bindings use com.renrivik.beta.R
     * explicitly.
     */
    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(com.renrivik.beta.R.id.message)
    CoreMessageView messageView;

    @BindView(com.renrivik.beta.R.id.dateDivider)
    DateHeaderView dateDivider;

    @BindView(com.renrivik.beta.R.id.left_stroke_layout)
    LeftStrokeRelativeLayout strokeLayout;

    @BindView(com.renrivik.beta.R.id.headerView)
    HeaderMessageView headerView;

    @BindView(com.renrivik.beta.R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @BindView(com.renrivik.beta.R.id.card_header)
    CardHeaderView cardHeaderView;

    @BindView(com.renrivik.beta.R.id.card_description)
    CardDescriptionView cardDescriptionView;

    protected MediaPreview.MediaClickListener mediaClickListener;

    @Inject
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    /**
     * Set by setMessageData, so it reflects the message set last; setPreviousMessage depends on
     * it.
     */
    private boolean cardMode = false;
    /**
     * Non-null only in card mode; getShareableMessage and restoreCardState branch on it.
     */
    private Card card;

    public IntegrationMessageView(Context context) {
        super(context);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public IntegrationMessageView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Injection comes first, then inflation and binding, then afterViews, which needs the bound
     * views.
     */
    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);

        View v = inflate(getContext(), com.renrivik.beta.R.layout.message_system_view, this);
        ButterKnife.bind(this, v);

        afterViews();
    }

    void afterViews() {
        messageView.setAccessoryView(showMoreLessView);
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        setMessageViewColor(message);
        setMessageData(message);
    }

    /**
     * A card counts only if it is present and its style is supported; in card mode the core
     * message view is not given the message.
     */
    private void setMessageData(RenriVikMessage message) {
        if (message.card != null && isCardSupported(message.card)) {
            cardMode = true;
            card = message.card;

            cardDescriptionView.setVisibility(View.VISIBLE);
            cardHeaderView.setVisibility(View.VISIBLE);
            strokeLayout.setVisibility(View.GONE);

            cardHeaderView.setCard(message.card);
            cardDescriptionView.setCard(message.card);
            // The header's state changes go to the description's revealer view, tying the header
            // control to revealing the description.
            cardHeaderView.setOnStateChangedListener(cardDescriptionView.getCardRevealerView());
        } else {
            cardMode = false;
            card = null;

            messageView.setMessage(message);

            cardHeaderView.setVisibility(View.GONE);
            cardDescriptionView.setVisibility(View.GONE);
            strokeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only IMAGE, LINK and MEDIA cards are rendered. The card must be non-null, which
     * setMessageData checks first.
     */
    public static boolean isCardSupported(Card card) {
        return card.style.equals(CardStyle.IMAGE) || card.style.equals(CardStyle.LINK)
                || card.style.equals(CardStyle.MEDIA);
    }

    @Override
    public RenriVikMessage getMessage() {
        return super.getMessage();
    }

    /**
     * The coordinator always gets the previous item, but the background is set from it only in
     * card mode, so the result depends on setMessage having run for the current message.
     */
    @Override
    public void setPreviousMessage(RenriVikMessage item) {
        comboAvatarViewCoordinator.setPreviousMessage(item);

        if (cardMode && item != null) {
            super.setBackgroundForRenriVikMessage(item);
        }
    }

    @Override
    public void setMediaClickListener(MediaPreview.MediaClickListener listener) {
        mediaClickListener = listener;
    }

    /**
     * In card mode the card's URL is shared instead of the text.
     */
    @Override
    public String getShareableMessage() {
        return card != null ? card.url : messageView.getShareableMessage();
    }

    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        messageView.restoreState(state);
        restoreCardState(state);
    }

    /**
     * Runs only for card messages, and state is dereferenced then, so it must be non-null in that
     * case.
     */
    private void restoreCardState(StatefulMessageView.ViewState state) {
        if (card != null) {
            cardHeaderView.setViewState(state);
            if (state.isRevealed()) {
                cardDescriptionView.reveal(false);
            } else {
                cardDescriptionView.hide(false);
            }
        }
    }

    /**
     * The text view and the card header both report to the same listener.
     */
    @Override
    public void setOnViewStateChangedListener(
            StatefulMessageView.OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
        cardHeaderView.setOnViewStateChangedListener(listener);
    }

    /**
     * Unknown or null colour names fall to the last branch, which uses the same stroke and link
     * colours as GRAY. Yellow pairs its stroke with a separate link colour, while green, red and
     * purple use one colour for both.
     */
    public void setMessageViewColor(RenriVikMessage message) {
        final String color = message.getColor();

        // Calling equals on the constant keeps a null colour from throwing.
        if (YELLOW.equals(color)) {
            strokeLayout.setLineStrokeColor(
                    getResources().getColor(com.renrivik.beta.R.color.integration_color_yellow));
            messageView.setLinkTextColor(
                    getResources().getColor(com.renrivik.beta.R.color.integration_color_link_yellow));
        } else if (GRAY.equals(color)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(com.renrivik.beta.R.color.metadata_stroke_color));
            messageView.setLinkTextColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_blue));
        } else if (GREEN.equals(color)) {
            strokeLayout.setLineStrokeColor(
                    getResources().getColor(com.renrivik.beta.R.color.integration_color_green));
            messageView.setLinkTextColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_green));
        } else if (RED.equals(color)) {
            strokeLayout.setLineStrokeColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_red));
            messageView.setLinkTextColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_red));
        } else if (PURPLE.equals(color)) {
            strokeLayout.setLineStrokeColor(
                    getResources().getColor(com.renrivik.beta.R.color.integration_color_purple));
            messageView.setLinkTextColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_purple));
        } else {
            strokeLayout.setLineStrokeColor(getResources().getColor(com.renrivik.beta.R.color.metadata_stroke_color));
            messageView.setLinkTextColor(getResources().getColor(com.renrivik.beta.R.color.integration_color_blue));
        }
    }
}
