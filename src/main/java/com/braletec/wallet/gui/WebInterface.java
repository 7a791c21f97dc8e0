/*
 * Exposes a fixed set of WebViewActivity methods to JavaScript in its web view: each annotated
 * method wraps its arguments in a Runnable and passes it to runOnUiThread, so the same-named
 * activity method later runs with the same arguments. Nothing is returned to the page, and a page
 * call returns as soon as the Runnable is queued, not when the activity has acted. Calls are
 * queued in the order the page makes them.
 */
package com.braletec.wallet.gui;

import android.webkit.JavascriptInterface;

/**
 * The page's JavaScript bridge "Android": each ScreenView call of the page is handed to the
 * activity on its UI thread (the page calls on the JavaBridge thread).
 */
final class WebInterface {
    /**
     * Set once in the constructor and shared by every forwarded call.
     */
    private final WebViewActivity activity;

    WebInterface(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Only methods carrying this annotation can be called from the page on API level 17 and above;
     * the same holds for every method in this class.
     */
    @JavascriptInterface
    public void showMessage(final String address, final String handle) {
        // The arguments are declared final so this anonymous Runnable can capture them, as Java
        // requires for inner classes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread with the two strings exactly as the page passed them.
                activity.showMessage(address, handle);
            }
        });
    }

    /**
     * The message goes to the activity unchanged; no check or trimming is made here.
     */
    @JavascriptInterface
    public void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showError(message);
            }
        });
    }

    /**
     * Five strings forwarded in the same order, so swapping arguments on the page swaps them in
     * the activity call too.
     */
    @JavascriptInterface
    public void setValues(final String title, final String message, final String positiveButton, final String negativeButton, final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setValues(title, message, positiveButton, negativeButton, type);
            }
        });
    }

    /**
     * No arguments, so the Runnable captures only the activity reference.
     */
    @JavascriptInterface
    public void enable() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.enable();
            }
        });
    }

    @JavascriptInterface
    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hide();
            }
        });
    }

    @JavascriptInterface
    public void setLabel(final String mobileNumber, final String accountNumber) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setLabel(mobileNumber, accountNumber);
            }
        });
    }

    @JavascriptInterface
    public void setCaption(final String qrInfo, final String payeeName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setCaption(qrInfo, payeeName);
            }
        });
    }

    @JavascriptInterface
    public void setTitle2(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setTitle2(msg);
            }
        });
    }

    /**
     * mode is the only non-string parameter; the page's JavaScript number reaches it as a Java int
     * converted by the bridge.
     */
    @JavascriptInterface
    public void showTimed(final String pageName, final String pageData, final String pageTitle, final int mode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showTimed(pageName, pageData, pageTitle, mode);
            }
        });
    }

    /**
     * Queued behind any earlier call, so a page that calls enable and then disable sees them run
     * in that order on the UI thread.
     */
    @JavascriptInterface
    public void disable() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.disable();
            }
        });
    }

    @JavascriptInterface
    public void setStatus(final String mobileNumber) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setStatus(mobileNumber);
            }
        });
    }

    @JavascriptInterface
    public void showProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgress();
            }
        });
    }

    @JavascriptInterface
    public void setSubtitle(final String subtitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setSubtitle(subtitle);
            }
        });
    }

    @JavascriptInterface
    public void resetForm() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.resetForm();
            }
        });
    }

    @JavascriptInterface
    public void showDetailed(final String response, final String evtName, final String nxtEvent, final String key, final String autoInput) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDetailed(response, evtName, nxtEvent, key, autoInput);
            }
        });
    }

    @JavascriptInterface
    public void setBadge(final String bankName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setBadge(bankName);
            }
        });
    }

    @JavascriptInterface
    public void setHint(final String appInfo, final String bankInfo, final String parentTitle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setHint(appInfo, bankInfo, parentTitle);
            }
        });
    }

    @JavascriptInterface
    public void setFooter(final String scanData, final String qrName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setFooter(scanData, qrName);
            }
        });
    }

    @JavascriptInterface
    public void clear() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.clear();
            }
        });
    }

    @JavascriptInterface
    public void selectAll() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectAll();
            }
        });
    }

    @JavascriptInterface
    public void setPlaceholder(final String response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setPlaceholder(response);
            }
        });
    }

    @JavascriptInterface
    public void setNote(final String dateFieldName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setNote(dateFieldName);
            }
        });
    }

    @JavascriptInterface
    public void focus() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.focus();
            }
        });
    }

    /**
     * Keyboard and view changes are allowed only on the UI thread, which is why this call, like
     * every other here, goes through runOnUiThread.
     */
    @JavascriptInterface
    public void showKeyboard() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showKeyboard();
            }
        });
    }

    @JavascriptInterface
    public void setFields(final String msg, final String note, final String editPayload, final String detailPayload, final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setFields(msg, note, editPayload, detailPayload, type);
            }
        });
    }

    /**
     * Three strings forwarded positionally; the method is void, so the page gets no answer from
     * this call.
     */
    @JavascriptInterface
    public void showConfirm(final String firstValue, final String secondValue, final String action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showConfirm(firstValue, secondValue, action);
            }
        });
    }

    @JavascriptInterface
    public void refresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refresh();
            }
        });
    }

    /**
     * The page's script carries on as soon as this returns; it does not wait for the activity's
     * finishFlow to run.
     */
    @JavascriptInterface
    public void finishFlow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finishFlow();
            }
        });
    }

    /**
     * Likewise returns to the page before the activity's reload has run.
     */
    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.reload();
            }
        });
    }

    @JavascriptInterface
    public void hideKeyboard() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideKeyboard();
            }
        });
    }
}
