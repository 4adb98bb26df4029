/*
 * Builds the first widget's view by taking SolatWidget2's filled RemoteViews and hiding the rows
 * the user turned off. onUpdate applies that one view to every widget id in the call and makes a
 * tap on it open SolatMain. Row i's visibility comes from the boolean preference in MyPrefsFile
 * named by KEYS[i], which defaults to true, so a fresh install shows all eight rows.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivex.waktusolatlite.R;

/**
 * The first home-screen widget: today's eight times as SolatWidget2 shows them, less the rows
 * turned off in the Widgets settings (PrefWidgets).
 */
public class SolatWidget extends AppWidgetProvider {

    /**
     * KEYS and ROWS are parallel: index i of each names the same prayer time, from imsak to isyak.
     * Reordering or adding an entry must be done in both arrays, or rows get the wrong setting.
     */
    private static final int[] KEYS = { R.string.display_imsak_widget_key, R.string.display_subuh_widget_key,
            R.string.display_syuruk_widget_key, R.string.display_dhuha_widget_key, R.string.display_zohor_widget_key,
            R.string.display_asar_widget_key, R.string.display_maghrib_widget_key, R.string.display_isyak_widget_key };
    /**
     * Each pair is a row's title view and its time view, and both get the same visibility.
     */
    private static final int[][] ROWS = { { R.id.imsak_title_widget, R.id.imsak_title_widget_time },
            { R.id.subuh_title_widget, R.id.subuh_title_widget_time },
            { R.id.syuruk_title_widget, R.id.syuruk_title_widget_time },
            { R.id.dhuha_title_widget, R.id.dhuha_title_widget_time },
            { R.id.zohor_title_widget, R.id.zohor_title_widget_time },
            { R.id.asar_title_widget, R.id.asar_title_widget_time },
            { R.id.maghrib_title_widget, R.id.maghrib_title_widget_time },
            { R.id.isya_title_widget, R.id.isya_title_widget_time } };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews updateViews = updateview(context);
        // The same PendingIntent, with request code 0, serves every widget id in this batch and
        // targets the main screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SolatMain.class), 0);
        updateViews.setOnClickPendingIntent(R.id.solatwidget2, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static RemoteViews updateview(final Context c) {
        RemoteViews updateViews = SolatWidget2.updateview(c);
        SharedPreferences settings = c.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; i++) {
            // GONE rather than INVISIBLE, so a hidden row takes no space and the rows below it
            // move up; with Dhuha turned off, seven rows show with no gap.
            int visibility = settings.getBoolean(c.getString(KEYS[i]), true) ? View.VISIBLE : View.GONE;
            updateViews.setViewVisibility(ROWS[i][0], visibility);
            updateViews.setViewVisibility(ROWS[i][1], visibility);
        }
        return updateViews;
    }
}
