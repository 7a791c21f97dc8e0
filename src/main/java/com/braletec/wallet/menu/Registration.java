package com.braletec.wallet.menu;

/**
 * Prepares the mobile number verification request of the registration screen.
 */
public final class Registration {

    public static void prepare() throws Exception {
        WalletUtils.loginMobile = WalletUtils.mobileNumber;
        WalletUtils.appVersionCode = WalletUtils.versionCode;
        WalletUtils.screenInches = WalletUtils.screenSize;
        RequestBuilder.buildVerifyMobRequest();
    }
}
