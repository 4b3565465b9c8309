package com.renrivik.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class LinkItem extends SharedChatItem {

    private static final Pattern HTTP_STRIP_PATTERN = Pattern.compile("^https?://");
    private String strippedUrl;

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        // Clears the cached label so that the next getLabel call works it out again from the new
        // URL.
        strippedUrl = null;
    }

    @Override
    protected void appendAdditionalXmlFields(StringBuilder builder) {
        if (url != null) {
            builder.append("<url>").append(TextUtils.htmlEncode(url)).append("</url>");
        }
    }

    @Override
    public String getLabel() {
        if (strippedUrl == null && getUrl() != null) {
            strippedUrl = HTTP_STRIP_PATTERN.matcher(getUrl()).replaceFirst("");
        }
        return strippedUrl;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }
}
