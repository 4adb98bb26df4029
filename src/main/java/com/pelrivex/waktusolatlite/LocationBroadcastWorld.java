/*
 * Resolves a prayer-time location anywhere outside the fixed-zone countries from a geocoded
 * address and the device's coordinates. getLocation saves the display city and takes the zone code
 * from the third element of CariMasjidConstants.getGmtDst(). When the city is not blank, it hands
 * the location to CariMasjidConstants.JadualSolatWorld, then stores the zone, state, city and
 * "lat:lng" preferences and refreshes SolatMain. Nothing is saved when the address has no country
 * name.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import com.pelrivex.waktusolatlite.solat.SolatMain;

public class LocationBroadcastWorld {

    private static final String TAG = "LocationBroadcastMalaysia";
    private CityResquestListener listener;
    private boolean running;
    private DecimalFormat dec =  new DecimalFormat("####.0000000");
    private SharedPreferences settings;
    private static LocationBroadcastWorld instance;

    public static LocationBroadcastWorld getInstance(){
        if(instance == null){
            instance = new LocationBroadcastWorld();
        }
        return instance;
    }
    public void getLocation(Address returnedAddress, Location loc, Context ctx) {
        try{
            String cityName = null;
            String stateName = null;
            String countryName = null;
            String postal = null;

            if(returnedAddress.getLocality() != null){
                cityName = returnedAddress.getLocality().trim();
            }
            if(returnedAddress.getAdminArea() != null){
                stateName = returnedAddress.getAdminArea().trim();
            }
            if(returnedAddress.getCountryName() != null){
                countryName = returnedAddress.getCountryName().trim();
            }
            if(returnedAddress.getPostalCode() != null){
                postal = returnedAddress.getPostalCode().trim();
            }

            // Returns before touching preferences, so an address without a country leaves every
            // stored value unchanged.
            if(countryName == null){
                return;
            }
            if (cityName != null && postal != null && cityName.contains(postal)){
                cityName = cityName.replaceAll(postal, "");
            }

            settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            settings.edit().putString("city_name", cityName).commit();
            String[] GMTDST = CariMasjidConstants.getGmtDst();

            String negeri_name = stateName;
            String kawasan_name = cityName;
            String tempat_name = cityName;
            // Joins the raw double values with a colon. For example, latitude 3.139 and longitude
            // 101.6869 give "3.139:101.6869".
            String tempat_gps = loc.getLatitude() + ":" + loc.getLongitude();
            String kod_kawasan = GMTDST[2];

            // A null or blank city skips the timetable call and the zone preferences, but
            // city_name has already been saved above.
            if(cityName != null && cityName.trim().length()>0){
                // Runs before the zone preferences below are updated, with the new zone code
                // passed in directly.
                CariMasjidConstants.JadualSolatWorld(ctx, settings, loc, kod_kawasan);

                settings.edit().putString("kod_kawasan", kod_kawasan).commit();
                settings.edit().putString("kawasan", kawasan_name).commit();
                settings.edit().putString("negeri", negeri_name).commit();
                settings.edit().putString("tempat", tempat_name).commit();
                settings.edit().putString("tempat_gps", tempat_gps).commit();
                if(SolatMain.mThis!=null) SolatMain.mThis.updateview();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same rule as the Singapore class: true when mobile or Wi-Fi is CONNECTED, with a
     * missing network type treated as not connected.
     */
    private boolean isNetworkAvailable(Context ctx) {
        boolean mAvailable = false;
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;

        ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMan != null) {
            try{
                mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }catch(Exception  e){
            }
            try{
                wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }catch(Exception e){
            }

            if (mobile != null && mobile == NetworkInfo.State.CONNECTED ){
                mAvailable = true;
            }
            if(wifi != null && wifi == NetworkInfo.State.CONNECTED){
                mAvailable = true;
            }
        }
        return mAvailable;
    }
}
