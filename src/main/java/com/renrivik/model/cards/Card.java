/*
 * Holds one card's data as public fields and builds it through a nested Builder, whose setters
 * fill private fields that the private constructor copies into a new Card. Gson serializes the
 * public fields directly; style, description, icon and author go through their field adapters, so
 * each of them can arrive either as a plain string or as an object or array. newBuilder(Card)
 * seeds a builder from an existing card, so callers can change a few fields and build a modified
 * copy.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardAuthorAdapter;
import com.renrivik.model.cards.jsonadapters.CardDescriptionAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;
import com.renrivik.model.cards.jsonadapters.CardStyleAdapter;

import java.util.List;

public class Card {
    /**
     * Written and read as a lowercase name such as "image"; a name that matches no style reads
     * back as LINK.
     */
    @JsonAdapter(value = CardStyleAdapter.class)
    public CardStyle style;

    public String url;
    public String id;

    /**
     * Accepts either a bare string, which is stored with format "plain", or a full description
     * object.
     */
    @JsonAdapter(value = CardDescriptionAdapter.class)
    public CardDescription description;

    /**
     * Accepts either a bare url string or a full icon object.
     */
    @JsonAdapter(value = CardIconAdapter.class)
    public CardIcon icon;

    public String title;

    /**
     * A single author string is read as a one-element list, and writing always emits an array.
     */
    @JsonAdapter(value = CardAuthorAdapter.class)
    public List<String> author;
    public String cacheId;
    public CardThumbnail thumbnail;
    public List<CardAttribute> attributes;
    public CardActivity activity;

    /**
     * Copies references, not contents, so the card shares its lists and nested objects with the
     * builder that made it.
     */
    private Card(Builder builder) {
        style = builder.style;
        url = builder.url;
        id = builder.id;
        description = builder.description;
        icon = builder.icon;
        title = builder.title;
        author = builder.author;
        cacheId = builder.cacheId;
        thumbnail = builder.thumbnail;
        attributes = builder.attributes;
        activity = builder.activity;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * This is a shallow copy: the new builder points at the same author and attributes lists and
     * the same nested objects, so changing one of those in place also changes the original card.
     */
    public static Builder newBuilder(Card copy) {
        Builder builder = new Builder();

        builder.style = copy.style;
        builder.url = copy.url;
        builder.id = copy.id;
        builder.description = copy.description;
        builder.icon = copy.icon;
        builder.title = copy.title;
        builder.thumbnail = copy.thumbnail;
        builder.author = copy.author;
        builder.cacheId = copy.cacheId;
        builder.attributes = copy.attributes;
        builder.activity = copy.activity;

        return builder;
    }

    public static final class Builder {
        private CardStyle style;
        private String url;
        private String id;
        private CardDescription description;
        private CardIcon icon;
        private String title;
        private List<String> author;
        private String cacheId;
        private String site;
        private CardThumbnail thumbnail;
        private List<CardAttribute> attributes;
        private CardActivity activity;

        public Builder() {
        }

        public Builder style(CardStyle val) {
            style = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder description(CardDescription val) {
            description = val;
            return this;
        }

        public Builder icon(CardIcon val) {
            icon = val;
            return this;
        }

        public Builder author(List<String> val) {
            author = val;
            return this;
        }

        public Builder cacheId(String val) {
            cacheId = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder thumbnail(CardThumbnail val) {
            thumbnail = val;
            return this;
        }

        public Builder attributes(List<CardAttribute> val) {
            attributes = val;
            return this;
        }

        public Builder activity(CardActivity val) {
            activity = val;
            return this;
        }

        /**
         * Each call makes a new Card from the builder's current values, so one builder can produce
         * several cards; any field never set stays null.
         */
        public Card build() {
            return new Card(this);
        }
    }
}
