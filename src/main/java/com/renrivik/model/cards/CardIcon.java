/*
 * Holds an icon's url, a second url stored under the JSON key "url@2x", and its width and height,
 * built through a nested Builder; newBuilder(CardIcon) copies all four fields into a fresh
 * builder.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.SerializedName;

public class CardIcon {
    public String url;

    /**
     * Gson reads and writes this field under the JSON key "url@2x" instead of the field name.
     */
    @SerializedName("url@2x")
    public String url2x;

    /**
     * Width and height stay 0 when the JSON omits them or when the icon was read from a bare url
     * string.
     */
    public int width;
    public int height;


    private CardIcon(Builder builder) {
        url = builder.url;
        url2x = builder.url2x;
        width = builder.width;
        height = builder.height;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static Builder newBuilder(CardIcon copy) {
        Builder builder = new Builder();
        builder.url = copy.url;
        builder.url2x = copy.url2x;
        builder.height = copy.height;
        builder.width = copy.width;
        return builder;
    }


    public static final class Builder {
        private String url;
        private String url2x;
        private int width;
        private int height;

        public Builder() {
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder url2x(String val) {
            url2x = val;
            return this;
        }

        public Builder width(int val) {
            width = val;
            return this;
        }

        public Builder height(int val) {
            height = val;
            return this;
        }

        public CardIcon build() {
            return new CardIcon(this);
        }
    }
}
