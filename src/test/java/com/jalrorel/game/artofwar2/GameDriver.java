package com.jalrorel.game.artofwar2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part of a game run under Robolectric: a display of the given size, a surface the
 * game draws on, the main looper kept running, touches and keys sent through the game's view, the
 * sounds known to MediaPlayer, and frames saved as PNG files. Methods run on the test (main) thread.
 */
public final class GameDriver {
	/** Length of the placeholder sounds in res/raw, in ms. */
	private static final int SOUND_MS = 300;
	/**
	 * Length given to the game's music (R.raw.s0m), in ms: a day, which no run reaches. The music
	 * loops, and for a looping player ShadowMediaPlayer queues one more completion on every loop, so a
	 * short length floods the main looper with millions of messages within some seconds.
	 */
	private static final int MUSIC_MS = 24 * 60 * 60 * 1000;
	/** Main looper step while waiting, in ms. */
	private static final int STEP_MS = 10;
	/** Time a finger or key stays down, in ms. */
	private static final int PRESS_MS = 150;

	public Application activity;
	/** Drives the activity's lifecycle (pause, resume, destroy) as the system would. */
	public ActivityController<Application> controller;
	public MidletView view;
	private FrameHolder holder;
	/** The last activity started over the game, if any. */
	private Activity top;
	/** The game's media players, and the sounds (raw resource ids) heard so far. */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	private final Set<Integer> heard = ConcurrentHashMap.newKeySet();

	private GameDriver() {
	}

