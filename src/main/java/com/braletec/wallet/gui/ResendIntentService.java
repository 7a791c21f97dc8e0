/*
 * Posts a stored request to the server on the IntentService worker thread. onHandleIntent reads
 * the "request" extra as a JSON object, flattens it into form-encoded text and passes it to
 * sendRequest. sendRequest opens a connection to the app's url string resource, writes the body as
 * a POST and reads the reply line by line. It goes through a proxy when getApnProxy supplies both
 * a host and a port. Exceptions are printed and not passed to the caller.
 */
package com.braletec.wallet.gui;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ResendIntentService extends IntentService {
	private static final String TAG = ResendIntentService.class.getSimpleName();
	public ResendIntentService() {
		super(TAG);
	}

	private void sendRequest(String request) {
		URL url;
		URLConnection conn = null;
		HttpURLConnection httpConn = null;
		HttpsURLConnection httpsConn = null;
		boolean httpsFlag = false;
		InputStream is = null;
		OutputStream os = null;
		BufferedReader in = null;
		StringBuilder sb = null;
		try {
			//Establishing connection
			String serverURL = getString(R.string.url);
			url = new URL(serverURL);
			String[] proxy = getApnProxy();
			// A proxy is used only when both host and port are present. A port that is not a
			// number makes parseInt throw, which the outer catch handles.
			if (proxy!=null && proxy[0] != null && proxy[1] != null) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0],Integer.parseInt(proxy[1])));
				conn = url.openConnection(p);
			} else {
				conn = url.openConnection();
			}
			// The scheme is checked case-insensitively, and it decides which connection type the
			// cast below expects.
			if (serverURL.toLowerCase().startsWith("https"))
				httpsFlag = true;
			else
				httpsFlag = false;
			try {
				if (httpsFlag==true) {
					httpsConn = (HttpsURLConnection) conn;
					httpsConn.setDoInput(true);
					httpsConn.setDoOutput(true);
					httpsConn.setRequestMethod("POST");
					os = httpsConn.getOutputStream();
				} else {
					httpConn = (HttpURLConnection) conn;
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setRequestMethod("POST");
					os = httpConn.getOutputStream();
				}
				// getBytes uses the platform default charset. The body is already URL-encoded, so
				// it is plain ASCII.
				os.write(request.getBytes());
				// getInputStream completes the request and waits for the reply. It throws for HTTP
				// error statuses, which skips the reading below.
				if (httpsFlag==true) {
					is = httpsConn.getInputStream();
				} else {
					is = httpConn.getInputStream();
				}
				in = new BufferedReader(new
						InputStreamReader(is, "iso-8859-1"), 8);
				sb = new StringBuilder();
				String read = null;
				while ((read = in.readLine()) != null) {
					sb.append(read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
					if (httpConn != null)
						httpConn.disconnect();
					if (httpsConn != null)
						httpsConn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the first row of the preferred APN and takes its columns at positions 9 and 10 as host
	 * and port. Blank or missing values become null. The method returns {null, null} when there is
	 * no cursor or no row, and null when the query or reads throw.
	 */
	private String[] getApnProxy() {
		String proxy = null, port = null;
		try {
			String host;
			String portValue;
			Cursor c = getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					host = c.getString(9);
					portValue = c.getString(10);
					// Equivalent to "host is null or blank". The host != null test is redundant
					// after the first check.
					if (host == null || host != null && host.trim().equals(""))
						proxy = null;
					else {
						proxy = host;
					}
					if (portValue == null || portValue != null && portValue.trim().equals(""))
						port = null;
					else {
						port = portValue;
					}
				}
				c.close();
			}
		} catch (Exception e) {
			return null;
		}
		return new String[]{proxy, port};
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String request = intent.getStringExtra("request");
			JSONObject jObj = new JSONObject(request);
			Iterator<?> keys = jObj.keys();
			// Flattens the object into "a=1&b=2" form, each value URL-encoded. JSONObject does not
			// keep key order, so parameter order can differ from the sender's, and getString turns
			// non-string values into text.
			StringBuffer rb = new StringBuffer();
			while(keys.hasNext()) {
				String key = (String)keys.next();
				rb.append(key);
				rb.append("=");
				rb.append(URLEncoder.encode(jObj.getString(key), "UTF-8"));
				// The separator goes only between pairs, so {"a":"x y","b":"1"} gives "a=x+y&b=1",
				// with URLEncoder turning the space into a plus.
				if (keys.hasNext()) {
					rb.append("&");
				}
			}
			sendRequest(rb.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
