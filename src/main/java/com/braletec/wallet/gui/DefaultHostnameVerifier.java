/*
 * Hostname check that ServerRequestTask.postToServer installs on HTTPS connections; it hands every
 * decision to the platform's default HttpsURLConnection verifier.
 */
package com.braletec.wallet.gui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier implements HostnameVerifier {

  DefaultHostnameVerifier(ServerRequestTask task) {
  }

  @Override
  public final boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
