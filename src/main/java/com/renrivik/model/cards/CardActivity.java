/*
 * Holds a card's activity entry, an icon and an html string, built through a nested Builder whose
 * values the private constructor copies; newBuilder(CardActivity) starts from an existing
 * activity's values.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;

public class CardActivity {
    /**
     * Read from either a bare url string or an icon object.
     */
    @JsonAdapter(value = CardIconAdapter.class)
    public CardIcon icon;

    public String html;

    private CardActivity(Builder builder) {
        icon = builder.icon;
        html = builder.html;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies references only, so the new builder shares the icon object with the original.
     */
    public static Builder newBuilder(CardActivity copy) {
        Builder builder = new Builder();
        builder.icon = copy.icon;
        builder.html = copy.html;
        return builder;
    }

    public static final class Builder {
        private CardIcon icon;
        private String html;

        public Builder() {
        }

        public Builder icon(CardIcon val) {
            icon = val;
            return this;
        }

        public Builder html(String val) {
            html = val;
            return this;
        }

        public CardActivity build() {
            return new CardActivity(this);
        }
    }
}
