/*
 * Holds one labelled attribute of a card, whose value is a nested Value with a url, icon, style
 * and label, assembled through a nested Builder.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;

public class CardAttribute {
    public String label;
    public Value value;


    private CardAttribute(Builder builder) {
        label = builder.label;
        value = builder.value;
    }

    /**
     * Its icon is read from either a bare url string or an icon object.
     */
    public static class Value {
        public String url;

        @JsonAdapter(value = CardIconAdapter.class)
        public CardIcon icon;

        public String style;
        public String label;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The new builder shares the same Value instance with the copied attribute.
     */
    public static Builder newBuilder(CardAttribute copy) {
        Builder builder = new Builder();
        builder.label = copy.label;
        builder.value = copy.value;
        return builder;
    }


    public static final class Builder {
        private String label;
        private Value value;

        public Builder() {
        }

        public Builder label(String val) {
            label = val;
            return this;
        }

        /**
         * Sets the whole Value object, not just a url.
         */
        public Builder url(Value val) {
            value = val;
            return this;
        }

        public CardAttribute build() {
            return new CardAttribute(this);
        }
    }
}
