package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, an outside service that is not rebuilt here. It holds only
 * the members this app calls, sends nothing, and writes what would be sent to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "start session");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void onEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
