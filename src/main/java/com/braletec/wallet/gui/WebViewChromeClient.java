/*
 * Uses JavaScript alert() messages from the page as a command channel. A message that splits on
 * '|' into two parts tagged SETPIN shows an Ok/Cancel dialog wired to the set-PIN listeners. Two
 * parts tagged ERROR show the error popup, while any other tag shows nothing. SHOW and HIDE toggle
 * the activity's progress dialog. Any other message appears in the normal popup. Every alert is
 * confirmed and true is returned, so the platform never shows its own alert box.
 */
package com.braletec.wallet.gui;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

final class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;
    
    WebViewChromeClient(WebViewActivity ac)
    {
        super();
        activity = ac;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
        	View normalView = null;
        	String[] values = WalletUtils.splitString(message, '|');
        	// Only the text before the separator is shown as the dialog message; the tag itself is
        	// never displayed.
        	if((values.length == 2) && (values[1].equals("SETPIN")))
        	{
        		normalView = activity.getLayoutInflater().inflate(R.layout.normalpopup, 
						null);
		        if (normalView != null) {
		        	TextView title = normalView.findViewById(R.id.title);
		 		    title.setText("Alert");
		 		    AlertDialog alert = new AlertDialog.Builder(activity).setCustomTitle(normalView)
		                    .setMessage(values[0])
		                    .setCancelable(false)
		                    .setPositiveButton("Ok", new SetPinOkListener(this))
		                    .setNegativeButton("Cancel",new SetPinCancelListener(this))
		                    .create();
		            alert.show();
		        }
        	}
        	else
        	{
	        	if(values.length == 2)
	        	{
	        		if(values[1].equals("ERROR"))
	        			normalView = activity.getLayoutInflater().inflate(R.layout.errorpopup, 
	        						null);
	        	}
	        	else
	        	if(!message.equals("SHOW") && !message.equals("HIDE"))
	        		normalView = activity.getLayoutInflater().inflate(R.layout.normalpopup, 
							null);
		        if (normalView != null) {
		        	TextView title = normalView.findViewById(R.id.title);
		 		    title.setText("Alert");
		 		    AlertDialog alert = new AlertDialog.Builder(activity).setCustomTitle(normalView)
		                    .setMessage(values[0])
		                    .setCancelable(false)
		                    .setPositiveButton("Ok", new PageAlertOkListener(this))
		                    .create();
		            alert.show();
		        }
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(message.equals("SHOW"))
        {
        	if((activity.progressDialog != null) && (!(activity.progressDialog.isShowing())))
		    {
        		activity.progressDialog.show();
		    }
        }
        else
        if(message.equals("HIDE"))
        {
        	if((activity.progressDialog != null) && (activity.progressDialog.isShowing()))
		    {
        		activity.progressDialog.dismiss();
		    }
        }
        // Confirming releases the page's script, which waits on the alert, whether or not a dialog
        // was shown.
        result.confirm();
        return true;
    }
}
