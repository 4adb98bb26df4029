package com.pelrivex.waktusolatlite;

/**
 * Shows the doa after solat, from a bundled HTML page.
 */
public class DoaActivity extends TextPageActivity {

	public DoaActivity() {
		super(R.layout.activity_doa, R.layout.header_doa, R.id.headerDoaLayout, R.id.webViewDoa, "Doa Solat", "doasolat.htm");
	}
}
