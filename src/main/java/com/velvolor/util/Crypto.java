package com.velvolor.util;

import com.badlogic.gdx.utils.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cipher: encrypt/decrypt are AES with the app's fixed key, the cipher text in Base64
 * (used for the remembered login in the preferences and the ACTIVATE signature), and md5 gives
 * the lower-case hex MD5 of a text's UTF-8 bytes (the names of downloaded asset copies).
 * Failures are thrown as IllegalStateException.
 */
public class Crypto {
    private static final byte[] KEY = "velvolor.app.key".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public String encrypt(String plain) {
        return new String(Base64Coder.encode(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8))));
    }

    public String decrypt(String encrypted) {
        return new String(run(Cipher.DECRYPT_MODE, Base64Coder.decode(encrypted)), StandardCharsets.UTF_8);
    }

    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
