/*
 * Assembles the bodies of the wallet's server requests as '&'-joined key=value pairs. Most values
 * come from static WalletUtils fields, and each finished body is written to
 * WalletUtils.errorMessage; several builders also return it. The login, QR-login and PIN builders
 * first put a fresh random nonce in WalletUtils.loginNonce, then hash the login mobile, a seed and
 * that nonce through the private hash helpers, and record the result in WalletUtils.loginHash.
 * Header-based builders start from newRequestHeader, which supplies OPCODE and MobNo. Failures
 * surface as Exceptions whose message begins with a numeric code, and WalletUtils.errorReported
 * decides whether an exception is rewrapped or passed on.
 */
package com.braletec.wallet.menu;

import android.os.Build;

import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Builds outgoing request strings as '&'-separated key=value pairs.
 * Each builder stores the finished request in {@code WalletUtils.errorMessage}.
 */
public final class RequestBuilder {

    /**
     * Scratch buffer shared by every builder. Each builder reassigns it to a fresh StringBuffer,
     * either directly or through newRequestHeader, before appending, so no text carries over from
     * one request to the next.
     */
    private static StringBuffer buffer = new StringBuffer();

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Digests {@code loginMobile + seedValue +} the TELKey suffix via
     * {@link Crypto#digest}, hexes it, appends {@code WalletUtils.loginNonce},
     * digests the combination and hexes the result.
     *
     * @param withNonce not used; the nonce is always mixed in
     */
    private static String hashSessionKey(String seedValue, boolean withNonce) {
        // There are two rounds. The first digest is hexed, then WalletUtils.loginNonce is appended and
        // the result is digested again. Callers must set loginNonce beforehand, or the previous value
        // gets hashed.
        final byte[] prefix = Crypto.digest(
                                WalletUtils.loginMobile + seedValue + "TELKey");
        final String suffix = WalletUtils.loginNonce;
        final String combo = toHex(prefix) + suffix;
        // The second digest runs over hex text rather than raw bytes, so the nonce's decimal
        // digits are joined onto lowercase hex characters before hashing.
        return toHex(Crypto.digest(combo));
    }

    /** Converts a byte[] to a lowercase hex String. */
    private static final String toHex(byte[] bytes) {
        final String digits = "0123456789abcdef";
        StringBuffer sb = new StringBuffer();
        // Each byte yields exactly two characters, so the output is twice as long as the input; an
        // empty array gives an empty string.
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;  // unsigned byte
            // v / 16 picks the high nibble and v % 16 the low one. For example, byte -1 becomes v
            // = 255, giving digits 15 and 15, which is "ff"; byte 10 gives 0 and 10, which is
            // "0a".
            sb.append(digits.charAt(v / 16));
            sb.append(digits.charAt(v % 16));
        }
        return new String(sb);
    }

    // -------------------------------------------------------------------------
    // Request builders
    // -------------------------------------------------------------------------

