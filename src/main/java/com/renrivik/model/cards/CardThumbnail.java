package com.renrivik.model.cards;

import com.google.gson.annotations.SerializedName;

/**
 * A card's preview image, named like an icon's: "url" and the double-resolution "url@2x".
 */
public class CardThumbnail {
    @SerializedName("url")
    public String small;

    @SerializedName("url@2x")
    public String large;
}
