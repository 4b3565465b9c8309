/*
 * Wraps the SVG held by a Glide resource in a PictureDrawable. The SVG is rendered once into a
 * Picture, and the drawable is handed back inside a new SimpleResource.
 */
package com.renrivik.util;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Turns a decoded SVG into a drawable that Glide can show.
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
    }

    @Override
    public String getId() {
        // Glide takes this string into the key it builds for loaded resources, so it must stay
        // unique among transcoders.
        return "SvgDrawableTranscoder.com.renrivik.util";
    }
}
