/*
 * Fills a prayer-time widget for the widget3 layout from one row of the local waktusolat table,
 * picked by today's date and the saved area code. onUpdate has updateview build the views, sets a
 * tap action opening SolatMain, and hands one result to all widget ids. updateview reads
 * preferences into static fields, formats the current time and date, queries the row, and steps
 * through the times in sequence. The row whose preceding interval contains now is coloured white;
 * every other row is black. It also writes a header with weekday, date and Hijri date, and a place
 * line that falls back to the weekday.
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
 * Stateless across instances; each id passed to onUpdate gets the same view tree.
 */
public class SolatWidget3  extends AppWidgetProvider {

    /**
     * Replaced by a fresh "MyPrefsFile" lookup whenever updateview runs; the static reference is
     * shared by every caller.
     */
    private static SharedPreferences settings;
    /**
     * Refreshed from "preference_use_24jam" each time updateview runs.
     */
    private static boolean use24jam=false;
    private static final String TAG = "waktusolat";

    /**
     * All appWidgetIds receive the single view tree built in this call, so multiple placed widgets
     * never differ.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Build the widget views
        RemoteViews updateViews=updateview(context);

        //create intent to open the App
        Intent intent = new Intent(context, SolatMain.class);
        // Every update passes request code 0 and no flags for the same SolatMain intent, so the
        // same PendingIntent is requested each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        //when clicked, open the app
        updateViews.setOnClickPendingIntent(R.id.solatwidget3, pendingIntent);

        // Request update
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Hands back the views as far as they were filled. A missing row or an exception inside the
     * try leaves later views unset, but the background colour is always applied first.
     */
    public static RemoteViews updateview(final Context c) {

        settings = c.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        use24jam = settings.getBoolean("preference_use_24jam", false);

        RemoteViews updateViews;

        updateViews = new RemoteViews(c.getPackageName(), R.layout.widget3);

        // The theme colour falls back to "Green" and is set before querying, so it survives a
        // failed lookup.
        String backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackColor(updateViews, R.id.lytPrayersView, backColor);


        // curday is matched verbatim against tarikh as dd-MM-yyyy text. curtime is reparsed with
        // HH:mm below, so only hour and minute matter.
        String curtime=(String) DateFormat.format("kk:mm", new java.util.Date());
        String curday=(String) DateFormat.format("dd-MM-yyyy", new java.util.Date());


        Date curdate;
        // Parsing with this pattern puts every time on the same epoch day, so the comparisons
        // below test time of day alone. For example "19:20" is after "19:15" and before "20:30".
        SimpleDateFormat cdf= new SimpleDateFormat("HH:mm");


        // Closed in finally on every path, success or failure.
        SolatDB solatdb=new SolatDB(c);
        Cursor cursorwaktu = null;

        try{

            SQLiteDatabase db = solatdb.getReadableDatabase();
            // Date and area are bound as arguments; the area code falls back to "sgr03". Only the
            // first matching row is used.
            cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat where tarikh=? and kawasan=?",new String[]{curday, settings.getString("kod_kawasan","sgr03")});

            // No matching row means every time view keeps the layout defaults.
            if (cursorwaktu.getCount()>0){

                cursorwaktu.moveToFirst();

                // A parse failure here is caught by the silent catch below, like the later parses.
                curdate=cdf.parse(curtime);

                String strimsak=cursorwaktu.getString(0);
                String strsubuh=cursorwaktu.getString(1);
                String strsyuruk=cursorwaktu.getString(2);

                String country = settings.getString("country", "malaysia");
                String strdhuha;

                if (country.equals("brunei")) {
                    // Brunei rows carry their own dhuha time in the tenth column, with dots turned
                    // into colons so "7.35" reads as "7:35" for HH:mm parsing. Elsewhere dhuha is
                    // computed from subuh and syuruk.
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

                // When the chosen provider is not JAKIM, is24jam is forced to true before
                // Convert24to12 sees it. That conversion is applied only to zohor, asar, maghrib
                // and isya; the earlier four times are displayed unchanged.
                boolean is24jam = PrefsMenu.is24jam(settings);
                String key_provider_selected = PrefsProvider.getProviderValue(settings);

                if (!key_provider_selected.equals(c.getResources().getString(R.string.key_JAKIM))) {
                    is24jam = true;
                }

                // Each block colours the upcoming row white while now is in [previous time, this
                // time), with equals making the start inclusive. With maghrib 19:15 and isya
                // 20:30, the isya row is white from 19:15 through 20:29. At 20:30 the imsak test
                // takes over.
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

                // A dhuha string that fails to parse raises ParseException and abandons the
                // remaining blocks, so zohor onward keep layout defaults.
                if (curdate.equals(cdf.parse(strdhuha))||(curdate.after(cdf.parse(strdhuha)) && curdate.before(cdf.parse(strzohor)))){
                    updateViews.setTextColor(R.id.zohor_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.zohor_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.zohor_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.zohor_title_widget_time,c.getResources().getColor(R.color.black));
                }


                // Zohor and the later rows display Convert24to12's output instead of the stored
                // text.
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

                // Imsak's window wraps past midnight, from isya until imsak, so this test
                // joins its bounds with OR.
                if (curdate.equals(cdf.parse(strisya))||(curdate.after(cdf.parse(strisya)) || curdate.before(cdf.parse(strimsak)))){
                    updateViews.setTextColor(R.id.imsak_title_widget,c.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.imsak_title_widget_time,c.getResources().getColor(R.color.white));
                }
                else{
                    updateViews.setTextColor(R.id.imsak_title_widget,c.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.imsak_title_widget_time,c.getResources().getColor(R.color.black));
                }


                // Kept as text; a non-numeric entry throws NumberFormatException into the catch,
                // and neither the header nor the place line gets set.
                int fixed_hijri_value = Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));



                // One upper-cased line of weekday name, today's dd-MM-yyyy date and the Hijri date
                // moved by the offset.
                updateViews.setTextViewText(R.id.txtHijriWidget, CariMasjidConstants.getDayName().toUpperCase() + " " + curday + " | " + CariMasjidConstants.getCurrentIslamicDateInTitle(c,fixed_hijri_value).toUpperCase());

                String tempat;
                // Auto location prefers the detected city name and uses the saved "tempat" only
                // when it is missing.
                if (settings.getBoolean("preference_auto_location", false)) {
                    tempat = settings.getString("city_name", settings.getString("tempat",""));
                } else {
                    tempat = settings.getString("tempat","");
                }

                // An empty place shows the weekday name instead, so the line is filled whenever a
                // row was found.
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
            // The cursor remains null if opening the database or the query threw, so closing is
            // guarded.
            if (cursorwaktu != null)
                cursorwaktu.close();
            solatdb.close();
        }
        // Reached after a swallowed exception too, so the caller always has views to apply.
        return updateViews;
    }

}
