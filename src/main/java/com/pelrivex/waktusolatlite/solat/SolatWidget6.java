/*
 * Builds a home-screen widget that lists today's prayer times from the local SolatDB table and
 * marks the next prayer in white. onUpdate calls updateview to get a fresh RemoteViews, attaches a
 * tap action that opens SolatMain, and pushes the same views to every widget id it was given.
 * updateview loads preferences into the static settings field and queries one row by today's date
 * and area code. It then fills in the times, the day and Hijri date line, and the place name.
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
 * The only state is the two static fields, and updateview overwrites both on every call, so
 * nothing carries over between updates.
 */
public class SolatWidget6  extends AppWidgetProvider {

    private static SharedPreferences settings;
    private static boolean use24jam=false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A single RemoteViews is built once and shared by all instances of this widget, so every
        // instance shows the same content.
        RemoteViews views = updateview(context);

        Intent intent = new Intent(context, SolatMain.class);
        // Request code 0 and a plain Intent to SolatMain: tapping any instance opens the main
        // screen.
        PendingIntent pendintIntent = PendingIntent.getActivity(context, 0, intent,0);
        views.setOnClickPendingIntent(R.id.solatwidget6, pendintIntent);

        // Tell the widget manager
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static RemoteViews updateview(Context context)
    {
        // This is reloaded on each call so that theme, area and format changes take effect on the
        // next update.
        settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        use24jam=settings.getBoolean("preference_use_24jam", false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget6);

        String backColor;
        backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackColor(views,R.id.lytPrayersView,backColor);

        // Today's date and the current time are formatted as strings, because the database stores
        // both the tarikh key and the prayer times as text.
        String curtime=(String) DateFormat.format("kk:mm", new java.util.Date());
        String curday=(String) DateFormat.format("dd-MM-yyyy", new java.util.Date());

        // Both the current time and each prayer time are parsed with this HH:mm pattern, so they
        // all fall on the same default day and can be compared directly with equals, after and
        // before.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SolatDB solatdb=new SolatDB(context);
        Cursor cursorwaktu = null;

        try {
            SQLiteDatabase db = solatdb.getReadableDatabase();
            // The area code defaults to "sgr03" when none is stored. If no row matches today's
            // date, nothing below is filled and the layout keeps its default text.
            cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat where tarikh=? and kawasan=?", new String[]{curday, settings.getString("kod_kawasan","sgr03")});

            if (cursorwaktu.getCount() > 0) {
                cursorwaktu.moveToFirst();

                // A ParseException here or in any later parse ends the try block early. The catch
                // then returns the views with only the fields set so far.
                Date curdate = sdf.parse(curtime);

                String strsubuh=cursorwaktu.getString(1);

                String strzohor=cursorwaktu.getString(3);

                String strasar=cursorwaktu.getString(4);

                String strmaghrib=cursorwaktu.getString(5);

                String strisya=cursorwaktu.getString(6);

                // A provider other than JAKIM forces the 24-hour flag on, whatever the user chose.
                boolean is24jam=PrefsMenu.is24jam(settings);
                String key_provider_selected = PrefsProvider.getProviderValue(settings);
                if (!key_provider_selected.equals(context.getResources().getString(R.string.key_JAKIM))) {
                    is24jam=true;
                }

                // Subuh is shown as stored, while zohor, asar, maghrib and isya go through
                // Convert24to12.
                views.setTextViewText(R.id.subuh_title_widget_time, strsubuh);
                // Each window runs from one prayer (inclusive) up to the next (exclusive) and
                // lights up the following prayer. For example, with subuh 05:50 and zohor 13:15, a
                // time of 09:00 or exactly 05:50 turns the zohor row white.
                if ((curdate.equals(sdf.parse(strsubuh))) || (curdate.after(sdf.parse(strsubuh)) && curdate.before(sdf.parse(strzohor)))) {
                    views.setTextColor(R.id.zohor_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.zohor_title_widget_time, context.getResources().getColor(R.color.white));

                } else {
                    views.setTextColor(R.id.zohor_title_widget, context.getResources().getColor(R.color.black));
                    views.setTextColor(R.id.zohor_title_widget_time, context.getResources().getColor(R.color.black));

                }
                views.setTextViewText(R.id.zohor_title_widget_time,CariMasjidConstants.Convert24to12(strzohor,is24jam));

                if ((curdate.equals(sdf.parse(strzohor))) || (curdate.after(sdf.parse(strzohor)) && curdate.before(sdf.parse(strasar)))) {
                    views.setTextColor(R.id.asar_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.asar_title_widget_time, context.getResources().getColor(R.color.white));

                } else {
                    views.setTextColor(R.id.asar_title_widget, context.getResources().getColor(R.color.black));
                    views.setTextColor(R.id.asar_title_widget_time, context.getResources().getColor(R.color.black));

                }
                views.setTextViewText(R.id.asar_title_widget_time,CariMasjidConstants.Convert24to12(strasar,is24jam));

                if ((curdate.equals(sdf.parse(strasar))) || (curdate.after(sdf.parse(strasar)) && curdate.before(sdf.parse(strmaghrib)))) {
                    views.setTextColor(R.id.maghrib_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.maghrib_title_widget_time, context.getResources().getColor(R.color.white));

                } else {
                    views.setTextColor(R.id.maghrib_title_widget, context.getResources().getColor(R.color.black));
                    views.setTextColor(R.id.maghrib_title_widget_time, context.getResources().getColor(R.color.black));

                }
                views.setTextViewText(R.id.maghrib_title_widget_time,CariMasjidConstants.Convert24to12(strmaghrib,is24jam));

                if ((curdate.equals(sdf.parse(strmaghrib))) || (curdate.after(sdf.parse(strmaghrib)) && curdate.before(sdf.parse(strisya)))) {
                    views.setTextColor(R.id.isya_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.isya_title_widget_time, context.getResources().getColor(R.color.white));

                } else {
                    views.setTextColor(R.id.isya_title_widget, context.getResources().getColor(R.color.black));
                    views.setTextColor(R.id.isya_title_widget_time, context.getResources().getColor(R.color.black));

                }
                views.setTextViewText(R.id.isya_title_widget_time,CariMasjidConstants.Convert24to12(strisya,is24jam));

                // This window uses OR because it wraps past midnight. Any time at or after isya,
                // or before subuh, highlights subuh. With isya 20:30, both 22:00 and 03:00
                // qualify.
                if ((curdate.equals(sdf.parse(strisya))) || (curdate.after(sdf.parse(strisya)) || curdate.before(sdf.parse(strsubuh)))) {
                    views.setTextColor(R.id.subuh_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.subuh_title_widget_time, context.getResources().getColor(R.color.white));

                } else {
                    views.setTextColor(R.id.subuh_title_widget, context.getResources().getColor(R.color.black));
                    views.setTextColor(R.id.subuh_title_widget_time, context.getResources().getColor(R.color.black));

                }
                // The offset is stored as a string and parsed here. A non-numeric value throws,
                // which skips the date and place lines.
                int hijri_offset=Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));

                // The resulting line reads "DAY dd-MM-yyyy | HIJRI DATE", all in upper case.
                views.setTextViewText(R.id.txtHijriWidget, CariMasjidConstants.getDayName().toUpperCase() + " " + curday+" | "+CariMasjidConstants.getCurrentIslamicDateInTitle(context,hijri_offset).toUpperCase());

                String tempat;

                // With auto location on, the detected city_name is preferred, and the manually
                // chosen tempat is used as its fallback.
                if (settings.getBoolean("preference_auto_location", false)) {
                    tempat = settings.getString("city_name", settings.getString("tempat", ""));
                }else{
                    tempat=settings.getString("tempat","");
                }

                // If no place is stored at all, this field shows the day name instead.
                if (!tempat.isEmpty()) {
                    views.setTextViewText(R.id.txtWeekDayWidget, tempat.toUpperCase());
                } else {
                    views.setTextViewText(R.id.txtWeekDayWidget, CariMasjidConstants.getDayName().toUpperCase());
                }

            }
        } catch(Exception e) {
            // show whatever was filled in before the failure
        } finally {
            // The cursor is null when getReadableDatabase or the query throws. The helper is
            // closed on every path, including failures.
            if (cursorwaktu != null)
                cursorwaktu.close();
            solatdb.close();
        }
        // The caller always receives views, even if they are only partly filled after a failure.
        return views;
    }

}
