/*
 * Reads an image's width and height from XML attributes, preferring values in the inline style
 * attribute over the plain width and height attributes. parseDimensions asks getStyleValue for
 * each dimension first and falls back to getDimentionAttribute. Both strip units with the same
 * pattern and return null when the value is absent or not an integer, so either half of the
 * returned pair may be null.
 */
package com.renrivik.renderEngine;

import android.util.Pair;

import com.atlassian.android.core.logging.Sawyer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

public class ImageDimensionParser {

    static String TAG = "ImageDimensionParser";
    static final String STYLE_ATTRIBUTE = "style";
    static final String WIDTH_ATTRIBUTE = "width";
    static final String HEIGHT_ATTRIBUTE = "height";
    /**
     * Removes any fractional part and every character other than a digit or minus sign,
     * so "12.5px" becomes 12 and "-3" stays -3.
     */
    static String DIMENSION_UNIT_STRIP_PATTERN = "\\.\\d*|[^\\d-]";

    private ImageDimensionParser() {}

    public static Pair<Integer,Integer> parseDimensions(Attributes att) {
        // Null attributes give a null pair rather than a pair of nulls.
        Pair<Integer,Integer> retVal = null;

        if (att != null) {
            String styleString = att.getValue("", STYLE_ATTRIBUTE);

            // Width
            Integer width = getStyleValue(styleString, WIDTH_ATTRIBUTE);
            if (width == null) {
                width = getDimentionAttribute(att, WIDTH_ATTRIBUTE);
            }

            // Height
            Integer height = getStyleValue(styleString, HEIGHT_ATTRIBUTE);
            if (height == null) {
                height = getDimentionAttribute(att, HEIGHT_ATTRIBUTE);
            }

            retVal = new Pair<>(width, height);
        }
        return retVal;
    }

    private static Integer getStyleValue(String styleString, String attName) {
        Integer attValue = null;
        Map<String,String> styles = StyleParser.parse(styleString);

        if (styles.containsKey(attName)) {
            String valueString = styles.get(attName);
            try {
                // For "100px" the pattern leaves "100"; for "auto" it leaves an empty string,
                // which parseInt rejects, so a warning is logged and null is returned.
                valueString = valueString.replaceAll(DIMENSION_UNIT_STRIP_PATTERN, "");
                attValue = Integer.parseInt(valueString);
            }
            catch (NumberFormatException e) {
                Sawyer.w(TAG, "Failed to parse image style %s value: %s", attName, valueString);
            }
        }


        return attValue;
    }

    private static Integer getDimentionAttribute(Attributes att, String attName) {
        Integer attValue = null;
        String valueString = att.getValue("", attName);

        // A missing or empty attribute skips parsing, so no warning is logged for it.
        if (!StringUtils.isEmpty(valueString)) {
            // A fraction is cut off rather than rounded: "12.9" becomes 12.
            valueString = valueString.replaceAll(DIMENSION_UNIT_STRIP_PATTERN, "");

            try {
                attValue = Integer.parseInt(valueString);
            }
            catch (NumberFormatException e) {
                Sawyer.w(TAG, "Failed to parse image %s value: %s", attName, valueString);
            }
        }


        return attValue;
    }
}
