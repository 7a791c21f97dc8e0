/*
 * Runnable that hands scanned QR text to the page's scanQRCode function. The text is escaped so it
 * can sit inside a single-quoted JavaScript string.
 */
package com.braletec.wallet.gui;

final class ScanQrLoadRunnable implements Runnable {
    private WebViewActivity activity;
    private String qrData;

    ScanQrLoadRunnable(WebViewActivity webViewActivity, String qrData) {
        activity = webViewActivity;
        this.qrData = qrData;
    }

    @Override
    public final void run() {
        String url = "javascript:scanQRCode('" +
                toJsStringContent(qrData) +
                "')";
        activity.webView.loadUrl(url);
    }

    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length() * 6);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }
}
