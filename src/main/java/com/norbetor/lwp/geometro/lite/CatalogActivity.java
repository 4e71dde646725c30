package com.norbetor.lwp.geometro.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens this publisher's catalogue in the store, then closes. It shows no window of its own.
 */
public class CatalogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Norbetor")));

		finish();
	}
}
