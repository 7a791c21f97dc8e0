/*
 * Turns a Location from the "location" extra into a short address line on the IntentService worker
 * thread and reports it as a local broadcast with action "location_intent". The broadcast carries
 * "location_result" 0 with the address text, or 1 with the text "null" when the extra is missing,
 * the geocoder throws, or it finds no address. The address is built as thoroughfare, locality,
 * state and country code, separated by commas, with the state replaced through
 * WalletUtils.getStateCodes when a match exists.
 */
package com.braletec.wallet.gui;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.braletec.wallet.menu.WalletUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService(){
        super("location");
    }

    /**
     * Any exception while sending is printed and swallowed, so the caller never sees a failure
     * here.
     */
    private void broadcastResult(int result, String msg) {
        try {
            final Intent intent = new Intent("location_intent");
            intent.putExtra("message", msg);
            intent.putExtra("location_result", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("location");
        if (location == null) broadcastResult(1, "null");
        else {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            try {
                // Only the first match is requested; any exception, including I/O failure, is
                // reported as result 1.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }catch (Exception e) {
                broadcastResult(1, "null");
                return;
            }
            if(null == addresses || addresses.size() == 0) broadcastResult(1, "null");
            else {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                HashMap<String, String> stateMap = WalletUtils.getStateCodes();
                // A missing thoroughfare is left out entirely; one longer than 13 characters is
                // cut, so "Mahatma Gandhi Road" becomes "Mahatma Gandh,".
                if(address.getThoroughfare() != null){
                    if((String.valueOf(address.getThoroughfare()).length() > 13)){
                        sb.append(String.valueOf(address.getThoroughfare()).substring(0, 13)).append(",");
                    }
                    else {
                        sb.append(String.valueOf(address.getThoroughfare())).append(",");
                    }
                }
                // Locality is always appended; a null value becomes the text "null".
                sb.append(String.valueOf(address.getLocality())).append(",");
                // The upper-cased admin area is replaced by its entry from getStateCodes when
                // present, otherwise kept as given. A null admin area appears as the text "null".
                if(address.getAdminArea() != null && stateMap.containsKey(address.getAdminArea().toUpperCase())){
                    sb.append(String.valueOf(stateMap.get(address.getAdminArea().toUpperCase()))).append(",");
                } else {
                    sb.append(String.valueOf(address.getAdminArea())).append(",");
                }
                // The country code ends the string with no trailing comma, giving the form
                // street,city,state,country.
                sb.append(String.valueOf(address.getCountryCode()));
                broadcastResult(0, String.valueOf(sb));
            }
        }
    }

}
