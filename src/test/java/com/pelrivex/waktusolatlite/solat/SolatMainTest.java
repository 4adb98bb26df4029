package com.pelrivex.waktusolatlite.solat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SolatMainTest {

	@Test
	public void storedZoneWithoutTodayFetchesTheMonthAndShowsIt() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = app.getSharedPreferences("MyPrefsFile", 0);
		settings.edit().putString("country", "malaysia").putString("kod_kawasan", "sgr03")
				.putString("negeri", "Selangor, KL dan Putrajaya").putString("kawasan", "Kuala Lumpur, Putrajaya")
				.putString("tempat", "Kuala Lumpur").commit();
		ActivityController<SolatMain> controller = Robolectric.buildActivity(SolatMain.class).setup();
		SolatMain main = controller.get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("subuh=" + ((TextView) main.findViewById(R.id.subuh_time)).getText());
		System.out.println("city=" + ((TextView) main.findViewById(R.id.txtCityName)).getText());
	}
}
