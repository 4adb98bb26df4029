/*
 * Shows one month as a grid of day cells. moveMonth rebuilds the shared cells list from the month
 * field, and the adapter turns each cell into its Gregorian day and its offset Hijri day.
 * moveMonth also writes both calendars' month names into the title views. onCreate and both arrows
 * change the month only through moveMonth.
 */
package com.pelrivex.waktusolatlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Kalendar: a month view whose cells show the Gregorian day and the Hijri day (with the stored
 * Hijri offset), the month in both calendars in the title, and arrows to the months either side.
 */
public class CalendarActivity extends Activity {

	private static final String[] WEEKDAYS = { "Ahd", "Isn", "Sel", "Rab", "Kha", "Jum", "Sab" };

	/**
	 * Always held on day 1 of the shown month, so adding whole months keeps it on day 1 and its
	 * weekday gives the number of blank cells.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Null entries are the blank cells before the month's first weekday.
	 */
	private final ArrayList<Calendar> cells = new ArrayList<Calendar>();
	private int hijriOffset;
	private BaseAdapter cellAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		setTitle("Kalendar");

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// The offset is stored as text; a value that is not a number throws NumberFormatException
		// here.
		hijriOffset = Integer.parseInt(settings.getString("preference_hijri_offset_value", "0"));
		month.set(Calendar.DAY_OF_MONTH, 1);

		((GridView) findViewById(R.id.weekday_gridview)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, WEEKDAYS));
		cellAdapter = new BaseAdapter() {
			public int getCount() {
				return cells.size();
			}

			public Object getItem(int position) {
				return cells.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView != null ? convertView
						: LayoutInflater.from(CalendarActivity.this).inflate(R.layout.date_cell, parent, false);
				Calendar day = cells.get(position);
				TextView greg = (TextView) cell.findViewById(R.id.calendar_tv);
				TextView hijri = (TextView) cell.findViewById(R.id.tv1);
				// A recycled cell may still hold the numbers of an earlier day, so blank cells
				// must clear both texts.
				if (day == null) {
					greg.setText("");
					hijri.setText("");
				} else {
					greg.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
					hijri.setText(String.valueOf(hijriOf(day)[0]));
				}
				return cell;
			}
		};
		((GridView) findViewById(R.id.calendar_gridview)).setAdapter(cellAdapter);

		findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		// Must run after cellAdapter is assigned, because moveMonth calls notifyDataSetChanged on
		// it; with 0 it builds the current month.
		moveMonth(0);
	}

	private int[] hijriOf(Calendar day) {
		// A clone, so adding the offset never moves the cell's or the month's own Calendar.
		Calendar moved = (Calendar) day.clone();
		moved.add(Calendar.DAY_OF_MONTH, hijriOffset);
		return CariMasjidConstants.getIslamicDate(moved);
	}

	private void moveMonth(int by) {
		month.add(Calendar.MONTH, by);
		cells.clear();
		// Calendar.SUNDAY is 1, matching WEEKDAYS, which starts on Ahad. A month that starts on a
		// Wednesday (4) gets 3 nulls.
		for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++)
			cells.add(null);
		Calendar day = (Calendar) month.clone();
		// The loop ends with day on the first of the next month, so stepping back one day below
		// gives the month's last day.
		while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			cells.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		cellAdapter.notifyDataSetChanged();

		((TextView) findViewById(R.id.calendar_month_year_textview)).setText(DateFormat.format("MMMM yyyy", month));
		Calendar last = (Calendar) day.clone();
		last.add(Calendar.DAY_OF_MONTH, -1);
		int[] first = hijriOf(month), end = hijriOf(last);
		// When the first and last days fall in different Hijri months, both names show before one
		// year. If the year also changes, as from Zulhijjah into Muharram, the line below gives
		// each name its own year.
		String hijri = CariMasjidConstants.getIslamicMonthName(first[1]) + (first[1] != end[1]
				? " - " + CariMasjidConstants.getIslamicMonthName(end[1]) : "") + " " + end[2];
		if (first[2] != end[2])
			hijri = CariMasjidConstants.getIslamicMonthName(first[1]) + " " + first[2] + " - "
					+ CariMasjidConstants.getIslamicMonthName(end[1]) + " " + end[2];
		((TextView) findViewById(R.id.hijri_month_year_textview)).setText(hijri);
	}
}
