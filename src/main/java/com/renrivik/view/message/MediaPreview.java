package com.renrivik.view.message;

import android.view.View;

/**
 * A row with a tappable image, video or link preview.
 */
public interface MediaPreview {

    void setMediaClickListener(MediaClickListener listener);

    interface MediaClickListener {
        /**
         * @param viewUri  what to open
         * @param shareUri what to share from the viewer, or null
         */
        void onMediaClick(View view, String viewUri, String shareUri);
    }
}
