/*
 * Holds a card's description text together with its format name, built through a nested Builder;
 * CardDescriptionAdapter writes it as a bare string when format is "plain" and as an object
 * otherwise.
 */
package com.renrivik.model.cards;

public class CardDescription {
    public String value;
    /**
     * Set to "plain" when the description arrived as a bare JSON string.
     */
    public String format;


    private CardDescription(Builder builder) {
        value = builder.value;
        format = builder.format;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(CardDescription copy) {
        Builder builder = new Builder();
        builder.value = copy.value;
        builder.format = copy.format;
        return builder;
    }


    public static final class Builder {
        private String value;
        private String format;

        public Builder() {
        }

        public Builder value(String val) {
            value = val;
            return this;
        }

        public Builder format(String val) {
            format = val;
            return this;
        }

        public CardDescription build() {
            return new CardDescription(this);
        }
    }
}
