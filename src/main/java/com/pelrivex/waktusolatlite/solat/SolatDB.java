package com.pelrivex.waktusolatlite.solat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The timetable store: one row per zone (kawasan) and day (tarikh, "dd-MM-yyyy"). Each insert
 * fills its own subset of the columns, so all of them allow null.
 */
public class SolatDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "waktusolat.db";
	private static final int DATABASE_VERSION = 1;

	public SolatDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table waktusolat (_id integer primary key autoincrement, kawasan text, tarikh text,"
				+ " imsak text, subuh text, syuruk text, dhuha text, zohor text, asar text, maghrib text,"
				+ " isya text, direction text)");
		db.execSQL("create index waktusolat_tarikh_kawasan on waktusolat (tarikh, kawasan)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists waktusolat");
		onCreate(db);
	}
}
