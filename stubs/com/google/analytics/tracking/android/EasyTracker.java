// Stand-in for Google Analytics' EasyTracker (not served by any registry here): an analytics
// service is not rebuilt, so this tracker only records which activities are being tracked.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class EasyTracker {

	private static EasyTracker instance;
	private final Set<String> started = new HashSet<String>();

	/**
	 * The context is ignored here, whereas the library's EasyTracker reads its settings through
	 * it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		started.add(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		started.remove(activity.getClass().getName());
	}
}
