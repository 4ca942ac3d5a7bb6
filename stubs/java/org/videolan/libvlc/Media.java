// Stand-in for libVLC's Media (org.videolan:libvlc): the path of the file to play.
package org.videolan.libvlc;

public class Media {

    final String path;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
    }

    public void release() {
    }
}
