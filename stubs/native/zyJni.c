/*
 * Stand-in for the app's native key library "zyJni" (com.dradania.dvideo.jni.zyJni): hands the app
 * the backend stand-in's RSA public key and server key. The build passes both as string literals,
 * filled from stubs/server/keys.properties (rsa.public and server.key):
 *   gcc -shared -fPIC -DZYJNI_RSA_KEY='"..."' -DZYJNI_SERVER_KEY='"..."' -o libzyJni.so zyJni.c
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dradania_dvideo_jni_zyJni_getRsaKey(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, ZYJNI_RSA_KEY);
}

JNIEXPORT jstring JNICALL Java_com_dradania_dvideo_jni_zyJni_getServerKey(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, ZYJNI_SERVER_KEY);
}
