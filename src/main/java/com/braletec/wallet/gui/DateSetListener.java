/*
 * Receives the date picked in a date dialog, converts it from day/month/year form to
 * day-abbreviated month-year form, and posts a DateSelectedRunnable so the page gets the result
 * for the field named at construction.
 */
package com.braletec.wallet.gui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DateSetListener implements DatePickerDialog.OnDateSetListener 
{
    final WebViewActivity activity;
    final String fieldName;
    
    DateSetListener(WebViewActivity ac,String name)
    {
        super();
        activity = ac;
        fieldName = name;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear,
    							int dayOfMonth) 
    {
        // DatePicker counts months from zero, so January arrives as 0 and is passed on as 1.
        String dateText = activity.formatDate(dayOfMonth, monthOfYear+1, year);
        String format = "dd/MM/yyyy";
        
        // Parsing relies on formatDate producing the dd/MM/yyyy shape; if it does not, a
        // ParseException is printed and nothing is sent to the page.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
             Date d = sdf.parse(dateText);
             // MMM follows the default locale, so the month abbreviation the page receives depends
             // on the device language.
             sdf.applyPattern("dd-MMM-yyyy");
             String formattedDate = sdf.format(d);
             activity.webView.post(new DateSelectedRunnable(this,formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
