/*
 * Runnable that hands a chosen date and its form field name back to the page by loading a
 * JavaScript URL on the activity's web view.
 */
package com.braletec.wallet.gui;

final class DateSelectedRunnable implements Runnable
{
    private DateSetListener parent;
    private String dateText;
    
    DateSelectedRunnable(DateSetListener ac,String value)
    {
        super();
        parent = ac;
        dateText = value;
    }
    
    @Override
    public final void run()
    {
        // Both values are inserted between single quotes unchanged, so the page's
        // nativeDateSelected receives the date text first and the field name second.
        String url = "javascript:nativeDateSelected('" + dateText + "'"
                + "," + "'" + parent.fieldName + "'" + ")";
         parent.activity.webView.loadUrl(url);
    }
}
