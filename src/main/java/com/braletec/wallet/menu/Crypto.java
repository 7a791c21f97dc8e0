package com.braletec.wallet.menu;

import java.security.MessageDigest;

/**
 * Message digests used by the login and start-up handshakes.
 */
public final class Crypto {

    /** SHA-256 of the text, as lowercase hex. */
    public static String hash(String text) {
        final byte[] bytes = digestWith("SHA-256", text);
        final StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** SHA-1 of the text (sent as Sha1). */
    public static byte[] digest(String text) {
        return digestWith("SHA-1", text);
    }

    /** SHA-512 of the text (sent as Sha512 and Pin). */
    public static byte[] digestSha512(String text) {
        return digestWith("SHA-512", text);
    }

    private static byte[] digestWith(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
