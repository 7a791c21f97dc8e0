/*
 * Runs one POST to the wallet server off the UI thread and turns the outcome into a status string
 * for the context's ResponseCallback. onPreExecute may show a non-cancelable progress dialog.
 * doInBackground calls executeRequest, which sends through sendWithCheck or sendAndDecode, and
 * both of those use postToServer. onPostExecute then dismisses the dialog and hands the string to
 * onResult. The static WalletUtils flags isRetrying, isCanceled, isLocked and isAborted choose the
 * URL, the parser and whether a dialog appears. WalletUtils.errorReported marks an exception whose
 * message should reach the callback.
 */
package com.braletec.wallet.gui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.braletec.wallet.menu.ResponseParser;
import com.braletec.wallet.menu.WalletUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The Class ServerRequestTask.
 */
public final class ServerRequestTask extends AsyncTask<String, Void, String> {

  /** The input stream. */
  private InputStream inputStream = null;

  /** The http connection. */
  private HttpURLConnection httpConnection = null;

  /** The https connection. */
  private HttpsURLConnection httpsConnection = null;

  /** The url connection. */
  private URLConnection urlConnection = null;

  /** The output stream. */
  private OutputStream outputStream = null;

  /** The activity context. */
  private Context context;

  /** The listener. */
  private ResponseCallback listener;

  /** The progress dialog. */
  private Dialog progressDialog;

  /** The animation drawable. */
  AnimationDrawable animationDrawable;
  /**
   * Instantiates a new server request task.
   *
   * @param context the context
   */
  public ServerRequestTask(Context context) {
    this.context = context;
    // The context must also implement ResponseCallback, or this cast throws ClassCastException.
    listener = (ResponseCallback) context;
  }

  /**
   * Posts the request and returns the raw response, or an error string when none arrives.
   *
   * @param message the request body
   * @return the response
   */
  private String sendWithCheck(String message) throws Exception {

    String responseFromSwitch = null;
    try {
      if (WalletUtils.responseParser == null) {
        WalletUtils.responseParser = new ResponseParser();
      }
      responseFromSwitch = postToServer(message);
      if (!isCancelled()) {
        // A null or blank reply becomes an EX| string rather than an exception, so parseResponse
        // still gets text; a cancelled task returns the reply as is.
        if (responseFromSwitch == null || responseFromSwitch.trim().equals("")) {
          if (!isCancelled()) {
            responseFromSwitch = "EX|" + "20003Unable to processPlease Try again later";
          }
        }
      }
    } catch (Exception e) {
      // postToServer sets errorReported before throwing, so its SendException passes up to
      // executeRequest; a failure without the flag becomes the EX|20004 string.
      if (WalletUtils.errorReported) {
        throw e;
      } else {
        e.printStackTrace();
        responseFromSwitch = "EX|" + "20004Unable to processPlease Try again later";
      }
    }
    return responseFromSwitch;
  }

  /**
   * Sends the request, validates the response and maps failures to result strings.
   *
   * @param request the request body as first element
   * @return the result string for the listener
   */
  private String executeRequest(String... request) {
    String strResponse = null;
    // Both tokens are cleared before every request, whichever branch follows.
    WalletUtils.gcmToken = null;
    WalletUtils.deviceToken = null;
    try {
      // Retrying or cancelled flows use sendWithCheck and then responseParser.parseResponse. All
      // other flows use sendAndDecode here and then handleServerMessage.
      if (WalletUtils.isRetrying || WalletUtils.isCanceled) {
        strResponse = sendWithCheck(request[0]);
      } else {
        strResponse = sendAndDecode(request[0]);
      }
      // A null response, which comes from a cancelled task whose reply was empty, skips parsing
      // and is returned unchanged.
      if (strResponse != null) {
        boolean parsed = false;
        // When isNullOrEmpty is true, parsed stays false and the EX|29001 message is returned.
        if (!WalletUtils.isNullOrEmpty(strResponse)) {
          if (WalletUtils.responseParser == null) {
            WalletUtils.responseParser = new ResponseParser();
          }
          if (WalletUtils.isRetrying || WalletUtils.isCanceled) {
            parsed = WalletUtils.responseParser.parseResponse(strResponse);
          } else {
            parsed = WalletUtils.responseParser.handleServerMessage(strResponse);
          }
        }
        if (parsed) {
          // A cancelled task keeps the raw response; AsyncTask then calls onCancelled instead of
          // onPostExecute, so this value is not delivered.
          if (!isCancelled()) {
            strResponse = "S|Complete";
          }
        } else {
          strResponse = "EX|"
              + "29001:Application has received unAuthorized response.Please Contact admin for clarification";
        }
      }
    } catch (Exception e) {
      if (WalletUtils.errorReported) {
        // For a plain Exception, toString() is "java.lang.Exception: " (21 characters) plus the
        // message, so new Exception("30000: SendException") yields "30000: SendException".
        strResponse = e.toString().substring(21);
      } else {
        strResponse = "25162:Unable to connect to the server.Please restart the application and try again.";
      }
      // Cleared here so the next request starts with no reported error.
      WalletUtils.errorReported = false;
      // A send failure gets the RETRYEX| prefix, "Invalid Certificate" stays unprefixed, and
      // everything else gets EX|; for example "30000: SendException" becomes "RETRYEX|30000:
      // SendException".
      if (strResponse.equalsIgnoreCase("30000: SendException")) {
        strResponse = "RETRYEX|" + strResponse;
      } else if (!strResponse.equalsIgnoreCase("Invalid Certificate")) {
        strResponse = "EX|" + strResponse;
      }
    }
    return strResponse;
  }