    public static void buildLoginRequest() throws Exception {
        try {
            // If newRequestHeader fails, it sets errorReported before throwing its 24501
            // exception, so the catch below rethrows that exception unchanged rather than turning
            // it into 24503.
            buffer = newRequestHeader();
            buffer.append("HandleID=").append("WALLET_LOGIN").append("&");

            final String nonce = String.valueOf(randomNonce());
            // The nonce is stored in loginNonce before hashing because both hash helpers read loginNonce as
            // their suffix. Moving this below the hash calls would bind the previous nonce
            // instead.
            WalletUtils.loginNonce = nonce;

            // The boolean is ignored by hashSessionKey. The seed is merchantId, and the result
            // becomes the Sha1 field.
            final String sha1 = hashSessionKey(WalletUtils.merchantId, true);
            WalletUtils.loginHash = sha1;

            buffer.append("RandNumber=").append(nonce).append("&");
            buffer.append("Sha1=").append(sha1).append("&");

            // With false, deriveSessionKey returns the single keyed digest and does not use loginNonce.
            // It also overwrites WalletUtils.jsonPayload.
            final String sha512 = deriveSessionKey(WalletUtils.merchantId, false);
            // loginHash ends up holding the Sha512 value, not the Sha1 value set above.
            WalletUtils.loginHash = sha512;
            // Sha512 is the last field, so it gets no trailing '&'.
            buffer.append("Sha512=").append(sha512);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            // Only the first failure, while errorReported is still false, is replaced by the
            // generic 24503 message. Once the flag is set, later failures propagate with their own
            // exception, and nothing in this class resets the flag.
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildQrLoginRequest(final String qrCode) throws Exception {
        try {
            buffer = newRequestHeader();

            final String nonce = String.valueOf(randomNonce());
            WalletUtils.loginNonce = nonce;

            // deviceModel is read before the pin is derived, and both are appended in a fixed
            // order below. The server receives RandNumber, Pin, OS, MODEL, SCREEN, HandleID,
            // nonce_value and VERSION_CODE in that sequence.
            final String deviceInfo = deviceModel();
            // With true, the nonce stored in loginNonce is mixed into the pin.
            final String pin = deriveSessionKey(WalletUtils.merchantId, true);
            WalletUtils.loginHash = pin;

            buffer.append("RandNumber=").append(nonce).append("&");
            buffer.append("Pin=").append(pin).append("&");
            // The OS value is the literal "ANDROID " followed by the platform release string, sent
            // without URL encoding.
            buffer.append("OS=").append("ANDROID " + Build.VERSION.RELEASE).append("&");
            buffer.append("MODEL=").append(deviceInfo).append("&");
            buffer.append("SCREEN=").append(WalletUtils.screenInches).append("&");
            buffer.append("HandleID=").append("WALLET_LOGIN").append("&");
            buffer.append("nonce_value=").append(WalletUtils.sessionToken).append("&");
            buffer.append("VERSION_CODE=").append(WalletUtils.appVersionCode);

            // isDirty wins when both flags are set, so only QR_CODE is sent. The QR path
            // URL-encodes the code as UTF-8 so that '&' or '=' inside it cannot split the field.
            // The deep-link path sends DEEP_LINK and an empty QR_CODE, and when neither flag is
            // set, no extra fields are added.
            if (WalletUtils.isDirty) {
                // A null qrCode makes URLEncoder.encode throw, and the catch reports it as 24503.
                buffer.append("&").append("QR_CODE=").append(URLEncoder.encode(qrCode, "UTF-8"));
            } else if (WalletUtils.isOtpVerified) {
                buffer.append("&").append("DEEP_LINK=").append(WalletUtils.callbackUri);
                buffer.append("&").append("QR_CODE=");
            }
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildOtpRequest(final String mobile, final String tranType) throws Exception {
        try {
            // This request has no OPCODE/MobNo header. HandleID and Ret_HandleID both carry
            // WalletUtils.retHandleId.
            buffer = new StringBuffer();
            // The order matters: this hashes mobile followed by otp, because hashOtp puts
            // its second argument first.
            final String otp = hashOtp(WalletUtils.otp, mobile);
            buffer.append("HandleID=").append(WalletUtils.retHandleId).append("&");
            buffer.append("otp=").append(otp).append("&");
            buffer.append("MobNo=").append(mobile).append("&");
            buffer.append("TRANTYPE=").append(tranType).append("&");
            buffer.append("Ret_HandleID=").append(WalletUtils.retHandleId);
            // Ret_HandleID is last, so there is no trailing '&'. The caller reads the result from
            // WalletUtils.errorMessage, since this method returns nothing.
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    /**
     * Builds HandleID and result without the OPCODE/MobNo header. This catch ignores
     * errorReported, so any failure is rewrapped as 24503 and the method returns the same string
     * it stores in errorMessage.
     */
    public static String buildResultRequest(final String handleId, final String result)
            throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("result=").append(result);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    /**
     * Digests {@code loginMobile + seedValue +} the TELKey suffix via {@link Crypto#digestSha512}
     * and stores its hex in {@code WalletUtils.jsonPayload}. When {@code withNonce} is set,
     * the hex plus {@code WalletUtils.loginNonce} is digested again; the hex of the result is returned.
     */
    private static String deriveSessionKey(String seedValue, boolean withNonce) {
        final String prefix = WalletUtils.loginMobile + seedValue + "TELKey";
        // This uses digestSha512, whereas hashSessionKey uses digest. The two helpers are not
        // interchangeable.
        final byte[] prefixHash = Crypto.digestSha512(prefix);

        final String prefixHex = toHex(prefixHash);
        // jsonPayload is set to the first-round hex whatever the value of withNonce.
        WalletUtils.jsonPayload = prefixHex;

        final String suffix = WalletUtils.loginNonce;
        // With withNonce false, the returned hex equals the jsonPayload just stored. With true,
        // the hex of the second digest over prefixHex plus loginNonce is returned while
        // jsonPayload keeps the first round.
        final byte[] sessionHash = withNonce
            ? Crypto.digestSha512(prefixHex + suffix)
            : prefixHash;

        return toHex(sessionHash);
    }

    /**
     * Differs from the QR login in its seed and hash helper, in starting with appid, and in ending
     * at HandleID with no nonce_value or VERSION_CODE fields.
     */
    public static void buildPinRequest() throws Exception {
        try {
            buffer = newRequestHeader();

            final String nonce = String.valueOf(randomNonce());
            WalletUtils.loginNonce = nonce;

            final String deviceInfo = deviceModel();
            // The seed here is npciUrl rather than merchantId. The nonce set just above is mixed
            // in through loginNonce.
            final String pin = hashSessionKey(WalletUtils.npciUrl, true);
            WalletUtils.loginHash = pin;

            buffer.append("appid=").append(WalletUtils.sessionId).append("&");
            buffer.append("RandNumber=").append(nonce).append("&");
            buffer.append("Pin=").append(pin).append("&");
            buffer.append("OS=").append("ANDROID " + Build.VERSION.RELEASE).append("&");
            buffer.append("MODEL=").append(deviceInfo).append("&");
            buffer.append("SCREEN=").append(WalletUtils.screenInches).append("&");
            buffer.append("HandleID=").append("WALLET_LOGIN");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildVerifyOtpRequest(final String otp) throws Exception {
        try {
            buffer = newRequestHeader();

            buffer.append("HandleID=");
            // screenMode 1 or 2 selects WALLET_VERIFY_OTP. Every other value, including 0, selects
            // the _FOG variant.
            if (WalletUtils.screenMode == 1 || WalletUtils.screenMode == 2) {
                buffer.append("WALLET_VERIFY_OTP");
            } else {
                buffer.append("WALLET_VERIFY_OTP_FOG");
            }
            buffer.append("&");

            // hashOtp puts its second argument first, so this digests the entered otp followed by
            // WalletUtils.otp.
            final String pin = hashOtp(WalletUtils.otp, otp);
            buffer.append("appid=").append(WalletUtils.sessionId).append("&");
            buffer.append("OTPValue=").append(pin).append("&");
            // GCMID is last and is appended as stored, including when it is null, which
            // StringBuffer writes as "null".
            buffer.append("GCMID=").append(WalletUtils.gcmId);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    /**
     * Single digest round with no nonce. The text hashed is otp then seedValue, the reverse of the
     * parameter order, which call sites rely on.
     */
    private static String hashOtp(String seedValue, String otp) {
        final String prefix = otp + seedValue;
        return toHex(Crypto.digest(prefix));
    }

    public static void buildVerifyMobRequest() throws Exception {
        try {
            buffer = newRequestHeader();

            buffer.append("HandleID=");
            // A screenMode other than 2 or 3 leaves HandleID with an empty value.
            if (WalletUtils.screenMode == 2) {
                buffer.append("WALLET_VERIFY_MOB_NO");
            } else if (WalletUtils.screenMode == 3) {
                buffer.append("WALLET_VERIFY_MOB_NO_FOG");
            }
            buffer.append("&");
            // The order is OPCODE, MobNo, HandleID, nonce_value, VERSION_CODE; nonce_value carries
            // WalletUtils.sessionToken, not loginNonce.
            buffer.append("nonce_value=").append(WalletUtils.sessionToken).append("&");
            buffer.append("VERSION_CODE=").append(WalletUtils.appVersionCode);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    /**
     * Has no OPCODE/MobNo header and no nonce, so it does not depend on loginMobile being set.
     */
    public static void buildMfaOtpRequest(final String otp) throws Exception {
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append("OTP_VERIFY_MFA").append("&");

            // The hash is the entered otp followed by WalletUtils.otp, the same as the OTPValue in
            // buildVerifyOtpRequest.
            final String hashed = hashOtp(WalletUtils.otp, otp);
            buffer.append("otppassword=").append(hashed);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildResendOtpRequest() throws Exception {
        try {
            buffer = newRequestHeader();

            buffer.append("TRANTYPE=");
            // screenMode 1 gives LOG_SMS and 2 gives REG_SMS; any other value, including 0 and 3,
            // gives FOG_SMS. Unlike the other header-based builders, TRANTYPE precedes HandleID
            // here.
            if (WalletUtils.screenMode == 1) {
                buffer.append("LOG_SMS");
            } else if (WalletUtils.screenMode == 2) {
                buffer.append("REG_SMS");
            } else {
                buffer.append("FOG_SMS");
            }
            buffer.append("&");
            buffer.append("HandleID=").append("WALLET_OTP_RESEND").append("&");
            buffer.append("appid=").append(WalletUtils.sessionId);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildQrDecodeRequest(final String qrCode) throws Exception {
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append("BRT_QR_DECODE").append("&");
            // The QR code is URL-encoded as UTF-8; a null code throws and becomes 24503.
            buffer.append("QR_CODE=").append(URLEncoder.encode(qrCode, "UTF-8")).append("&");
            buffer.append("BhaaratScanLogin=").append("Y");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildLogoutRequest() throws Exception {
        try {
            buffer = new StringBuffer();
            // A null loginMobile throws here and is reported with code 24512 instead of 24503.
            buffer.append("MobNo=").append(WalletUtils.loginMobile.trim()).append("&");
            // HandleID is last with no trailing '&'. The trim affects only the MobNo value sent,
            // not WalletUtils.loginMobile.
            buffer.append("HandleID=").append("WALLET_LOGOUT");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24512:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static void buildDeepLinkRequest(final String payeeAddress) throws Exception {
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append("DEEPLINK").append("&");
            buffer.append("SubHandleID=").append("ONUS_CHK").append("&");
            // payeeAddress is appended as given, without the URL encoding that QR_CODE receives.
            buffer.append("PAYEE_ADDRESS=").append(payeeAddress).append("&");
            buffer.append("DeepLinkFlag=").append("Y");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
    }

    public static String buildRegisterRequest(final String handleId) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("mobile_number=").append(WalletUtils.encodedMobile).append("&");
            buffer.append("device_id=").append(WalletUtils.merchantCode).append("&");
            // Both booleans are sent as "Y" or "N", so they always appear even when false.
            buffer.append("BhaaratScanLogin=").append(WalletUtils.isDirty ? "Y" : "N").append("&");
            buffer.append("DeepLinkFlag=").append(WalletUtils.isOtpVerified ? "Y" : "N");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    /**
     * Builds the request header containing OPCODE and MobNo fields.
     */
    private static StringBuffer newRequestHeader() throws Exception {
        try {
            // Both fields end with '&', so callers append the next key directly. A null loginMobile
            // throws and yields code 24501.
            return new StringBuffer()
                .append("OPCODE=").append(WalletUtils.redirectUrl).append("&")
                .append("MobNo=").append(WalletUtils.loginMobile.trim()).append("&");
        } catch (Exception e) {
            // The flag is set before throwing so that the calling builder's catch sees it and
            // rethrows this 24501 exception instead of rewrapping it.
            if (WalletUtils.errorReported) {
                throw e;
            }
            WalletUtils.errorReported = true;
            throw new Exception("24501:Unable to form the request.Please restart the application and try again.");
        }
    }

    private static int randomNonce() {
        // Creates a new SecureRandom each call. nextInt(Integer.MAX_VALUE) yields 0 to 2147483646,
        // so the nonce string is 1 to 10 digits and never negative.
        return new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    public static String buildDeviceValidateRequest(final String handleId) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("SubHandleID=").append("VAL_DEVICE").append("&");
            // The Message value is a fixed prefix, a space and authCode, sent without URL
            // encoding; a null authCode yields the text "null".
            buffer.append("Message=").append("cubupi " + WalletUtils.authCode).append("&");
            buffer.append("mobile_number=").append(WalletUtils.encodedMobile).append("&");
            buffer.append("device_id=").append(WalletUtils.merchantCode);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24503:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    private static String deviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. With manufacturer "maker", model "maker X1" becomes "Maker
        // X1" and model "Z5" becomes "Maker Z5"; with manufacturer "MAKER", model "maker X1"
        // becomes "MAKER maker X1".
        if (model.startsWith(manufacturer)) {
            model = capitalize(model);
        } else {
            model = capitalize(manufacturer) + " " + model;
        }
        return model;
    }

    public static String buildHandleRequest(final String handleId) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            // Single-field request with no trailing '&'. Its failure code is 24501, and the catch
            // ignores errorReported.
            buffer.append("HandleID=").append(handleId);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24501:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    public static String buildTokenRequest(final String handleId, final String payload,
                                           final String ki) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("gettoken_data=").append(payload).append("&");
            // The type field carries the ki argument, while the field named ki is always the fixed
            // literal below.
            buffer.append("type=").append(ki).append("&");
            buffer.append("ki=").append("20150822");
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24502:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    public static String buildVersionRequest(final String handleId) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("device_id=").append(WalletUtils.merchantCode).append("&");
            buffer.append("VERSION_CODE=").append(WalletUtils.appVersionCode);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            // Shares failure code 24513 with buildNonceRequest; the catch ignores errorReported.
            throw new Exception("24513:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    public static String buildNonceRequest(final String handleId, final String jwsResult) throws Exception {
        buffer = null;
        try {
            buffer = new StringBuffer();
            buffer.append("HandleID=").append(handleId).append("&");
            buffer.append("device_id=").append(WalletUtils.merchantCode).append("&");
            // jws_result is appended without URL encoding and is the last field.
            buffer.append("jws_result=").append(jwsResult);
            WalletUtils.errorMessage = buffer.toString();
        } catch (Exception e) {
            throw new Exception("24513:Unable to form the request.Please restart the application and try again.");
        }
        return WalletUtils.errorMessage;
    }

    /** Capitalizes the first character of a string. */
    private static String capitalize(final String s) {
        // Null or empty input yields "", so deviceModel never gets null back from here.
        if (s == null || s.length() == 0) {
            return "";
        }
        final char first = s.charAt(0);
        // A first character that is already uppercase returns the same string. Otherwise it is
        // rebuilt, so "maker" becomes "Maker", and "1abc" comes back as "1abc" because toUpperCase
        // leaves digits unchanged.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
