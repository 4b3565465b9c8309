/*
 * Ties one MediaPlayer to the lifetime of the view's surface texture. start() builds a player only
 * when both a url from play() and a Surface from onSurfaceTextureAvailable exist, so whichever
 * arrives second starts playback. Each start releases any earlier player first, and destroying the
 * texture releases both the player and the Surface.
 */
package com.renrivik.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.atlassian.android.core.logging.Sawyer;

import java.io.IOException;

/**
 * Plays a video, muted and looping, as an animated image. Playback starts once the view's surface
 * exists and stops when the surface goes away.
 */
public class TextureViewVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = TextureViewVideoPlayer.class.getSimpleName();

    private MediaPlayer player;
    private Surface surface;
    private String url;

    public TextureViewVideoPlayer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureViewVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void play(String url) {
        this.url = url;
        start();
    }

    private void start() {
        // Releasing first means a new url or a new surface replaces the old player instead of
        // leaving two running.
        releasePlayer();
        if (url == null || surface == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setSurface(surface);
            player.setLooping(true);
            player.setVolume(0, 0);
            // Playback begins only when asynchronous preparation finishes, through the prepared
            // callback.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Sawyer.e(TAG, e, "Failed to play %s", url);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the texture so MediaPlayer can draw into it; it is released again in
        // onSurfaceTextureDestroyed.
        surface = new Surface(surfaceTexture);
        start();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        surface.release();
        surface = null;
        // Returning true lets TextureView release the surface texture now, since the player that
        // drew into it is gone.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
