/*
 * Byte-level helpers: SHA-256 of UTF-8 text, AES encryption of bytes under a caller-given key, and
 * hex-to-bytes parsing. The methods share no state, so they can be called in any order.
 */
package com.braletec.wallet.menu;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and SHA-256 helpers for the encrypted payloads.
 */
public final class CryptoUtil {

    public static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}. An odd final digit is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
