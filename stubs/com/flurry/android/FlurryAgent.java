/*
 * Stand-in for the Flurry analytics agent (com.flurry.android), which is not available here. It has
 * only the members the game calls and reports nothing anywhere: sessions and events are dropped.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void endTimedEvent(String eventId) {
	}
}
