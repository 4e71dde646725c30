/*
 * Settings screen for the wallpaper, bound to the same preferences file the engine listens to, so
 * each edit reaches the running engine at once. It flags the engine to keep animating while this
 * screen covers it. Two buttons open the catalog or the store page, each logging an analytics
 * event. When the screen closes, the engine restarts its shapes.
 */
package com.norbetor.lwp.geometro.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;

public class PSWallpaperPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static Activity prefActivity;
	
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference){
		
		
		// Both key checks run in turn, and every click then goes on to the superclass handling.
		if (preference.getKey().equals("btn_catalog")) {
			
			startActivity(new Intent(this, CatalogActivity.class));
			
			FlurryAgent.onEvent("Catalog");

		} 
		if (preference.getKey().equals("btn_full")) {
			
			FlurryAgent.onEvent("Buy Full");
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norbetor.lwp.geometro.full"));
			startActivity(i);
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}
	
	@Override
    protected void onDestroy() {
		
		FlurryAgent.onEndSession(getApplicationContext());
		
		// initWP gives the engine an empty list, so shapes regrow under the final settings.
		PSWallpaper.engine.initWP();
		prefActivity = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		this.prefActivity = this;
		// The engine behind this screen keeps drawing through its next visibility change.
		PSWallpaper.engine.isInSettings = true;

			// This must precede addPreferencesFromResource, so the inflated preferences read and
			// write the engine's file.
			getPreferenceManager().setSharedPreferencesName(
					PSWallpaper.SETTINGS);

		addPreferencesFromResource(R.xml.pssettings);
		
		
		
		FlurryAgent.init(this.getBaseContext(), "YOUR_FLURRY_API_KEY");
		
		SharedPreferences sp = this.getPreferenceManager().getSharedPreferences();
		sp.registerOnSharedPreferenceChangeListener(this);
    }
	
	@Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        
        FlurryAgent.onEvent("Preferences");
        
        super.onStart();
    }
	
}
