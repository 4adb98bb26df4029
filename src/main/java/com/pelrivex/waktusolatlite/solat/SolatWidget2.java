/*
 * Builds a home-screen widget that shows the day's prayer times for the saved area, reading one
 * row from the local waktusolat table keyed by today's date and area code. onUpdate leaves all
 * view building to updateview, then adds a tap action that opens SolatMain and pushes the result
 * to every widget instance. updateview loads preferences into the static fields, then walks the
 * stored times in order. It paints white the row whose preceding interval holds the current time
 * and paints every other row black. It also fills a header with weekday, date and Hijri date, and
 * a line with the place name or the weekday.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps no per-instance state, so every widget id handled in onUpdate receives an identical view
 * tree.
 */
public class SolatWidget2  extends AppWidgetProvider {

    /**
     * Reassigned from the "MyPrefsFile" store at the start of every updateview call; being static,
     * the last caller's instance is what stays referenced.
     */
    private static SharedPreferences settings;
    /**
     * Reloaded from "preference_use_24jam" on each updateview call.
     */
    private static boolean use24jam=false;

    /**
     * The views are built once per call and applied to all appWidgetIds together, so several
     * copies of this widget always show the same content.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Build the widget views
        RemoteViews updateViews=updateview(context);

        //create intent to open the App
        Intent intent = new Intent(context, SolatMain.class);
        // Request code 0 with no flags is passed on every update, so each update asks the system
        // for the same PendingIntent for this SolatMain intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        //when clicked, open the app
        updateViews.setOnClickPendingIntent(R.id.solatwidget2, pendingIntent);

        // Request update
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Returns the filled views. If no row matches today, or any step inside the try throws, only
     * what was set before that point is present, at least the background colour.
     */
    public static RemoteViews updateview(final Context c) {

        settings = c.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        use24jam = settings.getBoolean("preference_use_24jam", false);

        RemoteViews updateViews;

        updateViews = new RemoteViews(c.getPackageName(), R.layout.widget2);

        // The theme falls back to "Green" and is applied before the database work, so the
        // background is set even when the lookup fails.
        String backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackColor(updateViews, R.id.lytPrayersView, backColor);


        // curday must match the tarikh column text exactly in dd-MM-yyyy form. curtime is later
        // parsed with HH:mm, so only its hour and minute count.
        String curtime=(String) DateFormat.format("kk:mm", new java.util.Date());
        String curday=(String) DateFormat.format("dd-MM-yyyy", new java.util.Date());


        Date curdate;
        // Each string parsed with this pattern lands on the same epoch day, so equals, after and
        // before compare time of day only. For example "13:05" and "16:25" parse to one day, and
        // the first is before the second.
        SimpleDateFormat cdf= new SimpleDateFormat("HH:mm");


        // The helper is closed in the finally block whether or not the query succeeds.
        SolatDB solatdb=new SolatDB(c);
        Cursor cursorwaktu = null;

        try{

            SQLiteDatabase db = solatdb.getReadableDatabase();
            // Date and area code are bound as parameters; the area falls back to "sgr03" when none
            // is saved. Only the first returned row is read.
            cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat where tarikh=? and kawasan=?",new String[]{curday, settings.getString("kod_kawasan","sgr03")});

            // With no row, the time views keep the layout's own text and colours.
            if (cursorwaktu.getCount()>0){

                cursorwaktu.moveToFirst();

                // Parsed inside the try, so a ParseException here also lands in the silent catch.
                curdate=cdf.parse(curtime);

                String strimsak=cursorwaktu.getString(0);
                String strsubuh=cursorwaktu.getString(1);
                String strsyuruk=cursorwaktu.getString(2);


                String country = settings.getString("country", "malaysia");
                String strdhuha;

                if (country.equals("brunei")) {
                    // For Brunei the dhuha time comes from the tenth column with dots turned into
                    // colons, so "7.35" becomes "7:35" and parses with HH:mm. Other countries
                    // derive it from subuh and syuruk.
                    strdhuha = cursorwaktu.getString(9).replace(".", ":");
                } else {
                    strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh, strsyuruk);
                }


                String strzohor=cursorwaktu.getString(3);
                String strasar=cursorwaktu.getString(4);
                String strmaghrib=cursorwaktu.getString(5);
                String strisya=cursorwaktu.getString(6);

                //set IMSAK time
                updateViews.setTextViewText(R.id.imsak_title_widget_time, strimsak );

                // Any provider other than JAKIM forces is24jam to true before it reaches
                // Convert24to12. Only zohor, asar, maghrib and isya pass through that conversion;
                // imsak, subuh, syuruk and dhuha are shown as stored.
                boolean is24jam = PrefsMenu.is24jam(settings);
                String key_provider_selected = PrefsProvider.getProviderValue(settings);

                if (!key_provider_selected.equals(c.getResources().getString(R.string.key_JAKIM))) {
                    is24jam = true;
                }

                // Each block lights the next row when now lies in [previous time, this time):
                // equals makes the lower bound inclusive, before keeps the upper exclusive. With
                // imsak 05:40 and subuh 05:50, the subuh row is white from 05:40 to 05:49. At
                // 05:50 it turns black and the syuruk row turns white.
                if (curdate.equals(cdf.parse(strimsak))||(curdate.after(cdf.parse(strimsak)) && curdate.before(cdf.parse(strsubuh)))){
                    updateViews.setTextColor(R.id.subuh_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.subuh_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.subuh_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.subuh_title_widget_time,c.getResources().getColor(R.color.black));
                }
                //set SUBUH time
                updateViews.setTextViewText(R.id.subuh_title_widget_time, strsubuh);

                if (curdate.equals(cdf.parse(strsubuh))||(curdate.after(cdf.parse(strsubuh)) && curdate.before(cdf.parse(strsyuruk)))){
                    updateViews.setTextColor(R.id.syuruk_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.syuruk_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.syuruk_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.syuruk_title_widget_time,c.getResources().getColor(R.color.black));
                }
                //set SYURUK time
                updateViews.setTextViewText(R.id.syuruk_title_widget_time, strsyuruk);

                if (curdate.equals(cdf.parse(strsyuruk))||(curdate.after(cdf.parse(strsyuruk)) && curdate.before(cdf.parse(strdhuha)))){
                    updateViews.setTextColor(R.id.dhuha_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.dhuha_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.dhuha_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.dhuha_title_widget_time,c.getResources().getColor(R.color.black));
                }
                //set DHUHA time
                updateViews.setTextViewText(R.id.dhuha_title_widget_time, strdhuha);

                // If strdhuha does not parse, ParseException skips every remaining block, leaving
                // zohor onward in the layout's defaults.
                if (curdate.equals(cdf.parse(strdhuha))||(curdate.after(cdf.parse(strdhuha)) && curdate.before(cdf.parse(strzohor)))){
                    updateViews.setTextColor(R.id.zohor_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.zohor_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.zohor_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.zohor_title_widget_time,c.getResources().getColor(R.color.black));
                }


                // From zohor onward the text shown is the result of Convert24to12 rather than the
                // raw column.
                updateViews.setTextViewText(R.id.zohor_title_widget_time,CariMasjidConstants.Convert24to12(strzohor, is24jam));

                if (curdate.equals(cdf.parse(strzohor))||(curdate.after(cdf.parse(strzohor)) && curdate.before(cdf.parse(strasar)))){
                    updateViews.setTextColor(R.id.asar_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.asar_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.asar_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.asar_title_widget_time,c.getResources().getColor(R.color.black));
                }


                updateViews.setTextViewText(R.id.asar_title_widget_time,CariMasjidConstants.Convert24to12(strasar, is24jam));

                if (curdate.equals(cdf.parse(strasar))||(curdate.after(cdf.parse(strasar)) && curdate.before(cdf.parse(strmaghrib)))){
                    updateViews.setTextColor(R.id.maghrib_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.maghrib_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.maghrib_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.maghrib_title_widget_time,c.getResources().getColor(R.color.black));
                }


                updateViews.setTextViewText(R.id.maghrib_title_widget_time, CariMasjidConstants.Convert24to12(strmaghrib, is24jam) );

                if (curdate.equals(cdf.parse(strmaghrib))||(curdate.after(cdf.parse(strmaghrib)) && curdate.before(cdf.parse(strisya)))){
                    updateViews.setTextColor(R.id.isya_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.isya_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.isya_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.isya_title_widget_time,c.getResources().getColor(R.color.black));
                }


                updateViews.setTextViewText(R.id.isya_title_widget_time, CariMasjidConstants.Convert24to12(strisya, is24jam) );

                // Imsak is the wrap-around case: it is highlighted from isya, through
                // midnight, until imsak. That is why this test uses OR where the others use AND.
                if (curdate.equals(cdf.parse(strisya))||(curdate.after(cdf.parse(strisya)) || curdate.before(cdf.parse(strimsak)))){
                    updateViews.setTextColor(R.id.imsak_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.imsak_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.imsak_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.imsak_title_widget_time,c.getResources().getColor(R.color.black));
                }

                // The offset is stored as text. A non-numeric value throws NumberFormatException,
                // which the catch swallows, leaving the header and place lines unset.
                int fixed_hijri_value = Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));



