// Stand-in for libVLC's MediaPlayer (org.videolan:libvlc), the video renderer, which is not
// rebuilt here: it keeps the player's state (playing after play() when the media's file exists)
// and draws nothing.
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;

public class MediaPlayer {

    private final VLCVout vout = new VLCVout();
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public VLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void play() {
        playing = media != null && new File(media.path).exists();
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
    }

    // The video output; nothing is drawn, so it only takes the calls.
    public static class VLCVout {

        public void setVideoSurface(Surface surface, SurfaceHolder holder) {
        }

        public void attachViews() {
        }

        public void setWindowSize(int width, int height) {
        }
    }
}
