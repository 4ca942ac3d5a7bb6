// Stand-in for libVLC's LibVLC (org.videolan:libvlc), the video renderer, which is not rebuilt
// here; the player stand-in needs nothing from it.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