  /**
   * Reads the proxy host and port of the preferred APN.
   *
   * @return host and port (each null when unset), or null on failure
   */
  private String[] getApnProxy() {
    String[] apnProxy = null;
    String proxy = null;
    String port = null;
    try {
      // Only the first row of the preferred APN is read, with column indexes 9 and 10 taken as
      // proxy host and port.
      Uri apnPreferred = Uri.parse("content://telephony/carriers/preferapn");
      Cursor c =
          context.getContentResolver().query(apnPreferred, null, null, null, null);
      if (c != null) {
        c.moveToFirst();
        if (!c.isAfterLast()) {
          proxy = c.getString(9);
          port = c.getString(10);
          // Blank values become null so postToServer treats them as absent.
          if (proxy != null && proxy.trim().equals("")) {
            proxy = null;
          }
          if (port != null && port.trim().equals("")) {
            port = null;
          }
        }
        c.close();
      }
      // A null or empty cursor gives {null, null}, and any exception leaves null; either way
      // postToServer connects directly.
      apnProxy = new String[] {proxy, port};
    } catch (Exception e) {
    }
    return apnProxy;
  }

  /**
   * Background thread.
   *
   * @param strings the strings
   * @return the string
   */
  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected final String doInBackground(String... strings) {

    return executeRequest(strings);
  }

