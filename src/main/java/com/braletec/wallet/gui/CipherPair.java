package com.braletec.wallet.gui;

import com.braletec.wallet.menu.CryptoUtil;

/**
 * Encrypts the UPI field blocks the same way as WalletUtils.encryptPayload.
 */
public final class CipherPair {

    /** Called after a failure; no cipher state is kept between calls, so nothing is left to reset. */
    public static void init() {
    }

    public static String encrypt(String plain, String keyHex) throws Exception {
        return android.util.Base64.encodeToString(
                CryptoUtil.aesEncrypt(CryptoUtil.sha256(plain), CryptoUtil.hexToBytes(keyHex)),
                android.util.Base64.NO_WRAP);
    }
}
