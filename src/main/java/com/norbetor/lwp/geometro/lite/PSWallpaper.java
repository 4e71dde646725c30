/*
 * Live wallpaper service whose engine animates drifting, fading, spinning shapes. The engine loads
 * its settings from a shared preferences file, reloads them on every change, and builds the star
 * and heart paths when initWP runs. Frames come from a Handler loop that processFrame reposts
 * about every 50 ms while visible. Each frame locks the surface canvas, fills the background, adds
 * at most one new DrawingObject until the limit is reached, then runs each object against the
 * canvas field. Surface, visibility and offset callbacks start or stop that loop.
 */
package com.norbetor.lwp.geometro.lite;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.SurfaceHolder;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * The newest engine is kept in a static field so DrawingObject and the settings screen can reach
 * it. Each onCreateEngine call replaces it, and each engine takes it back while it draws a frame,
 * so shapes always draw on the canvas of the engine that owns them.
 */
public class PSWallpaper extends WallpaperService {
	
	public static final String SETTINGS = "com.norbetor.lwp.geometro.lite.settings";
	public static PSWallpaperEngine engine;
	
    @Override
    public Engine onCreateEngine() {
    	engine = new PSWallpaperEngine();
        return engine;
    }
    
	@Override
    public void onCreate(){
    	super.onCreate();
    	
    	
    }
    
    @Override
    public void onDestroy(){
    	
    	super.onDestroy();
    	
    }
    
    public class PSWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
    	
    	ArrayList<DrawingObject> objects;
    	
    	private final Handler handler = new Handler();
    	
    	boolean isVisible = true;
    	boolean isInSettings = false;

    	/**
    	 * This starts one day before the epoch, so the check in showNotification passes on the
    	 * first frame: any current time exceeds -86,400,000 + 86,400,000 = 0.
    	 */
    	private long lastTimeNotified = (long)-1000*60*60*24;
    	
		
		@Override
    	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    		try {
    			// The text is parsed as a long so eight hex digits fit, then cast to int. FFFFFFFF
    			// is 4294967295, which becomes the int -1, opaque white.
    			this.bgColor = (int) Long.parseLong(sp.getString("bgColor", "FFFFFFFF"), 16);
    		} catch (NumberFormatException e) {
    			// Text that is not hex, such as "#FFFFFF" or "", keeps the current colour.
    		}
    		
    		int speed = sp.getInt("speed", 20);
    		// Integer division by 20 sets both ends of the range. Speed 20 gives min 2 and max 3;
    		// speed 45 gives min 3 and max 5; anything under 20, such as the stored default 1,
    		// gives 1 and 1.
    		this.minSpeed = speed/20 + 1;
    		this.maxSpeed = speed/20 * 2 + 1;
    		
    		// The limit is one above the stored count, so 30 allows 31 shapes.
    		this.maxObjects = sp.getInt("objects", 30)+1;
    		
    		// The value is in integer tenths: 30 gives 3 degrees per frame, and anything under 10
    		// gives 0, so no spin.
    		this.objectMaxRotationSpeed = sp.getInt("objectRotationSpeed", 30)/10;
    		
    		// The string holds one of the OBJECT_ codes, 1 to 4.
    		this.objectType = Integer.parseInt(sp.getString("objectsType", "1"), 10);
    		
    		
    		// The stored minimum is compared with the maximum loaded on the previous pass, not the
    		// one read below. If it is larger, it is clamped and written back; for example,
    		// maxSize 25 and a stored minSize 40 store and use 25.
    		if(sp.getInt("minSize", 10) > this.maxSize){
    			this.minSize = this.maxSize;
    			
    			SharedPreferences.Editor edit = sp.edit();
                edit.putInt("minSize", this.minSize);
                // Commit the edits
                edit.commit();
    		}
    		this.minSize = sp.getInt("minSize", 10);
    		
