// Stand-in for the QR scanner library's ZXingLibrary (com.uuzuche:lib_zxing). There is no camera
// preview to size here, so there are no display settings to set up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
