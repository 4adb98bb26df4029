/*
 * Turns each Item of the list into a grid cell of the given layout, showing its title and image. A
 * recycled view from the grid is reused when one is passed, and a new cell is inflated only
 * otherwise.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fills the sliding menu's grid: each cell of layoutId shows an Item's icon and title.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {

	private final int layoutId;

	public CustomGridViewAdapter(Context context, int layoutId, ArrayList<Item> data) {
		super(context, layoutId, data);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		Item item = getItem(position);
		((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
		((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.getImage());
		return row;
	}
}
