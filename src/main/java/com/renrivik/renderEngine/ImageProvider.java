package com.renrivik.renderEngine;

/**
 * Just redefine HtmlToSpannedConverter.ImageGetter so that it is less confusing when this is used elsewhere.
 */
public interface ImageProvider extends HtmlToSpannedConverter.ImageGetter {
}
