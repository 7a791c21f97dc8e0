/*
 * Web view client for the terms dialog that loads every link inside the same view instead of
 * handing it to another app.
 */
package com.braletec.wallet.gui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TermsWebViewClient extends WebViewClient
{
		TermsWebViewClient(WebViewActivityClient ac)
		{
			super();
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view,String url)
		{
			// Returning true means the view does not load the URL itself, because the call above
			// has already started that load.
			view.loadUrl(url);
			return true;
		}
}
