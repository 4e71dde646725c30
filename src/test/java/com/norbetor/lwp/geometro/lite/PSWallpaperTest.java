/*
 * Robolectric tests of the wallpaper service and its engine, driving settings changes, frame
 * drawing, timing and notifications. startEngine builds the service and calls the engine's
 * onCreate with its own holder, and settings opens the same preference file the engine reads. Each
 * test writes to that file and then reads the engine's fields, or advances the main looper to
 * count frames. Drawing tests hand the engine a canvas over a bitmap, so each frame can be checked
 * pixel by pixel.
 */
package com.norbetor.lwp.geometro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PSWallpaperTest {

	/** Starts the service and its engine as the wallpaper host does. */
	static PSWallpaper.PSWallpaperEngine startEngine() {
		PSWallpaper service = Robolectric.setupService(PSWallpaper.class);
		// The engine class is cast because the tests read fields that the base Engine type does
		// not have.
		PSWallpaper.PSWallpaperEngine engine = (PSWallpaper.PSWallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PSWallpaper.SETTINGS, Context.MODE_PRIVATE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsOneMoreShapeAFrameInEveryType() {
		PSWallpaper.PSWallpaperEngine engine = startEngine();
		startEngine(); // a preview opened over the running wallpaper must not take its shapes
		// maxSize is committed first, so that minSize 40 stays at or under the new maximum; if
		// both were set in the other order, min would be clamped against the default of 25.
		settings().edit().putInt("objects", 9).putInt("maxSize", 60).commit();
		settings().edit().putInt("minSize", 40).commit();
		for (int type = 1; type <= 4; type++) {
			settings().edit().putString("objectsType", String.valueOf(type)).commit();
			// Called by hand, so each shape type is built from a fresh list under the new type
			// setting.
			engine.initWP();
			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			// Puts a bitmap-backed canvas in place of the surface, so that drawFrame paints where
			// the test can read it.
			engine.canvas = new Canvas(bitmap);
			for (int frame = 1; frame <= 12; frame++) {
				engine.drawFrame();
				// With 9 stored the cap is 10, and one shape is added each frame: frames 1 to 10
				// give 1 to 10 shapes, and frames 11 and 12 stay at 10.
				assertEquals(Math.min(frame, 10), engine.objects.size());
			}
			int drawn = 0;
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 200; y++) {
					// getPixel returns packed ARGB, so this compares directly with the engine's
					// colour int; any differing pixel counts as drawn.
					if (bitmap.getPixel(x, y) != engine.bgColor) {
						drawn++;
					}
				}
			}
			assertTrue("type " + type, drawn > 0);
		}
	}

	@Test
	public void writesDefaultsAndAppliesItsSettings() {
		PSWallpaper.PSWallpaperEngine engine = startEngine();
		// Starting the engine writes the default values to the file, which is why these reads
		// succeed without any earlier writes.
		assertEquals("FFFFFFFF", settings().getString("bgColor", null));
		assertEquals(25, settings().getInt("maxSize", 0));

		settings().edit().putString("bgColor", "FF102030").putInt("speed", 40).putInt("objects", 5)
				.putInt("objectRotationSpeed", 55).putString("objectsType", "4").commit();

		assertEquals(0xFF102030, engine.bgColor);
		// The test fixes these results: speed 40 gives 3 to 5, and rotation 55 gives 5.
		assertEquals(3, engine.minSpeed, 0);
		assertEquals(5, engine.maxSpeed, 0);
		assertEquals(6, engine.maxObjects);
		assertEquals(5, engine.objectMaxRotationSpeed);
		assertEquals(engine.OBJECT_HEART, engine.objectType);

		settings().edit().putString("bgColor", "#FFFFFF").commit();
		// The engine does not accept "#FFFFFF", and the colour it already has stays in use.
		assertEquals(0xFF102030, engine.bgColor);
	}

	@Test
	public void clampsMinSizeAndMaxSizeAndRewritesThem() {
		PSWallpaper.PSWallpaperEngine engine = startEngine();
		settings().edit().putInt("minSize", 50).commit();
		// A minSize of 50 above the maxSize of 25 is lowered to 25, and the lowered value is also
		// written back to the file.
		assertEquals(25, engine.minSize);
		assertEquals(25, settings().getInt("minSize", 0));

		settings().edit().putInt("maxSize", 5).commit();
		// A maxSize below minSize is raised to it: 5 becomes 25.
		assertEquals(25, engine.maxSize);
		assertEquals(25, settings().getInt("maxSize", 0));
	}

	@Test
	public void schedulesFramesEvery50msOnlyWhileVisible() {
		PSWallpaper.PSWallpaperEngine engine = startEngine();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Creating the surface draws one frame at once, and the next frame comes only after the
		// full 50 ms, as the check at 49 ms shows.
		assertEquals(1, engine.frameCount);
		looper.idleFor(Duration.ofMillis(49));
		assertEquals(1, engine.frameCount);
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(2, engine.frameCount);

		engine.onVisibilityChanged(false);
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(2, engine.frameCount);

		engine.onVisibilityChanged(true);
		looper.idleFor(Duration.ofMillis(50));
		// Becoming visible draws at once (frame 3), and the next 50 ms brings frame 4.
		assertEquals(4, engine.frameCount);

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(4, engine.frameCount);
	}

	@Test
	public void firstFrameOffersTheFullVersionAndTheNextDoesNot() {
		PSWallpaper.PSWallpaperEngine engine = startEngine();
		engine.canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		engine.drawFrame();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// The first frame posts exactly one notification, and its tap intent points to the full
		// version's store page.
		assertEquals(1, posted.size());
		assertEquals(Uri.parse("market://details?id=com.norbetor.lwp.geometro.full"),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getData());

		// The notifications are cleared first, so a zero count here proves that the second frame
		// posted nothing.
		manager.cancelAll();
		engine.drawFrame();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
