/*
 * Fills the prayer-time home-screen widget. onUpdate builds the views through updateview and
 * attaches a tap that opens SolatMain. updateview reads the saved settings and loads today's row
 * for the chosen area from the waktusolat table. It then shows the next prayer time, the Hijri
 * date, and either the place name or the weekday. The static settings field is reloaded on every
 * call, so updateview also works when called on its own, outside onUpdate.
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
import android.widget.RemoteViews;

import com.pelrivex.waktusolatlite.CariMasjidConstants;
import com.pelrivex.waktusolatlite.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SolatWidget8 extends AppWidgetProvider {

	private static SharedPreferences settings;
	private static boolean use24jam = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// One RemoteViews is built and pushed to every widget id, so all instances show the same
		// content.
		RemoteViews remoteViews = updateview(context);
		Intent intent = new Intent(context, SolatMain.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.solatwidget8, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public static RemoteViews updateview(Context context)
	{
		settings = context.getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		use24jam = settings.getBoolean("preference_use_24jam", false);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget8);

        //Change widget background color
        String backColor = settings.getString("preference_theme_desc", "Green");
        CariMasjidConstants.changeWidgetBackgroundColor(remoteViews,R.id.linearLayoutHeader3,backColor);


		// The current time is formatted and then parsed back with the same "HH:mm" pattern as the
		// stored times. Every Date compared below therefore falls on the same day, and only the
		// time of day counts.
		String strcurtime = (String) android.text.format.DateFormat.format("kk:mm", new Date());
		// This string must match the tarikh column exactly for the row to be found; the area falls
		// back to "sgr03" when none is saved.
		String strcurday = (String) android.text.format.DateFormat.format("dd-MM-yyyy", new Date());
		SimpleDateFormat cdf = new SimpleDateFormat("HH:mm");
		SolatDB solatdb = new SolatDB(context);
		Cursor cursorwaktu = null;
		try {
			SQLiteDatabase db = solatdb.getReadableDatabase();
			cursorwaktu = db.rawQuery("select imsak,subuh,syuruk,zohor,asar,maghrib,isya,tarikh,kawasan,dhuha from waktusolat"
                    +" where tarikh=? and kawasan=?",
                    new String[] { strcurday, settings.getString("kod_kawasan", "sgr03") });

			// With no row for today, the views keep only the header colour set above.
			if (cursorwaktu.getCount() > 0) {
				cursorwaktu.moveToFirst();

				Date curdate = cdf.parse(strcurtime);

				String strimsak = cursorwaktu.getString(0);
				String strsubuh = cursorwaktu.getString(1);
				String strsyuruk = cursorwaktu.getString(2);
				String strdhuha;

				String country = settings.getString("country","malaysia");
				if (country.equals("brunei")){
					// Brunei rows store Dhuha with a dot separator; swapping it for a colon lets
					// cdf parse it in the comparisons below.
					strdhuha = cursorwaktu.getString(9).replace(".", ":");
				}else {
					strdhuha = CariMasjidConstants.getDhuhaTime(strsubuh, strsyuruk);
				}

				String strzohor = cursorwaktu.getString(3);
				String strasar = cursorwaktu.getString(4);
				String strmaghrib = cursorwaktu.getString(5);
				String strisya = cursorwaktu.getString(6);

				boolean is24jam = PrefsMenu.is24jam(settings);
				String key_provider_selected = PrefsProvider
						.getProviderValue(settings);
				// Any provider other than the JAKIM key forces 24-hour display of the converted
				// times.
				if (!key_provider_selected.equals(context.getResources()
						.getString(R.string.key_JAKIM))) {
					is24jam = true;
				}

				// Show the next prayer time after the current one
				if ((curdate.equals(cdf.parse(strimsak)))
						|| ((curdate.after(cdf.parse(strimsak)) && curdate
								.before(cdf.parse(strsubuh))))) {
					// The blocks run in order and each match overwrites the text, so the last
					// window holding the current time wins. A window runs from one time,
					// inclusive, to the next, exclusive. With Zohor at 13:15 and Asar at 16:30, at
					// 13:30 only the Zohor-to-Asar block matches and shows "Asar" with its
					// converted time.
					remoteViews.setTextViewText(R.id.title_widget_time,
							"Subuh " + strsubuh);
				}

				if ((curdate.equals(cdf.parse(strsubuh)))
						|| ((curdate.after(cdf.parse(strsubuh)) && curdate
								.before(cdf.parse(strsyuruk))))) {
					remoteViews.setTextViewText(R.id.title_widget_time,
							"Syuruk " + strsyuruk);
				}

				if ((curdate.equals(cdf.parse(strsyuruk)))
						|| ((curdate.after(cdf.parse(strsyuruk)) && curdate
								.before(cdf.parse(strdhuha))))) {
					remoteViews.setTextViewText(R.id.title_widget_time,
							"Dhuha " + strdhuha);
				}

				if ((curdate.equals(cdf.parse(strdhuha)))
						|| ((curdate.after(cdf.parse(strdhuha)) && curdate
								.before(cdf.parse(strzohor))))) {
					remoteViews.setTextViewText(R.id.title_widget_time, "Zohor "
							+ CariMasjidConstants.Convert24to12(strzohor, is24jam));
				}

				if ((curdate.equals(cdf.parse(strzohor)))
						|| ((curdate.after(cdf.parse(strzohor)) && curdate
								.before(cdf.parse(strasar))))) {
					remoteViews.setTextViewText(R.id.title_widget_time, "Asar "
							+ CariMasjidConstants.Convert24to12(strasar, is24jam));
				}

				if ((curdate.equals(cdf.parse(strasar)))
						|| ((curdate.after(cdf.parse(strasar)) && curdate
								.before(cdf.parse(strmaghrib))))) {
					remoteViews.setTextViewText(R.id.title_widget_time,
							"Maghrib "
									+ CariMasjidConstants.Convert24to12(strmaghrib, is24jam));
				}

				if ((curdate.equals(cdf.parse(strmaghrib)))
						|| ((curdate.after(cdf.parse(strmaghrib)) && curdate
								.before(cdf.parse(strisya))))) {
					remoteViews.setTextViewText(R.id.title_widget_time, "Isyak "
							+ CariMasjidConstants.Convert24to12(strisya, is24jam));
				}

				// This catches the wrap past midnight: from isyak, or before imsak, the next time
				// shown is imsak.
				if ((curdate.equals(cdf.parse(strisya)))
						|| ((curdate.after(cdf.parse(strisya))) || (curdate
								.before(cdf.parse(strimsak))))) {
					remoteViews.setTextViewText(R.id.title_widget_time, "Imsak "
							+ CariMasjidConstants.Convert24to12(strimsak, is24jam));
				}

				// A non-numeric offset throws here, and the catch below then leaves the Hijri date
				// and location text unset.
				int hijri_offset = Integer.parseInt(settings.getString(
						"preference_hijri_offset_value", "0"));
				remoteViews.setTextViewText(
						R.id.txtHijriWidget,
						CariMasjidConstants.getCurrentIslamicDateInTitle(context,
								hijri_offset).toUpperCase());

				String strlocation;
				boolean auto_location = settings.getBoolean(
						"preference_auto_location", false);
				// With auto location on, the detected city name is preferred and the manual
				// "tempat" value is its fallback.
				if (auto_location) {
					strlocation = settings.getString("city_name",
							settings.getString("tempat", ""));
				} else {
					strlocation = settings.getString("tempat", "");
				}

				// An empty place name shows the weekday instead.
				if (!strlocation.isEmpty()) {
					remoteViews.setTextViewText(R.id.txtWeekDayWidget,
							strlocation.toUpperCase());
				} else {
					remoteViews.setTextViewText(R.id.txtWeekDayWidget,
							CariMasjidConstants.getDayName().toUpperCase());

				}
			}
		} catch (Exception ex) {
			// Leave the widget with whatever was filled in so far
		}finally{
			// cursorwaktu stays null if opening the database or the query throws, hence the check;
			// the helper is closed in every case.
			if (cursorwaktu != null)
				cursorwaktu.close();
			solatdb.close();
		}
		return remoteViews;
	}
}
