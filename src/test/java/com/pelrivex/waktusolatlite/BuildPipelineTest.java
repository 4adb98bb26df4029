/*
 * Checks that resources reach the tests the way the build packages them. A string and the main
 * layout resolve from the app's context, and two resource ids that the code names directly keep
 * their values, one of them equal to the hijri calendar library's own R id.
 */
package com.pelrivex.waktusolatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HttpsTestRunner.class)
public class BuildPipelineTest {

	@Test
	public void resourcesComeFromTheApkThroughTheManifest() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("key_JAKIM", context.getString(R.string.key_JAKIM));
		View main = LayoutInflater.from(context).inflate(R.layout.solat_main, null);
		assertNotNull(main.findViewById(R.id.subuh_time));
		// numbers the code names directly stay true
		assertEquals(2131099649, R.raw.azan_full);
		assertEquals(com.drasania.hijrical.R.layout.calendar_view, R.layout.calendar_view);
	}
}