	/**
	 * Starts the Application activity on a width x height px display (turned if the game asks for the
	 * other orientation) and hands its view a surface.
	 */
	public static GameDriver start(int width, int height) {
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int[] sounds = {R.raw.logo, R.raw.s0m};
		int[] lengths = {SOUND_MS, MUSIC_MS};
		for (int i = 0; i < sounds.length; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + sounds[i]),
					new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
		}
		GameDriver d = new GameDriver();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> d.players.add(shadow));
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		d.controller = controller;
		d.activity = controller.get();
		// The display turns when the game asks for the other orientation (AppCtrl does it in onCreate).
		int o = d.activity.getRequestedOrientation();
		boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		boolean port = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || o == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
		if (land && width < height || port && width > height) {
			RuntimeEnvironment.setQualifiers("w" + height + "dp-h" + width + "dp");
			controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
			shadowOf(Looper.getMainLooper()).idle();
		}
		d.view = AppCtrl.midletview;
		d.holder = new FrameHolder(d.view.getWidth(), d.view.getHeight());
		d.view.surfHolder = d.holder;
		d.view.surfaceCreated(d.holder);
		return d;
	}

	/** The activity started over the game (the web page), or null. */
	public Activity top() {
		return top;
	}

	/** Whether the sound with this raw resource id is playing now. */
	public boolean playing(int resId) {
		for (ShadowMediaPlayer p : players) {
			if (p.getSourceResId() == resId && p.getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/** Whether the sound with this raw resource id has played at any time since the start. */
	public boolean heard(int resId) {
		listen();
		return heard.contains(resId);
	}

	private void listen() {
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				heard.add(p.getSourceResId());
			}
		}
	}

	/** Lets ms of real time pass while the main looper runs. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until cond holds (checked after every looper step) or timeoutMs pass; returns cond's last answer. */
	public boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			step();
		}
		return true;
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		startActivities();
		listen();
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activities the game asked for (the web page after the exit prompt), as the system would. */
	private void startActivities() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(cls, intent).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Presses the positive (ok) or negative (cancel) button of the dialog on screen. */
	public void dialog(boolean positive) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new IllegalStateException("no dialog on screen");
		}
		d.getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		waitMs(PRESS_MS);
	}

	/** A negative x or y counts from the right or bottom edge: tap -25 -25 hits the bottom-right corner box. */
	public void tap(int x, int y) {
		x = fromEdge(x, view.getWidth());
		y = fromEdge(y, view.getHeight());
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		waitMs(PRESS_MS);
		touch(down, MotionEvent.ACTION_UP, x, y);
		waitMs(PRESS_MS);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		x1 = fromEdge(x1, view.getWidth());
		y1 = fromEdge(y1, view.getHeight());
		x2 = fromEdge(x2, view.getWidth());
		y2 = fromEdge(y2, view.getHeight());
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(PRESS_MS);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			waitMs(STEP_MS * 3);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		waitMs(PRESS_MS);
	}

	private static int fromEdge(int v, int size) {
		return v < 0 ? size + v : v;
	}

	private void touch(long downTime, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses and releases an Android key (KeyEvent.KEYCODE_*, e.g. 4 = BACK). */
	public void key(int code) {
		long down = SystemClock.uptimeMillis();
		keyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		waitMs(PRESS_MS);
		keyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		waitMs(PRESS_MS);
	}

	/** Presses the key until cond holds (a press may fall in a moment where the game drops keys), at most 3 times; returns cond. */
	public boolean press(int code, BooleanSupplier cond) {
		for (int i = 0; i < 3; i++) {
			key(code);
			if (waitUntil(cond, 1500)) {
				return true;
			}
		}
		return false;
	}

	/** Keys go to the game's view, or to the activity started over the game. */
	private void keyEvent(KeyEvent e) {
		if (top != null && !top.isFinishing()) {
			top.dispatchKeyEvent(e);
		} else {
			view.dispatchKeyEvent(e);
		}
	}

	/** Saves the latest frame the game posted as a PNG file. */
	public void shot(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Bitmap frame = holder.latest();
		try (OutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Frames the game has posted so far. */
	public int frames() {
		return holder.posted();
	}

	/**
	 * Runs an input script, one step a line: tap X Y, drag X1 Y1 X2 Y2 (negative coordinates count from
	 * the right or bottom edge), key CODE (Android key code), wait MS, shot NAME (saved as NAME.png in
	 * outDir), dialog ok|cancel (presses a button of the dialog on screen). Blank lines and lines
	 * starting with # are skipped.
	 */
	public void run(List<String> script, File outDir) throws IOException {
		int n = 0;
		for (String line : script) {
			n++;
			String s = line.trim();
			if (s.length() == 0 || s.startsWith("#")) {
				continue;
			}
			String[] a = s.split("\\s+");
			try {
				switch (a[0]) {
					case "tap":
						tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
						break;
					case "drag":
						drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
						break;
					case "key":
						key(Integer.parseInt(a[1]));
						break;
					case "wait":
						waitMs(Long.parseLong(a[1]));
						break;
					case "dialog":
						if (!a[1].equals("ok") && !a[1].equals("cancel")) {
							throw new IllegalArgumentException("dialog ok or dialog cancel");
						}
						dialog(a[1].equals("ok"));
						break;
					case "shot":
						shot(new File(outDir, a[1] + ".png"));
						break;
					default:
						throw new IllegalArgumentException("unknown step");
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("script line " + n + ": " + s + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The display surface: lockCanvas hands out a Canvas on a Bitmap (one drawer at a time), and
	 * unlockCanvasAndPost keeps a copy of it as the latest frame.
	 */
	static final class FrameHolder implements SurfaceHolder {
		private final ReentrantLock surfaceLock = new ReentrantLock();
		private final Object frameLock = new Object();
		private final Bitmap surface;
		private Bitmap latest;
		private int posted;

		FrameHolder(int width, int height) {
			surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			latest = surface.copy(Bitmap.Config.ARGB_8888, false);
		}

		Bitmap latest() {
			synchronized (frameLock) {
				return latest;
			}
		}

		int posted() {
			synchronized (frameLock) {
				return posted;
			}
		}

		@Override
		public Canvas lockCanvas() {
			surfaceLock.lock();
			return new Canvas(surface);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			try {
				Bitmap copy = surface.copy(Bitmap.Config.ARGB_8888, false);
				synchronized (frameLock) {
					latest = copy;
					posted++;
				}
			} finally {
				surfaceLock.unlock();
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, surface.getWidth(), surface.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
