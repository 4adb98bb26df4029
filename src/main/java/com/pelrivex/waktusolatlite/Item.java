package com.pelrivex.waktusolatlite;

import android.graphics.Bitmap;

/**
 * One cell of the sliding menu's grid: its icon and title.
 */
public class Item {

	private final Bitmap image;
	private final String title;

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
