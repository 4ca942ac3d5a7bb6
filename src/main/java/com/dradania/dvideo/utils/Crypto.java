package com.dradania.dvideo.utils;

import android.util.Base64;

import com.dradania.dvideo.ServerKeys;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Crypto {

    /**
     * RSA/ECB/PKCS1Padding with the public key from ServerKeys.getRsaKey(), Base64 on one line.
     * Returns null when the text cannot be encrypted.
     */
    public static String encrypt(String text) {
        try {
            byte[] keyBytes = Base64.decode(ServerKeys.getRsaKey(), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
