/*
 * Builds a larger prayer-time widget that also shows imsak and syuruk, using the same SolatDB
 * lookup of today's row for the stored area. onUpdate gets the views from updateview, sets a tap
 * action that opens SolatMain, and sends them to all given widget ids. updateview reads
 * preferences into the static settings field and colours the header from the chosen theme. It then
 * writes seven times, drawing the upcoming one in the theme's text colour and the others in white,
 * and adds the Hijri date and place name.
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
 * The static fields are shared with any other caller of updateview, and each call resets them.
 */
public class SolatWidget7  extends AppWidgetProvider {

    private static SharedPreferences settings;
    private static boolean use24jam=false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All instances of this widget receive one shared RemoteViews.
        RemoteViews views = updateview(context);

        Intent intent = new Intent(context, SolatMain.class);
        // A request code of 0 with no extras means every instance opens SolatMain the same way.
        PendingIntent pendintIntent = PendingIntent.getActivity(context, 0, intent,0);
        views.setOnClickPendingIntent(R.id.solatwidget7, pendintIntent);

        // Tell the widget manager
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static RemoteViews updateview(Context context)
    {
        // Preferences are read fresh on every update, so changes to theme, area and time format
        // show up on the next refresh.
        settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        use24jam=settings.getBoolean("preference_use_24jam", false);
        // Only the header layout is recoloured here. The theme name is reused below to pick the
        // highlight text colour.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget7);

        String backColor;
        backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackgroundColor(views,R.id.linearLayoutHeader3,backColor);

        // The date string must match the tarikh column format exactly, or the query returns no
        // row.
        String curtime=(String) DateFormat.format("kk:mm", new java.util.Date());
        String curday=(String) DateFormat.format("dd-MM-yyyy", new java.util.Date());

        // The current time and all prayer times are parsed with this pattern onto the same default
        // day, so plain Date comparisons order them by time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SolatDB solatdb=new SolatDB(context);
        Cursor cursorwaktu = null;

        try {
            SQLiteDatabase db = solatdb.getReadableDatabase();
            // The area code falls back to "sgr03". If there is no row for today, only the header
            // colour has been applied.
            cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat where tarikh=? and kawasan=?", new String[]{curday, settings.getString("kod_kawasan","sgr03")});

            if (cursorwaktu.getCount() > 0) {
                cursorwaktu.moveToFirst();

                // A time string that fails to parse, here or in a later condition, jumps to the
                // catch and leaves the remaining rows unset.
                Date curdate = sdf.parse(curtime);
                // The column indexes follow the SELECT list order: 0 imsak, 1 subuh, 2 syuruk, 3
                // zohor, 4 asar, 5 maghrib, 6 isya.
                String strimsak=cursorwaktu.getString(0);

                String strsubuh=cursorwaktu.getString(1);

                String strsyuruk=cursorwaktu.getString(2);

                String strzohor=cursorwaktu.getString(3);

                String strasar=cursorwaktu.getString(4);

                String strmaghrib=cursorwaktu.getString(5);

                String strisya=cursorwaktu.getString(6);

                // Imsak, subuh and syuruk are written as stored, while the later four go through
                // Convert24to12 with is24jam.
                views.setTextViewText(R.id.imsak_title_widget_time, strimsak);
                boolean is24jam=PrefsMenu.is24jam(settings);
                String key_provider_selected = PrefsProvider.getProviderValue(settings);
                // For any provider other than JAKIM, the 24-hour flag is forced on.
                if (!key_provider_selected.equals(context.getResources().getString(R.string.key_JAKIM))) {
                    is24jam=true;
                }

                // From imsak (inclusive) until subuh, the subuh row takes the theme colour, and
                // otherwise it is white. For example, with imsak 05:40 and subuh 05:50, a time of
                // 05:45 highlights subuh.
                if ((curdate.equals(sdf.parse(strimsak))) || (curdate.after(sdf.parse(strimsak) ) && curdate.before(sdf.parse(strsubuh)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.subuh_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.subuh_title_widget_time, backColor,context);
                }else{
                    views.setTextColor(R.id.subuh_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.subuh_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.subuh_title_widget_time,strsubuh);


                // Each following block applies the same half-open window: from the previous time
                // up to the next one, the later row is highlighted.
                if ((curdate.equals(sdf.parse(strsubuh))) || (curdate.after(sdf.parse(strsubuh)) && curdate.before(sdf.parse(strsyuruk)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.syuruk_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.syuruk_title_widget_time, backColor,context);
                }else{
                    views.setTextColor(R.id.syuruk_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.syuruk_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.syuruk_title_widget_time,strsyuruk);

                if ((curdate.equals(sdf.parse(strsyuruk))) || (curdate.after(sdf.parse(strsyuruk)) && curdate.before(sdf.parse(strzohor)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.zohor_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.zohor_title_widget_time, backColor,context);
                } else {
                    views.setTextColor(R.id.zohor_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.zohor_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.zohor_title_widget_time,CariMasjidConstants.Convert24to12(strzohor,is24jam));


                if ((curdate.equals(sdf.parse(strzohor))) || (curdate.after(sdf.parse(strzohor)) && curdate.before(sdf.parse(strasar)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.asar_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.asar_title_widget_time, backColor,context);
                } else{
                    views.setTextColor(R.id.asar_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.asar_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.asar_title_widget_time,CariMasjidConstants.Convert24to12(strasar,is24jam));

                if ((curdate.equals(sdf.parse(strasar))) || (curdate.after(sdf.parse(strasar)) && curdate.before(sdf.parse(strmaghrib)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.maghrib_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.maghrib_title_widget_time, backColor,context);
                }else{
                    views.setTextColor(R.id.maghrib_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.maghrib_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.maghrib_title_widget_time,CariMasjidConstants.Convert24to12(strmaghrib,is24jam));

                if ((curdate.equals(sdf.parse(strmaghrib))) || (curdate.after(sdf.parse(strmaghrib)) && curdate.before(sdf.parse(strisya)))) {
                    // This layout names the isya views "isyak", so the ids differ from the
                    // variable name.
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.isyak_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.isyak_title_widget_time, backColor,context);
                } else{
                    views.setTextColor(R.id.isyak_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.isyak_title_widget_time, context.getResources().getColor(R.color.white));
                }
                views.setTextViewText(R.id.isyak_title_widget_time,CariMasjidConstants.Convert24to12(strisya,is24jam));

                // This window wraps past midnight because it uses OR. Times at or after isya, or
                // before imsak, highlight imsak. With isya 20:30 and imsak 05:40, both 23:00 and
                // 04:00 match.
                if ((curdate.equals(sdf.parse(strisya))) || (curdate.after(sdf.parse(strisya)) || curdate.before(sdf.parse(strimsak)))) {
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.imsak_title_widget,backColor,context);
                    CariMasjidConstants.changeWidgetTextColor(views,R.id.imsak_title_widget_time, backColor,context);
                } else{
                    views.setTextColor(R.id.imsak_title_widget, context.getResources().getColor(R.color.white));
                    views.setTextColor(R.id.imsak_title_widget_time, context.getResources().getColor(R.color.white));
                }

                // A stored offset that is not a number throws, which skips the Hijri and place
                // lines.
                int hijri_offset=Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));

                // Unlike the smaller widget, this line shows only the upper-cased Hijri date, with
                // no day name or Gregorian date.
                views.setTextViewText(R.id.txtHijriWidget, CariMasjidConstants.getCurrentIslamicDateInTitle(context,hijri_offset).toUpperCase());

                String tempat;

                // When auto location is on, the detected city name is used, with the manual tempat
                // as its fallback.
                if (settings.getBoolean("preference_auto_location", false)) {
                    tempat = settings.getString("city_name", settings.getString("tempat", ""));
                }else{
                    tempat=settings.getString("tempat","");
                }

                // An empty place name falls back to showing the day name.
                if (!tempat.isEmpty()) {
                    views.setTextViewText(R.id.txtWeekDayWidget, tempat.toUpperCase());
                } else {
                    views.setTextViewText(R.id.txtWeekDayWidget, CariMasjidConstants.getDayName().toUpperCase());
                }

            }
        } catch(Exception e) {
            // show whatever was filled in before the failure
        } finally {
            // The cursor stays null if opening the database or running the query fails. Closing
            // the helper runs on every path.
            if (cursorwaktu != null)
                cursorwaktu.close();
            solatdb.close();
        }
        // Views are returned even after a swallowed exception, with whatever fields were set
        // before it.
        return views;
    }

}
