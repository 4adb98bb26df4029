package com.pelrivex.waktusolatlite;

/**
 * Shows Ayat Seribu Dinar, from a bundled HTML page.
 */
public class DinarActivity extends TextPageActivity {

	public DinarActivity() {
		super(R.layout.activity_dinar, R.layout.header_dhuha, R.id.headerDhuhaLayout, R.id.webViewDinar, "Ayat Seribu Dinar", "seribudinar.htm");
	}
}
