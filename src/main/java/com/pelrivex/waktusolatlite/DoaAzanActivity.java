package com.pelrivex.waktusolatlite;

/**
 * Shows the doa after the azan, from a bundled HTML page.
 */
public class DoaAzanActivity extends TextPageActivity {

	public DoaAzanActivity() {
		super(R.layout.activity_doaazan, R.layout.header_doa, R.id.headerDoaLayout, R.id.webViewDoaAzan, "Doa Selepas Azan", "doaazan.htm");
	}
}
