/*
 * Drives the wallet web view page by page, turning URLs that carry a HandleID or ErrorID query
 * parameter into native actions. onPageStarted records the URL in pendingAction and shows
 * progress. onReceivedError hides the page, sets reloadPending and either retries the load or
 * shows an error. onPageFinished hides progress, shows the page only if no error occurred during
 * the load, and then dispatches on the finished URL. shouldOverrideUrlLoading intercepts
 * navigations with a HandleID before they load, to show dialogs, start SMS watching or start the
 * UPI activity. All of these callbacks share state through fields of the activity and static
 * fields of WalletUtils.
 */
package com.braletec.wallet.gui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

final class WebViewActivityClient extends WebViewClient {

	/**
	 * Package-visible so the terms dialog listeners can reach the activity through this client.
	 */
	final WebViewActivity activity;
    /**
     * Shown when a load fails, so the toolbar stays usable while the web view is hidden.
     */
    private Toolbar toolbar;
    
    WebViewActivityClient(WebViewActivity activity,Toolbar toolbar)
    {
        super();
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        try
        {
            // When both isDirty and isOtpVerified are set, only the QR code branch runs; neither
            // runs until the version has loaded.
            if(activity.versionLoaded && WalletUtils.isDirty)
            {
            	activity.qrText = activity.getIntent().getStringExtra("QRCODE");
            	activity.handleUpiQrCode();
            }
            else
	            if(activity.versionLoaded && WalletUtils.isOtpVerified)
	            {
	            	activity.handleUpiUri(WalletUtils.callbackUri);
	            }
            
            // reloadPending is cleared in onPageStarted and set only by onReceivedError, so a
            // failed load keeps the page hidden and keeps the retry count.
            if(!activity.reloadPending)
            {
            	activity.resetAttemptCount();
                activity.webView.setVisibility(View.VISIBLE);
            }
            
            if((activity.progressDialog != null) && (activity.progressDialog.isShowing()))
            {
            		activity.progressDialog.dismiss();
        	}
            
            // On the first load, the page is made visible even after an error and the PIN is
            // marked as verified.
            if(activity.firstLoad)
            {
            	WalletUtils.isPinVerified = true;
            	activity.webView.setVisibility(View.VISIBLE);
            	activity.cleanCacheDirectory(false);
            }
            
            if(activity.hasRemindAction)
            {
            	// isRetrying is set by the UPI HandleID branches, so returning from the UPI
            	// activity posts the payment request; otherwise the UPI home page is loaded.
            	if(WalletUtils.isRetrying)
            	{
            		// Values are read in this order before the request is prepared
            		String timestamp = WebViewActivity.isoTimestamp;
            		// Line breaks are removed from the terminal id before it is sent.
            		String terminalId = WalletUtils.terminalId.replaceAll("\n", "");
            		String storeId = WalletUtils.storeId;
            		String ipAddress = WalletUtils.getIpAddress(true);
            		WalletUtils.getDeviceModel();
	                activity.postPaymentRequest(timestamp,
	            			terminalId,
	            			storeId,
	            			ipAddress,
	            			WalletUtils.deviceId,
	            			WalletUtils.osVersion,
	            			WalletUtils.appId,
	            			"011001",
	            			WalletUtils.accountNumber,
	            			"YES",
	            			WalletUtils.mobileNumber);
	            }
	            else
	            {
	    				activity.loadUpiHome();
	            }
            }
            
            // A URL with no query stops SMS listening; otherwise HandleID is checked first and
            // ErrorID only when HandleID is absent.
            Uri uri = Uri.parse(url);
            if(uri.getQuery() != null)
            {
	            if(uri.getQueryParameter("HandleID") != null)
	            {
		            if(uri.getQueryParameter("HandleID").equalsIgnoreCase("OTP_CHECK"))
			        {
		            	// With MFAAUTH=YES, the OTP URL becomes this page's scheme and authority
		            	// plus a path from resources; otherwise it is the finished URL with
		            	// everything from the first '?' removed.
		            	if((uri.getQueryParameter("MFAAUTH") != null) && (uri.getQueryParameter("MFAAUTH").equals("YES")))
		            	{
		            		activity.otpUrl = uri.getScheme() + "://" + uri.getAuthority() + activity.getString(R.string.otpcheckurl);
		            	}
		            	else
		            		activity.otpUrl = url.substring(0, url.indexOf("?"));
		            	
		            	// The return handle is cleared, and the uid parameter, when present,
		            	// replaces fcmToken; smsMode is set before the watch starts.
		            	WalletUtils.retHandleId = null;
		            	if(uri.getQueryParameter("uid") != null)
		            		WalletUtils.fcmToken = uri.getQueryParameter("uid");
		                activity.smsMode = 1;
		                activity.startSmsWatch();
			        }
		            else
		            if(uri.getQueryParameter("HandleID").equals("WALLET_LOGOUT"))
		    		{
		            	if(uri.getQueryParameter("ErrorMessage") != null)
		            	{
		            		// Simply display the error message
		            		activity.postToWebView(uri.getQueryParameter("ErrorMessage"));
		            	}
		            	else
		            	{
		            		activity.postToWebView("Logged Out Successfully");
		            	}
		    		}
		            else
		            if(uri.getQueryParameter("HandleID").equalsIgnoreCase("WALLET_GENERATE_QR"))
		            {
		            	// The value is split by position, not by parameter name: for a query of
		            	// HandleID=WALLET_GENERATE_QR&ref=AB%20C&{...}, till is ref=AB%20C,
		            	// custRefId is AB C, and objectJson is {...}. With only one '&', the end
		            	// index falls before the start, substring throws, and the outer catch
		            	// posts the generic message.
		            	String till = url.substring(url.indexOf("&")+1, url.lastIndexOf("&"));
		            	String custRefId = till.substring(till.lastIndexOf("=")+1).replaceAll("%20", " "); // Ref Id
		            	String objectJson = url.substring(url.lastIndexOf("&")+1);
		            	if(objectJson != null)
		            		activity.openQrCode(objectJson, custRefId);
		            }
		            else
		            if(uri.getQueryParameter("HandleID").equalsIgnoreCase("WALLET_SCAN_QR"))
		            	activity.openScanQrCode();
		            else
		        	if(uri.getQueryParameter("HandleID").equalsIgnoreCase("WALLET_SHOW_CONTACT"))
		        	{
		            	// The return handle is cleared first, so it is null afterwards if
		            	// RetHandleID is missing.
		            	WalletUtils.retHandleId = null;
		            	activity.benMobileNo = uri.getQueryParameter("BenMobNo");
		            	WalletUtils.retHandleId = uri.getQueryParameter("RetHandleID");
		        		activity.requestContactsPermission();
		        	}
		            else
		            if(uri.getQueryParameter("HandleID").equals("UPI"))
		            {
		            	// This branch reads the keys LName, Emailid and FName; the navigation
		            	// branch below reads lName, email and fname, so each path must match what
		            	// the page sends.
		            	WebViewActivity.userName = uri.getQueryParameter("UserName");
		        		WalletUtils.payerMobile = uri.getQueryParameter("MobileNo");
		        		WalletUtils.encodedMobile = WalletUtils.encodeRequestId("ISO" + WalletUtils.payerMobile, 
		        				 WalletUtils.payerMobile, true);
		        		WalletUtils.customerName = uri.getQueryParameter("LName");
			        	WalletUtils.emailId = uri.getQueryParameter("Emailid");
			        	WalletUtils.cvvValue = uri.getQueryParameter("FName");
			        	uri.getQueryParameter("lTime");
		        		uri.getQueryParameter("sId");
		        		// Setting isRetrying makes the next finished page with a remind action
		        		// post the payment request; the result of request code 5 comes back to the
		        		// activity.
		        		WalletUtils.isRetrying = true;
		    	        Intent startUpi = new Intent(activity, UPIStartingActivity.class);
		    	        activity.startActivityForResult(startUpi, 5);
		            }
		            else
		            if(!uri.getQueryParameter("HandleID").equals("READ_OTP"))
		            	activity.stopSmsListening();
	            }
	            else
		        if(uri.getQueryParameter("ErrorID") != null)
		        {
		        	// ErrorID 111 opens SMS reading with the message, 0 logs out to the login
		        	// screen, and any other value just shows the message.
		        	if(uri.getQueryParameter("ErrorID").equals("111"))
		            {
			        	// Read OTP from SMS
		            	activity.openGetSms(Uri.decode(uri.getQueryParameter("ErrorMessage")));
		            }
		            else
		            if(uri.getQueryParameter("ErrorID").equals("0"))
		            {
		            	// Login failure
		            	activity.logoutToLogin(Uri.decode(uri.getQueryParameter("ErrorMessage")), true);
		            }
		            else
			        {
		            	activity.postToWebView(Uri.decode(uri.getQueryParameter("ErrorMessage")));
			        }
		        }
            }
            else
	            activity.stopSmsListening();
        }
        catch(Exception e)
        {
        	// Any exception in the dispatch above, such as a failed substring, ends with the
        	// generic message shown in the web view.
        	e.printStackTrace();
        	activity.postToWebView("Something went wrong. Please login again");
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap)
    {
    	// The URL is saved so that onReceivedError, which may report a different failing URL, can
    	// decide on a retry from the action the page asked for.
    	activity.pendingAction = url;
    	activity.reloadPending = false;
    	try
    	{
    		if((activity.progressDialog != null) && (activity.progressDialog.isShowing() == false))
    			activity.progressDialog.show();
    		
    		super.onPageStarted(view, url, bitmap);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
        	activity.postToWebView("Something went wrong. Please login again");
    	}
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {
    	try
    	{
	    	// The page stays hidden until a later load finishes with reloadPending still false.
	    	activity.webView.setVisibility(View.GONE);
	    	toolbar.setVisibility(View.VISIBLE);
	    	activity.reloadPending = true;
	    	// DNS and unreachable-address errors are never retried.
	    	if(description.equalsIgnoreCase("net::ERR_NAME_NOT_RESOLVED") || (description.equalsIgnoreCase("net::ERR_ADDRESS_UNREACHABLE")))
	        {
	    		activity.showConnectionError("No Internet Connection");
	        }
	        else
	        if(description.equalsIgnoreCase("net::ERR_CONNECTION_REFUSED"))
	        {
	            Uri uri = Uri.parse(activity.pendingAction);
	            String handleId = uri.getQueryParameter("HandleID");
	            // Only WALLET_VERIFY_OTP is retried here. Starting from 0, the first three
	            // failures raise attemptCount to 1, 2 and 3 and each reload after a second; the
	            // fourth failure resets the count and gives up.
	            if("WALLET_VERIFY_OTP".equalsIgnoreCase(handleId))
	            {
	        		if(activity.attemptCount < 3)
	        		{
	        			activity.attemptCount++;
	        			reloadLater(view, activity.pendingAction);
	        		}
	        		else
	        		{
	        			activity.resetAttemptCount();
		        			activity.postToWebView("Something went wrong. Please login again");
	        		}
	            }
	            else
	            	activity.showConnectionError("Service Unavailable");
	        }
	        else
	        if(description.equalsIgnoreCase("net::ERR_CONNECTION_RESET"))
	        {
	        	Uri uri = Uri.parse(activity.pendingAction);
	        	// With a reset connection, an ErrorID of 111 still opens SMS reading; other
	        	// ErrorIDs, or a URL with no query, only leave the page hidden.
	        	if(uri.getQuery() != null)
	            if(uri.getQueryParameter("HandleID") != null)
	            {
	            	if(uri.getQueryParameter("HandleID").equalsIgnoreCase("WALLET_VERIFY_OTP"))
		            {
		        		if(activity.attemptCount < 3)
		        		{
		        			activity.attemptCount++;
		        			reloadLater(view, activity.pendingAction);
		        		}
		        		else
		        		{
		        			activity.resetAttemptCount();
			        			activity.postToWebView("Something went wrong. Please login again");
		        		}
		            }
		            else
		            	activity.showConnectionError("Service Unavailable");
	            }
	            else
		        if(uri.getQueryParameter("ErrorID") != null)
		        {
		        	if(uri.getQueryParameter("ErrorID").equals("111"))
		            {
			        	// Read OTP from SMS
		            	activity.openGetSms(Uri.decode(uri.getQueryParameter("ErrorMessage")));
		            }
		        }
	        }
	        else
	        {
	        	// Any other error retries any URL, up to three times, before showing "No Internet
	        	// Connection".
	        	if(activity.attemptCount < 3)
        		{
        			activity.attemptCount++;
        			reloadLater(view, activity.pendingAction);
        		}
        		else
        		{
        			activity.resetAttemptCount();
        			activity.showConnectionError("No Internet Connection");
        		}
	        }
    	}
    	catch(Exception e)
    	{
    		activity.postToWebView("Something went wrong. Please login again");
    	}
        // The base handler runs after the custom handling, even when that handling threw.
        super.onReceivedError(view,errorCode,description,failingUrl);
    }

    /**
     * Newer platforms report errors through this overload; it converts them to the older signature
     * so that both paths share one set of rules.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) 
    {
    	// Only the page itself failing is handled; a failed image or script leaves the page as it is.
    	if(req.isForMainFrame())
    		onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
    }

    /** Loads the url again after a second, without holding up the main thread. */
    private void reloadLater(final WebView view, final String url)
    {
    	// The URL is captured when the retry is scheduled, so a later change to pendingAction does
    	// not alter the reload that is pending.
    	view.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			view.loadUrl(url);
    		}
    	}, 1000);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) 
    {
    	super.onReceivedHttpError(view, request, errorResponse);
    }
    
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
    	// The base WebViewClient cancels the load, so a certificate error stops the page.
    	super.onReceivedSslError(view, handler, error);
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url)
    {
    	// true means the web view must not load the URL; branches handled natively leave it true,
    	// while super returns false and lets the load go ahead.
    	boolean check = true;
    	try
    	{
	    	Uri uri = Uri.parse(url);
	    	if(uri.getQueryParameter("HandleID") != null)
	        {
	    		if(uri.getQueryParameter("HandleID").equalsIgnoreCase("READ_OTP"))
		        {
	    			// The OTP URL is the link with everything from the first '?' removed; note
	    			// that the return handle key here is Ret_HandleID, not RetHandleID.
	    			activity.otpUrl = url.substring(0, url.indexOf("?"));
		            WalletUtils.retHandleId = uri.getQueryParameter("Ret_HandleID");
		            if(uri.getQueryParameter("MobNo") != null)
		            	activity.otpMobile = uri.getQueryParameter("MobNo");
		            if(uri.getQueryParameter("TRANTYPE") != null)
		        		activity.otpTranType = uri.getQueryParameter("TRANTYPE");
	    			WalletUtils.merchantName = uri.getQueryParameter("msgData");
		        	if(WalletUtils.merchantName == null)
		        	{
		        		// smsMode becomes 2 only for the security question change and otherwise
		        		// keeps its previous value.
		        		if((WalletUtils.retHandleId != null) && (WalletUtils.retHandleId.equals("WALLET_CHANGE_SECURITY_QUES")))
		        		{
		        			activity.smsMode = 2;
		        		}
		        		else
		        		if((WalletUtils.retHandleId != null) && (WalletUtils.retHandleId.equals("WALLET_UPD_TFR_LIMIT")))
		            	{
		            	}
		        	}
		        	else
		        		WalletUtils.payeeVpa = WalletUtils.merchantName.substring(0, WalletUtils.merchantName.indexOf("OTP_VALUE"));
		        	activity.startSmsWatch();
		        	check =  super.shouldOverrideUrlLoading(view, url);
		        }
	    		else
	        	if(uri.getQueryParameter("HandleID").equals("WALLET_LOGOUT"))
	    		{
	        		// A logout link that carries an error message loads normally; without one, an
	        		// exit confirmation is shown and the link is dropped.
	        		if(uri.getQueryParameter("ErrorMessage") != null)
	        		{
	        			check =  super.shouldOverrideUrlLoading(view, url);
	        		}
	        		else
	        		{
	        			activity.showYesNoDialog("Do you want to exit?");
	        		}
	    		}
	    		else
	    		if(uri.getQueryParameter("HandleID").equals("NETWORK_CHECK"))
	    		{
	    			// Consumed without loading
	    		}
	    		else
	    		if(uri.getQueryParameter("HandleID").equals("UPI"))
	            {
	        		WalletUtils.payerMobile = uri.getQueryParameter("MobileNo");
	        		WalletUtils.encodedMobile = WalletUtils.encodeRequestId("ISO" + WalletUtils.payerMobile, 
	        				 WalletUtils.payerMobile, true);
	        		WalletUtils.customerName = uri.getQueryParameter("lName");
	        		WalletUtils.emailId = uri.getQueryParameter("email");
	        		WalletUtils.cvvValue = uri.getQueryParameter("fname");
	        		WalletUtils.isRetrying = true;
	    	        Intent startUpi = new Intent(activity, UPIStartingActivity.class);
	    	        activity.startActivityForResult(startUpi, 5);
	            }
	        	else
	            if(uri.getQueryParameter("HandleID").equals("SHOW_TERMS_AND_CONDITIONS"))
	            {
	            	// With ERR_MSG present the page loads the link; otherwise a dialog that cannot
	            	// be cancelled shows the terms in its own web view and the link is not loaded.
	            	String message = uri.getQueryParameter("ERR_MSG");
		        	if(message != null)
		        	{
		        		check = super.shouldOverrideUrlLoading(view, url);
		        	}
		        	else
			        	try
			        	{
			        		// The dialog is themed from the support action bar, so a missing
			        		// action bar throws, the exception is printed, and no dialog appears.
			        		final AlertDialog.Builder builder = new AlertDialog.Builder(activity
			        				.getSupportActionBar().getThemedContext());
			        		builder.setTitle("Terms and Conditions");
			        		WebView tnc = new WebView(activity);
			        		tnc.loadUrl(activity.getString(R.string.cubtermsurl));
			        		tnc.requestFocus(View.FOCUS_DOWN);
			        		tnc.getSettings().setJavaScriptEnabled(true);
			        		tnc.getSettings().setBuiltInZoomControls(true);
			        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			        			tnc.getSettings().setDisplayZoomControls(false);
			        		tnc.getSettings().setUseWideViewPort(false);
		        			activity.initProgressDialog();
			        		// Hardware layering is used from KitKat on and software layering from
			        		// Honeycomb up to KitKat; older versions keep the default.
			        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			        			tnc.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			        		else
			        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			        			tnc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			        		tnc.setWebViewClient(new TermsWebViewClient(this));
			        		builder.setView(tnc);
			        		builder.setCancelable(false);
			        		// Agree only closes the dialog, while Disagree also posts the text
			        		// null to the main web view.
			        		builder.setPositiveButton("Agree", new AgreeClickListener(this))
			        		.setNegativeButton("Disagree", new DisagreeClickListener(this));
			        		builder.show();
			        	}
			        	catch(Exception e)
			        	{
			        		e.printStackTrace();
			        	}
	            }
	        	else
	            	check = super.shouldOverrideUrlLoading(view, url);
	        }
	        else
	        	{
    				// Links without a HandleID show progress right away and then load normally.
    				if((activity.progressDialog != null) && (activity.progressDialog.isShowing() == false))
    					activity.progressDialog.show();
	        		check =  super.shouldOverrideUrlLoading(view, url);
	        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
        	activity.postToWebView("Something went wrong. Please login again");
    	}
        return check;
    }
}
