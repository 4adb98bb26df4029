package com.pelrivex.waktusolatlite;

/**
 * Shows how to do Solat Dhuha, from a bundled HTML page.
 */
public class DhuhaActivity extends TextPageActivity {

	public DhuhaActivity() {
		super(R.layout.activity_dhuha, R.layout.header_dhuha, R.id.headerDhuhaLayout, R.id.webViewDhuha, "Solat Dhuha", "solatdhuha.htm");
	}
}
