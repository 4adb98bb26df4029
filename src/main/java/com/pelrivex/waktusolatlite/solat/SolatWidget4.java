/*
 * Renders a home-screen prayer-time widget with a separate top band for the date, Hijri date and
 * place. It reads settings from "MyPrefsFile", looks up today's row for the chosen area in the
 * waktusolat table, writes the eight times and colours the row that comes next in white. onUpdate
 * gets one RemoteViews from the static updateview, makes a tap open SolatMain and pushes those
 * views to every id it receives. When today has no row, the returned views carry only the two
 * background colours.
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

public class SolatWidget4 extends AppWidgetProvider {
    /**
     * Reassigned on every updateview call, so it always holds the preferences handle from the
     * latest Context passed in.
     */
    private static SharedPreferences settings;
    private static boolean use24jam = false;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        RemoteViews updateViews = updateview(context);

        // Create an intent to launch SolatMain
        Intent intent = new Intent(context, SolatMain.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Attach an on-click listener to the widget
        updateViews.setOnClickPendingIntent(R.id.solatwidget4, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);

        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    public static RemoteViews updateview(Context context) {

        settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        use24jam = settings.getBoolean("preference_use_24jam", false);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget4);

        String backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackColor(updateViews, R.id.lytPrayersView, backColor);

        final String curtime = (String) DateFormat.format("kk:mm", new java.util.Date());
        final String curday = (String) DateFormat.format("dd-MM-yyyy", new java.util.Date());
        final SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");
        final SolatDB solatdb = new SolatDB(context);
        Cursor cursorwaktu = null;
        try {
            final SQLiteDatabase db = solatdb.getReadableDatabase();
            cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat where tarikh=? and kawasan=?", new String[]{curday, settings.getString("kod_kawasan", "sgr03")});
            String strimsak, strsubuh, strsyuruk, strdhuha, strzohor, strasar, strmaghrib, strisya;
            if (cursorwaktu.getCount() > 0) {
                cursorwaktu.moveToFirst();
                final Date curdate = cdf.parse(curtime);

                strimsak = cursorwaktu.getString(0);
                strsubuh = cursorwaktu.getString(1);
                strsyuruk = cursorwaktu.getString(2);
                final String country = settings.getString("country", "malaysia");
                if (country.equals("brunei")) {
                    strdhuha = cursorwaktu.getString(9).replace(".", ":");
                } else {
                    strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh, strsyuruk);
                }

                strzohor = cursorwaktu.getString(3);
                strasar = cursorwaktu.getString(4);
                strmaghrib = cursorwaktu.getString(5);
                strisya = cursorwaktu.getString(6);

                updateViews.setTextViewText(R.id.imsak_title_widget_time, strimsak);
                boolean is24jam = PrefsMenu.is24jam(settings);
                String key_provider_selected = PrefsProvider.getProviderValue(settings);
                if (!key_provider_selected.equals(context.getResources().getString(R.string.key_JAKIM))) {
                    is24jam = true;
                }

                if (curdate.equals(cdf.parse(strimsak)) || (curdate.after(cdf.parse(strimsak)) && curdate.before(cdf.parse(strsubuh)))) {
                    updateViews.setTextColor(R.id.subuh_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.subuh_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.subuh_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.subuh_title_widget_time, context.getResources().getColor(R.color.black));
                }
                updateViews.setTextViewText(R.id.subuh_title_widget_time, strsubuh);
                if (curdate.equals(cdf.parse(strsubuh)) || (curdate.after(cdf.parse(strsubuh)) && curdate.before(cdf.parse(strsyuruk)))) {
                    updateViews.setTextColor(R.id.syuruk_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.syuruk_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.syuruk_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.syuruk_title_widget_time, context.getResources().getColor(R.color.black));
                }

                updateViews.setTextViewText(R.id.syuruk_title_widget_time, strsyuruk);
                if (curdate.equals(cdf.parse(strsyuruk)) || (curdate.after(cdf.parse(strsyuruk)) && curdate.before(cdf.parse(strdhuha)))) {
                    updateViews.setTextColor(R.id.dhuha_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.dhuha_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.dhuha_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.dhuha_title_widget_time, context.getResources().getColor(R.color.black));
                }

                updateViews.setTextViewText(R.id.dhuha_title_widget_time, strdhuha);
                if (curdate.equals(cdf.parse(strdhuha)) || (curdate.after(cdf.parse(strdhuha)) && curdate.before(cdf.parse(strzohor)))) {
                    updateViews.setTextColor(R.id.zohor_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.zohor_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.zohor_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.zohor_title_widget_time, context.getResources().getColor(R.color.black));
                }

                updateViews.setTextViewText(R.id.zohor_title_widget_time, CariMasjidConstants.Convert24to12(strzohor, is24jam));
                if (curdate.equals(cdf.parse(strzohor)) || (curdate.after(cdf.parse(strzohor)) && curdate.before(cdf.parse(strasar)))) {
                    updateViews.setTextColor(R.id.asar_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.asar_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.asar_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.asar_title_widget_time, context.getResources().getColor(R.color.black));
                }


                updateViews.setTextViewText(R.id.asar_title_widget_time, CariMasjidConstants.Convert24to12(strasar, is24jam));
                if (curdate.equals(cdf.parse(strasar)) || (curdate.after(cdf.parse(strasar)) && curdate.before(cdf.parse(strmaghrib)))) {
                    updateViews.setTextColor(R.id.maghrib_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.maghrib_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.maghrib_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.maghrib_title_widget_time, context.getResources().getColor(R.color.black));
                }

                updateViews.setTextViewText(R.id.maghrib_title_widget_time, CariMasjidConstants.Convert24to12(strmaghrib, is24jam));
                if (curdate.equals(cdf.parse(strmaghrib)) || (curdate.after(cdf.parse(strmaghrib)) && curdate.before(cdf.parse(strisya)))) {
                    updateViews.setTextColor(R.id.isya_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.isya_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.isya_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.isya_title_widget_time, context.getResources().getColor(R.color.black));
                }

                updateViews.setTextViewText(R.id.isya_title_widget_time, CariMasjidConstants.Convert24to12(strisya, is24jam));
                // This range wraps past midnight. Imsak is the upcoming row from isya until
                // imsak the next morning, for example at 22:00 or 03:00.
                if (curdate.equals(cdf.parse(strisya)) || curdate.after(cdf.parse(strisya)) || curdate.before(cdf.parse(strimsak))) {
                    updateViews.setTextColor(R.id.imsak_title_widget, context.getResources().getColor(R.color.white));
                    updateViews.setTextColor(R.id.imsak_title_widget_time, context.getResources().getColor(R.color.white));
                } else {
                    updateViews.setTextColor(R.id.imsak_title_widget, context.getResources().getColor(R.color.black));
                    updateViews.setTextColor(R.id.imsak_title_widget_time, context.getResources().getColor(R.color.black));
                }

                int hijriOffset = Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));
                String dayName = CariMasjidConstants.getDayName().toUpperCase();
                String hijriDate = CariMasjidConstants.getCurrentIslamicDateInTitle(context, hijriOffset).toUpperCase();
                updateViews.setTextViewText(R.id.txtHijriWidget,
                        dayName
                                + " " + curday
                                + " | " + hijriDate);

                String tempat = "";
                if(settings.getBoolean("preference_auto_location", false)) {
                    tempat = settings.getString("city_name", settings.getString("tempat", ""));
                }else{
                    tempat = settings.getString("tempat", "");
                }

                if (!tempat.isEmpty()) {
                    updateViews.setTextViewText(R.id.txtWeekDayWidget,tempat.toUpperCase());
                } else {
                    updateViews.setTextViewText(R.id.txtWeekDayWidget,
                            CariMasjidConstants.getDayName().toUpperCase());
                }
            }
        } catch (Exception e) {
            // Keep whatever has been filled in so far
        } finally {
            if (cursorwaktu != null)
                cursorwaktu.close();
            solatdb.close();
        }

        return updateViews;

    }
}
