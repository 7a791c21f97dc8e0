// Stand-in for the UPI common library's CLServices (org.elnenor.upi.security.services), whose
// secure PIN pad is a device service not rebuilt here: getCredential shows nothing and takes what
// the user would type from pinPadInput (credential name -> value, used once; a test sets it).
// Each credential asked for in controls' CredAllowed (named by its subtype: MPIN, NMPIN, ATMPIN,
// SMS for the OTP; by its type when it has none, an OTP then being SMS) is encrypted with
// RSA/ECB/PKCS1Padding under the keyValue of the <key code="keyCode"> in keyXml and sent as
// credBlocks {name: {"data":{"encryptedBase64String":...}}} with result code 1. A credential with
// no input ends in "error" {"errorCode":"USER_ABORTED",...}, any other failure in
// "error" {"errorCode":"INVALID_INPUT",...}, both with result code 0.
package org.elnenor.upi.security.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class CLServices {
    public static Map<String, String> pinPadInput;

    private CLServices() {
    }

    public static void initService(Context context, final ServiceConnectionStatusNotifier notifier) {
        final CLServices services = new CLServices();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifier.serviceConnected(services);
            }
        });
    }

    /**
     * Base64 of SHA-256("type|deviceId|time"); null without a type or device id.
     */
    public String getChallenge(String type, String deviceId) {
        if (isEmpty(type) || isEmpty(deviceId)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (type + "|" + deviceId + "|" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The hmac is Base64 of AES/ECB/PKCS5Padding over a SHA-256 digest, so it must decode to 48
     * bytes.
     */
    public boolean registerApp(String appId, String mobile, String deviceId, String hmac) {
        if (isEmpty(appId) || isEmpty(mobile) || isEmpty(deviceId) || isEmpty(hmac)) {
            return false;
        }
        try {
            return Base64.decode(hmac, Base64.DEFAULT).length == 48;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void getCredential(String keyCode, String keyXml, String controls, String configuration, String salt,
                              String payInfo, String trust, String language, CLRemoteResultReceiver receiver) {
        Map<String, String> typed = pinPadInput;
        pinPadInput = null;
        Bundle result = new Bundle();
        try {
            JSONArray allowed = new JSONObject(controls).getJSONArray("CredAllowed");
            HashMap<String, String> credBlocks = new HashMap<>();
            PublicKey key = null;
            for (int i = 0; i < allowed.length(); i++) {
                String name = credentialName(allowed.getJSONObject(i));
                String value = typed == null ? null : typed.get(name);
                if (value == null) {
                    result.putString("error", error("USER_ABORTED", "The user cancelled the entry of " + name));
                    receiver.send(0, result);
                    return;
                }
                if (key == null) {
                    key = findKey(keyXml, keyCode);
                }
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                String encrypted = Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                credBlocks.put(name, new JSONObject().put("data",
                        new JSONObject().put("encryptedBase64String", encrypted)).toString());
            }
            result.putSerializable("credBlocks", credBlocks);
            receiver.send(1, result);
        } catch (Exception e) {
            result.putString("error", error("INVALID_INPUT", String.valueOf(e.getMessage())));
            receiver.send(0, result);
        }
    }

    private static String credentialName(JSONObject credential) throws JSONException {
        String subtype = credential.optString("subtype");
        if (!subtype.isEmpty()) {
            return subtype.toUpperCase();
        }
        String type = credential.getString("type").toUpperCase();
        return type.equals("OTP") ? "SMS" : type;
    }

    private static PublicKey findKey(String keyXml, String keyCode) throws Exception {
        Matcher matcher = Pattern.compile("<key\\b[^>]*\\bcode=\"" + Pattern.quote(keyCode)
                + "\"[^>]*>.*?<keyValue[^>]*>\\s*([^<]+?)\\s*</keyValue>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(keyXml);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No " + keyCode + " key in keyXml");
        }
        byte[] encoded = Base64.decode(matcher.group(1), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static String error(String code, String text) {
        try {
            return new JSONObject().put("errorCode", code).put("errorText", text).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
