package com.braletec.wallet.menu;

/**
 * Prepares the mobile number verification request of the registration screen.
 */
public final class Registration {

    public static void prepare() throws Exception {
        WalletUtils.gatewayUrl = WalletUtils.mobileNumber;
        WalletUtils.retryCount = WalletUtils.versionCode;
        WalletUtils.branchCode = WalletUtils.screenSize;
        RequestBuilder.buildVerifyMobRequest();
    }
}