    		// The same clamp runs the other way, against the minimum just read.
    		if(sp.getInt("maxSize", 25) < this.minSize){
    			this.maxSize = this.minSize;
    			
    			SharedPreferences.Editor edit = sp.edit();
                edit.putInt("maxSize", this.maxSize);
                // Commit the edits
                edit.commit();
    		}
    		this.maxSize = sp.getInt("maxSize", 25);
    	}

		// object size
		
		public int maxSize = 70, minSize = 20;
		
		// object speed
		
		public float minSpeed = 1, maxSpeed = 3;
		
		// maxObjects
		
		public int maxObjects = 30;
		
		// background color
		
		public int bgColor = 0xFFFFFFFF;
		
		// object target alpha

		public int targetAlpha = 150;
		
		// object max rotation speed
		
		public int objectMaxRotationSpeed = 3;
		
		// object scale
		
		public int maxScale = 1;
		
		// object types
		
		public final int OBJECT_STAR = 1, OBJECT_ELLIPSE = 2, OBJECT_RECT = 3, OBJECT_HEART = 4;
		
		/**
		 * Both paths are centred on the origin and sized by objectRadius; DrawingObject scales
		 * them for each shape.
		 */
		public Path starPath = new Path(), heartPath = new Path();
		
		private void createObjectPathes(){
			
			// Eight vertices alternate between outer tips on the axes at objectRadius and inner
			// corners at (±objectInnerRadius, ±objectInnerRadius), giving a four-pointed star.
			starPath.moveTo(0, objectRadius);
		    starPath.lineTo(objectInnerRadius, objectInnerRadius);
		    starPath.lineTo(objectRadius, 0);
		    starPath.lineTo(objectInnerRadius, -objectInnerRadius);
		    starPath.lineTo(0, -objectRadius);
		    starPath.lineTo(-objectInnerRadius, -objectInnerRadius);
		    starPath.lineTo(-objectRadius, 0);
		    starPath.lineTo(-objectInnerRadius, objectInnerRadius);
		    starPath.close();
		    
		    starPath.setFillType(Path.FillType.WINDING);
		    
		    ///heart
		    
		    heartPath.moveTo(0, -objectRadius);
		    // This uses integer arithmetic: with radius 20 the control corners sit at ±10, and the
		    // two curves meet at (0, 6). The path starts and ends at (0, -20).
		    heartPath.lineTo(-objectRadius/2, -objectRadius/2);
		    heartPath.cubicTo(-objectRadius, 0,  -objectRadius/2, objectRadius,  0, objectRadius/3);
		    heartPath.cubicTo(objectRadius/2, objectRadius,  objectRadius, 0,  objectRadius/2, -objectRadius/2);
		    heartPath.lineTo(0, -objectRadius);
		    heartPath.close();
		    
		    heartPath.setFillType(Path.FillType.WINDING);
		}
		
		public int objectType = OBJECT_STAR;
		
		public int objectInnerRadius = 5, objectRadius = 20;
		
    	
    	
		/**
		 * A default is written only for keys not yet stored, so user choices survive. The values
		 * match the getter defaults in onSharedPreferenceChanged except speed, which is stored as
		 * 1 against a getter default of 20.
		 */
		private void initPreferences(SharedPreferences settings){
			
			
            SharedPreferences.Editor edit = settings.edit();
            
            if (!settings.contains("bgColor")){
                edit.putString("bgColor", "FFFFFFFF");
            }
            
            if (!settings.contains("speed")){
                edit.putInt("speed", 1);
            }
            
            if (!settings.contains("objects")){
                edit.putInt("objects", 30);
            }
            
            if (!settings.contains("objectRotationSpeed")){
                edit.putInt("objectRotationSpeed", 30);
            }
            
            if (!settings.contains("objectsType")){
                edit.putString("objectsType", "1");
            }
            
            if (!settings.contains("minSize")){
                edit.putInt("minSize", 10);
            }
            
            if (!settings.contains("maxSize")){
                edit.putInt("maxSize", 25);
            }
            // Commit the edits
            edit.commit();
        }
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder){
			super.onCreate(surfaceHolder);
			
			// The settings screen uses this same file name.
			SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
			settings.registerOnSharedPreferenceChangeListener(this);
			
			this.initPreferences(settings);
		
			// A null key loads every setting before the first frame.
			this.onSharedPreferenceChanged(settings, null);
			
			FlurryAgent.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	    	
	    	// The paths and the object list must exist before the surface callbacks call
	    	// processFrame.
	    	this.initWP();
			
            
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			
			// Dropping the queued frame ends the loop, so the Handler no longer calls into this
			// engine.
			handler.removeCallbacks(runnable);
			getSharedPreferences(SETTINGS, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

			// This redraws at once while the home screen scrolls; processFrame cancels the queued
			// frame first, so the loop does not double up.
			this.processFrame();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.processFrame();
			
		}

		/*
		 * Start drawing once the surface exists
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Marking the engine visible here keeps processFrame rescheduling itself.
			isVisible = true;
			this.processFrame();
		}

		/*
		 * Stop the animation
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			isVisible = false;
			handler.removeCallbacks(runnable);
		}

		/*
		 * Change the visibility status so we know whether to animate or not.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			// The settings screen hides the wallpaper when it opens. isInSettings keeps the loop
			// running through that one change, then is cleared so later hides stop the loop.
			isVisible = visible || this.isInSettings;
			if (visible || this.isInSettings) {
				this.processFrame();
			} else {
				handler.removeCallbacks(runnable);
			}
			this.isInSettings = false;
		}
		/**
		 * processFrame sets this for one frame; drawFrame and every DrawingObject draw on it.
		 */
		Canvas canvas = null;

		private final Runnable runnable = new Runnable() {
			public void run() {
				processFrame();
			}
		};
		
		public long frameCount = 0;
		
		void processFrame() {
			final long start = SystemClock.elapsedRealtime();
			final SurfaceHolder holder = getSurfaceHolder();
			try {
				// lockCanvas can return null, and the frame is then skipped. The next frame is
				// still scheduled if the engine is visible.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawFrame();
				}
			} finally {
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			// Only one frame stays queued, whatever triggered this call.
			handler.removeCallbacks(runnable);
			if (isVisible) {
				// This aims for a 50 ms frame period, about 20 frames per second. A 12 ms frame
				// waits 38 ms; a frame over 50 ms gives a negative delay, so the next frame runs
				// as soon as possible.
				handler.postDelayed(runnable, 50 - (SystemClock.elapsedRealtime() - start));
			}
			
			frameCount ++;
		}
		
		void showNotification(){
			// The engine posts at most one notification per 24 hours. It always uses id 1, so a
			// new notification replaces the previous one.
			if(System.currentTimeMillis() > this.lastTimeNotified + 1000*60*60*24){
				
				NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(PSWallpaper.this.getApplicationContext())
                        .setSmallIcon(R.drawable.wp_icon)
                        .setContentTitle("Geometro Live Wallpaper")
                        .setContentText("Full version of wallpaper is available. Tap here to buy. Thank you!");
				
				Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norbetor.lwp.geometro.full"));
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// The pending intent comes from a task stack holding only the store view intent.
				// FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

				// Adds the Intent to the top of the stack
				stackBuilder.addNextIntent(notificationIntent);

				
				PendingIntent resultPendingIntent =
				        stackBuilder.getPendingIntent(
				            0,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
				
				mBuilder.setContentIntent(resultPendingIntent);
				
				// Sets an ID for the notification
				int mNotificationId = 1;
				// Gets an instance of the NotificationManager service
				NotificationManager mNotifyMgr = 
				        (NotificationManager) PSWallpaper.this.getSystemService(NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
				
				this.lastTimeNotified = System.currentTimeMillis();
			}
		}
		
		void drawFrame() {
			// This must come first, because every DrawingObject reads canvas, bounds and settings
			// through the static field.
			engine = this;
			showNotification();
			this.height = canvas.getHeight();
			this.width = canvas.getWidth();
			
			// Bounds are the screen centred on the origin, widened by maxSize so shapes leave
			// fully before they respawn; the shift halves with rounding down. Width 1080 with
			// maxSize 25 gives left -553 and right 552.
			this.bounds.set(
					((-this.width-maxSize)>>1), 
					((-this.height-maxSize)>>1), 
					((this.width+maxSize)>>1), 
					((this.height+maxSize)>>1)
				);
			
			canvas.drawColor(this.bgColor);
			canvas.save();
			// Objects keep centre-relative positions, so this translation puts their origin at
			// mid-screen.
			canvas.translate(this.width/2, this.height/2);
			
			// One object per frame fills the set gradually. The list never shrinks here, so a
			// lower maxObjects takes effect only after initWP replaces the list.
			if(this.objects.size() < this.maxObjects){
				DrawingObject obj = new DrawingObject();
				this.objects.add(obj);
			}
			
			for (int i=0; i<this.objects.size(); i++) {
				this.objects.get(i).run();
			}
			
			canvas.restore();
		}
		
		int height = 0, width = 0;
		
		final Rect bounds = new Rect();

		
		/**
		 * This is called at creation and again when the settings screen closes. The new empty list
		 * makes all shapes regrow under the current settings.
		 */
		public void initWP(){
			createObjectPathes();
			
			objects = new ArrayList<DrawingObject>();
		}
		
    }
    
}
