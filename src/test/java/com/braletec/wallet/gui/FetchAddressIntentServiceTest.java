/*
 * Runs FetchAddressIntentService with a shadowed Geocoder and collects what it broadcasts on
 * "location_intent". Each fetch must produce exactly one broadcast. Code 0 comes with a message of
 * comma-joined street, city, state code and country; code 1 comes when there is no address or no
 * location.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.OneAddressGeocoder.class)
public class FetchAddressIntentServiceTest {

    /** The platform geocoder asks a server; here it knows one address, at latitude 13, and at 14 without its state. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only latitudes 13, 14 and 25 return an address; any other gives an empty list.
            if (latitude != 13.0 && latitude != 14.0 && latitude != 25.0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            address.setThoroughfare("Anna Salai Main Road");
            address.setLocality("Chennai");
            // At 14 the state is left unset. At 13 it is Tamil Nadu, and at 25 Bihar.
            if (latitude != 14.0) {
                address.setAdminArea(latitude == 13.0 ? "Tamil Nadu" : "Bihar");
            }
            address.setCountryCode("IN");
            return Collections.singletonList(address);
        }
    }

    /**
     * The receiver below fills this list. Each test clears it before every fetch after the first.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void listen() {
        // The service uses the local broadcast manager, so the receiver must be registered there
        // under the same action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("location_intent"));
    }

    private Intent fetch(Location location) {
        Intent intent = new Intent().putExtra("location", location);
        // handleIntent runs onHandleIntent on this thread, so the broadcast has already arrived
        // when it returns.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        // Exactly one result is expected per fetch, which is why results is cleared between
        // fetches.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static Location at(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        // The longitude is fixed; the shadow looks only at latitude.
        location.setLongitude(80.25);
        return location;
    }

    @Test
    public void addressIsBroadcastWithStreetCutAndStateCode() {
        Intent result = fetch(at(13.0));
        assertEquals(0, result.getIntExtra("location_result", -1));
        // "Anna Salai Main Road" is cut to its first 13 characters, "Anna Salai Ma". "Tamil Nadu"
        // becomes "TN", and the four parts are joined with commas.
        assertEquals("Anna Salai Ma,Chennai,TN,IN", result.getStringExtra("message"));
        results.clear();
        result = fetch(at(14.0));
        assertEquals(0, result.getIntExtra("location_result", -1));
        // With no state set, that part shows as the text "null".
        assertEquals("Anna Salai Ma,Chennai,null,IN", result.getStringExtra("message"));
        results.clear();
        // Bihar becomes "BR".
        assertEquals("Anna Salai Ma,Chennai,BR,IN", fetch(at(25.0)).getStringExtra("message"));
    }

    @Test
    public void noAddressOrNoLocationBroadcastsFailure() {
        Intent result = fetch(at(50.0));
        // At latitude 50 there is no address, so code 1 comes with the message "null".
        assertEquals(1, result.getIntExtra("location_result", -1));
        assertEquals("null", result.getStringExtra("message"));
        results.clear();
        // A missing location also gives code 1.
        assertEquals(1, fetch(null).getIntExtra("location_result", -1));
    }
}
