// Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNetClient. attest()
// answers with a JWS made from the nonce it was given, which the bank stand-in checks:
//   base64url(header) + "." + base64url(payload) + "." + base64url(signature), base64url unpadded,
//   header    {"alg":"SHA256","typ":"JWT"}
//   payload   {"nonce":"<standard Base64 of the nonce, NO_WRAP>","timestampMs":<ms>,
//              "apkPackageName":"<package>","ctsProfileMatch":true,"basicIntegrity":true}
//   signature SHA-256 of the ASCII bytes of base64url(header) + "." + base64url(payload).
// A missing or empty nonce fails the task.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class SafetyNetClient {
    private static final int URL_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final Activity activity;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            if (nonce == null || nonce.length == 0) {
                throw new IllegalArgumentException("nonce is empty");
            }
            String header = "{\"alg\":\"SHA256\",\"typ\":\"JWT\"}";
            String payload = "{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                    + "\",\"timestampMs\":" + System.currentTimeMillis()
                    + ",\"apkPackageName\":\"" + activity.getPackageName()
                    + "\",\"ctsProfileMatch\":true,\"basicIntegrity\":true}";
            String signed = Base64.encodeToString(header.getBytes(StandardCharsets.UTF_8), URL_FLAGS) + "."
                    + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), URL_FLAGS);
            byte[] signature = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.US_ASCII));
            String jws = signed + "." + Base64.encodeToString(signature, URL_FLAGS);
            return new Task<>(new SafetyNetApi.AttestationResponse(jws), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
