/*
 * Robolectric tests for the wallpaper's settings screen, run against a live engine so each edit
 * can be checked on the engine itself. Every test first starts an engine and then opens the
 * screen, so the engine is already listening to the settings file when the screen writes to it.
 * Clicks go through the screen's own tree-click handler, and the resulting intent is read back
 * from the shadow activity. Analytics events are checked through the log lines written under the
 * agent's tag.
 */
package com.norbetor.lwp.geometro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.SeekBarPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PSWallpaperPreferencesTest {

	private PSWallpaper.PSWallpaperEngine engine;
	private ActivityController<PSWallpaperPreferences> controller;
	private PSWallpaperPreferences activity;

	@Before
	public void openSettings() {
		// The engine must exist before the screen opens, or the edits made in the tests would
		// reach no engine.
		engine = PSWallpaperTest.startEngine();
		controller = Robolectric.buildActivity(PSWallpaperPreferences.class).setup();
		activity = controller.get();
	}

	private Intent click(String key) {
		// Passes the screen's root as the parent, which is how a real tap on a row reaches the
		// handler.
		activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
		// Returns null if the click started nothing, so any later getData or getComponent call on
		// the result would then throw.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean logged(String message) {
		// Matches the whole message, so the expected text must include the "event " prefix that
		// onEvent adds.
		return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void editsTheEngineFileAndRebuildsItsShapesOnLeaving() {
		assertEquals(PSWallpaper.SETTINGS, activity.getPreferenceManager().getSharedPreferencesName());
		assertNotNull(activity.findPreference("bgColor"));
		ListPreference type = (ListPreference) activity.findPreference("objectsType");
		assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(type.getEntryValues()));
		for (String key : new String[] {"speed", "objects", "objectRotationSpeed", "minSize", "maxSize"}) {
			SeekBarPreference bar = (SeekBarPreference) activity.findPreference(key);
			// A default of -1 makes the check fail if the engine never wrote this key, rather than
			// passing on two zeros.
			assertEquals(key, PSWallpaperTest.settings().getInt(key, -1), bar.getProgress());
		}

		((SeekBarPreference) activity.findPreference("objects")).setProgress(50);
		// Progress 50 gives 51 shapes, so the cap is one more than the bar's value.
		assertEquals(51, engine.maxObjects);

		ArrayList<DrawingObject> shapes = engine.objects;
		// Destroying the screen is what triggers the rebuild, so the engine must now hold a new
		// list rather than the old one.
		controller.destroy();
		assertNotSame(shapes, engine.objects);
		assertTrue(logged("event Preferences"));
	}

	@Test
	public void keepsThePreviewDrawingThroughOneInvisibility() {
		// The first hide in this preview still lets exactly one more frame through after 50 ms,
		// while the second hide stops drawing for a whole second.
		engine.onVisibilityChanged(false);
		long frames = engine.frameCount;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(frames + 1, engine.frameCount);

		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(frames + 1, engine.frameCount);
	}

	@Test
	public void catalogOpensThePublishersCatalogue() {
		Intent started = click("btn_catalog");
		assertEquals(CatalogActivity.class.getName(), started.getComponent().getClassName());

		// Only create is run, because the activity does all its work in onCreate and then
		// finishes.
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, started).create().get();
		assertEquals(Uri.parse("market://search?q=pub:Norbetor"), shadowOf(catalog).getNextStartedActivity().getData());
		assertTrue(catalog.isFinishing());
		assertTrue(logged("event Catalog"));
	}

	@Test
	public void buyFullOpensTheFullVersionsPage() {
		assertEquals(Uri.parse("market://details?id=com.norbetor.lwp.geometro.full"), click("btn_full").getData());
		assertTrue(logged("event Buy Full"));
	}

	@Test
	public void bannerRowShowsTheBannerLayout() {
		// A null convertView makes the preference inflate a fresh row; a row with no title view
		// shows that the banner layout replaces the standard one.
		View row = activity.findPreference("banner").getView(null, new ListView(activity));
		assertTrue(row instanceof LinearLayout);
		assertNull(row.findViewById(android.R.id.title));
	}
}