  /**
   * On cancelled.
   */
  @Override
  protected final void onCancelled() {
    // Takes down the progress dialog as onPostExecute would, then releases any stream or connection
    // still held and clears the fields. Errors while closing are ignored.
    if (progressDialog != null && progressDialog.isShowing()) {
      animationDrawable.stop();
      progressDialog.dismiss();
    }
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
      if (httpConnection != null) {
        httpConnection.disconnect();
        httpConnection = null;
      }
      if (httpsConnection != null) {
        httpsConnection.disconnect();
        httpsConnection = null;
      }
      if (urlConnection != null) {
        urlConnection = null;
      }
    } catch (Exception e) {
    }
    super.onCancelled();
  }

  /**
   * On post execute.
   *
   * @param strResponse the str response
   */
  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(Result)
   */
  @Override
  protected final void onPostExecute(String strResponse) {
    super.onPostExecute(strResponse);
    // Mirrors the condition in onPreExecute; the null check covers runs where no dialog was
    // created.
    if ((!WalletUtils.isRetrying || WalletUtils.isLocked || WalletUtils.isAborted)
        && !WalletUtils.isCanceled) {
      if (progressDialog != null && progressDialog.isShowing()) {
        animationDrawable.stop();
        progressDialog.dismiss();
      }
    }
    try {
      // If the callback throws, it is called again with an EX| string; a throw from that second
      // call is not caught.
      listener.onResult(strResponse);
    } catch (Exception e1) {
      final StringWriter writer = new StringWriter();
      e1.printStackTrace(new PrintWriter(writer));
      writer.toString();
      CipherPair.init();
      String error;
      if (WalletUtils.errorReported) {
        // The same 21-character prefix strip as in executeRequest.
        error = e1.toString().substring(21);
      } else {
        error = "20152:Unable to process response.Please restart the application and try again.";
      }
      WalletUtils.errorReported = false;
      listener.onResult("EX|" + error);
    }
  }

  /**
   * On pre execute.
   */
  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    if ((!WalletUtils.isRetrying || WalletUtils.isLocked || WalletUtils.isAborted)
        && !WalletUtils.isCanceled) {
      // Shown when isRetrying is false or isLocked or isAborted is set, and never when isCanceled
      // is set; being non-cancelable, it stays until onPostExecute or onCancelled.
      progressDialog = new Dialog(context, R.style.CustomDialog1);
      progressDialog.setContentView(R.layout.custom_progress_dialog);
      final ImageView imageView = ((ImageView) progressDialog.findViewById(R.id.animation));
      imageView.setBackgroundResource(R.drawable.custom_animation);
      animationDrawable = (AnimationDrawable) imageView.getBackground();
      progressDialog.setOnShowListener(new ProgressShowListener(this));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  /**
   * Unlike sendWithCheck, an empty reply or any failure here is thrown as an Exception with
   * errorReported set, so executeRequest reports its message.
   */
  private String sendAndDecode(String request) throws Exception {
    String strResponse = null;
    try {
      if (WalletUtils.responseParser == null) {
        WalletUtils.responseParser = new ResponseParser();
      }
      strResponse = postToServer(request);
      if (!isCancelled()) {

        if (strResponse != null && (!strResponse.trim().equals(""))) {
          // The reply passes through WalletUtils.buildClientKey, and the first four characters of
          // that result are dropped before parsing.
          strResponse = WalletUtils.buildClientKey(strResponse).substring(4);
        } else {
          if (!isCancelled()) {
            WalletUtils.errorReported = true;
            throw new Exception("20172:No response received from server.Please try again.");
          }
          strResponse = null;
        }
      }
    } catch (Exception e) {
      // Errors already flagged pass through unchanged; others, including a failure inside
      // buildClientKey, are replaced by the 20075 message.
      if (WalletUtils.errorReported) {
        throw e;
      } else {
        WalletUtils.errorReported = true;
        throw new Exception(
            "20075:Unable to handle the request or response.Please restart the application and try again.");
      }
    }
    return strResponse;
  }

  /**
   * Post to server.
   *
   * @param strRequest the str request
   * @return the string
   */
  private String postToServer(String strRequest) throws Exception {
    String result = null;
    boolean isHttps = false;
    try {
      // A retrying flow posts to the upi_url resource, and every other flow posts to url.
      String serverUrl = (WalletUtils.isRetrying) ? context.getString(R.string.upi_url) : context.getString(R.string.url);
      URL url = new URL(serverUrl);
      String[] apnProxy = getApnProxy();
      // A proxy is used only when both host and port are present; a non-numeric port makes
      // parseInt throw, which surfaces as SendException.
      if (apnProxy != null && apnProxy[0] != null && apnProxy[1] != null) {
        Proxy proxy =
            new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(apnProxy[0], Integer.parseInt(apnProxy[1])));
        urlConnection = url.openConnection(proxy);
      } else {
        urlConnection = url.openConnection();
      }
      // 90 * 1000 ms allows 90 seconds each for connecting and for reading.
      urlConnection.setConnectTimeout(90 * 1000);
      urlConnection.setReadTimeout(90 * 1000);

      if (serverUrl.toLowerCase().startsWith("https")) {
        isHttps = true;
      }
      if (isHttps) {
        final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier(this);
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // null trust managers: the platform's default certificate validation is used
        sslContext.init(null, null, new SecureRandom());
        httpsConnection = (HttpsURLConnection) urlConnection;

        httpsConnection.setDoInput(true);
        httpsConnection.setDoOutput(true);
        httpsConnection.setHostnameVerifier(hostnameVerifier);
        httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        httpsConnection.setRequestMethod("POST");
        outputStream = httpsConnection.getOutputStream();
      } else {
        httpConnection = (HttpURLConnection) urlConnection;

        httpConnection.setDoInput(true);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod("POST");

        outputStream = httpConnection.getOutputStream();
      }
      // getBytes() encodes with the platform default charset, while the reply is decoded as
      // ISO-8859-1 below.
      outputStream.write(strRequest.getBytes());
      if (isHttps) {
        inputStream = httpsConnection.getInputStream();
      } else {
        inputStream = httpConnection.getInputStream();
      }
      final BufferedReader in =
          new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
      final StringBuilder str = new StringBuilder();
      String line;
      // readLine drops line terminators, so a reply of "A\nB" is joined as "AB".
      while ((line = in.readLine()) != null) {
        str.append(line);
      }
      result = str.toString();

    } catch (Exception e) {
      // Every failure here, whatever its cause, becomes the same message with errorReported set,
      // and the original exception is dropped.
      WalletUtils.errorReported = true;
      throw new Exception("30000: SendException");
    } finally {
      // Each resource is closed and its field set to null, so onCancelled has nothing left to
      // release after a send has ended.
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if (outputStream != null) {
          outputStream.close();
          outputStream = null;
        }
        if (httpConnection != null) {
          httpConnection.disconnect();
          httpConnection = null;
        }
        if (httpsConnection != null) {
          httpsConnection.disconnect();
          httpsConnection = null;
        }
        if (urlConnection != null) {
          urlConnection = null;
        }
      } catch (IOException e) {

      }
    }

    return result;
  }
}