                // Weekday name, today's dd-MM-yyyy date and the Hijri date shifted by the offset,
                // all upper-cased into one line.
                updateViews.setTextViewText(R.id.txtHijriWidget, CariMasjidConstants.getDayName().toUpperCase() + " " + curday + " | " + CariMasjidConstants.getCurrentIslamicDateInTitle(c,fixed_hijri_value).toUpperCase());

                String tempat;
                // With auto location on, the detected city name wins and the saved "tempat" serves
                // only as its fallback.
                if (settings.getBoolean("preference_auto_location", false)) {
                    tempat = settings.getString("city_name", settings.getString("tempat",""));
                } else {
                    tempat = settings.getString("tempat","");
                }

                // An empty place falls back to the weekday name, so this line is never left blank
                // once a row was found.
                if (!tempat.isEmpty()) {
                    updateViews.setTextViewText(R.id.txtWeekDayWidget, tempat.toUpperCase());
                } else {
                    updateViews.setTextViewText(R.id.txtWeekDayWidget, CariMasjidConstants.getDayName().toUpperCase());
                }

            }


        }
        catch (Exception ex){
        }

        finally{
            // The cursor stays null when opening the database or running the query threw, hence
            // the check before closing.
            if (cursorwaktu != null)
                cursorwaktu.close();
            solatdb.close();
        }
        // Returned even after a swallowed exception, so callers always get a views object to
        // apply.
        return updateViews;
    }

}
