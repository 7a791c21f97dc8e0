/*
 * Hostname check that hands each host and session to HttpsURLConnection's default verifier and
 * returns its answer unchanged.
 */
package com.braletec.wallet.gui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostnameVerifierDelegate implements HostnameVerifier {
    HostnameVerifierDelegate(ResendIntentService service) {
    }

    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
