package com.dradania.dvideo.jni;

/** JNI bridge to the native library "zyJni", which hands ServerKeys the RSA public key and the server key. */
public class zyJni {
    static {
        System.loadLibrary("zyJni");
    }

    public native String getRsaKey();

    public native String getServerKey();
}
