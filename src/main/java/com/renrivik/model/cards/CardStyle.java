/*
 * Lists the four card styles with an int code each and converts them to and from ints and
 * lowercase names; every lookup that finds no match falls back to LINK.
 */
package com.renrivik.model.cards;

public enum CardStyle {
    APPLICATION(0x0000),

    IMAGE(0x0001),

    LINK(0x0002),

    MEDIA(0x0003);

    private final int value;

    CardStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in order; for example fromValue(3) gives MEDIA and fromValue(7) gives
     * LINK.
     */
    public static CardStyle fromValue(int value) {
        for (CardStyle style : CardStyle.values()) {
            if (style.getValue() == value) {
                return style;
            }
        }

        return LINK;
    }

    /**
     * A null argument throws NullPointerException when getValue is called on it.
     */
    public static String toValue(CardStyle value) {
        switch (value.getValue()) {
            case 0x0000:
                return "application";
            case 0x0001:
                return "image";
            case 0x0002:
                return "link";
            case 0x0003:
                return "media";
            default:
                return "link";
        }
    }

    /**
     * Matching is case-sensitive, so "Image" gives LINK, and a null string throws
     * NullPointerException in the switch.
     */
    public static CardStyle fromValue(String value) {
        switch (value) {
            case "application":
                return CardStyle.APPLICATION;
            case "image":
                return CardStyle.IMAGE;
            case "link":
                return CardStyle.LINK;
            case "media":
                return CardStyle.MEDIA;
            default:
                return CardStyle.LINK;
        }
    }
}
