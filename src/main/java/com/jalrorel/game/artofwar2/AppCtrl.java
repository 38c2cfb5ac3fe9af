package com.jalrorel.game.artofwar2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.Vector;

public class AppCtrl implements Runnable {

	public static final int SCREEN_INDEX_DEF = -1;

	/* static begin */
	public static AppCtrl appcontrol;
	public static boolean bStateReady;
	public static boolean bStatePause;
	public static Activity context;
	public static MIDlet midlet;
	public static MidletView midletview;
	public static Canvas currentCanvas;
	public static Displayable currentDisplayable;

	public static int iScreenResIndex = AppCtrl.SCREEN_INDEX_DEF;
	private static String strGetResourceAsStreamPrefix = "";
	private static String strMidletNamePrefix = "";
	private static final String MIDLET_NAME = "aow2";
	public static int index;

	/* inner interfaces */
	public interface ApplicationStatusListener {
		public void onStart();
		public void onStop();
	}

	/* inner variables */
	private static Vector applicationStatusListeners = new Vector();

	/* constructor */
	public AppCtrl(final Activity activity) {
		// Every static helper below reads context, so a null activity is rejected at once.
		if(activity == null) throw new RuntimeException("activity == null, sex impossible!");
		bStateReady = false;
		bStatePause = false;
		appcontrol = this;
		context = activity;
		midlet = null;
		midletview = null;
		currentDisplayable = null;
		currentCanvas = null;
	}
	
	public static final Canvas getCurrentCanvas() {
		return currentCanvas; 
	}

	/* Android Canvas static methods */
	public static InputStream getResourceAsStream(final String filename) {
		// A leading '/' is stripped because asset paths are relative. An empty filename throws
		// from charAt(0). With prefix "p/", "/a.png" tries "p/a.png" and then "a.png". If nothing
		// opens, it returns null.
		final String realname = filename.charAt(0) == '/'? filename.substring(1) : filename;
		InputStream res = null;
		String[] pathes;
		if(strGetResourceAsStreamPrefix.length() == 0) {
			pathes = new String[] {realname};
		} else {
			pathes = new String[] {strGetResourceAsStreamPrefix + realname, realname};
		}
		for(int i = 0; i < pathes.length; ++i) {
			try {
				res = context.getAssets().open(pathes[i]);
				if(res != null) break;
			} catch (Exception ex) {
			}
		}
		return res;
	}

	/**
	 * Same lookup order as getResourceAsStream, but opened with openFd.
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(
			final String filename) {
		final String realname = filename.charAt(0) == '/' ? filename
				.substring(1) : filename;
		AssetFileDescriptor res = null;
		String[] pathes;
		if (strGetResourceAsStreamPrefix.length() == 0) {
			pathes = new String[] { realname };
		} else {
			pathes = new String[] { strGetResourceAsStreamPrefix + realname,
					realname };
		}
		for (int i = 0; i < pathes.length; ++i) {
			try {
				res = context.getAssets().openFd(pathes[i]);
				if (res != null)
					break;
			} catch (final Exception ex) {
			}
		}
		return res;
	}

	/* methods */
	public void destroy() {
		clear();
		context.setResult(Activity.RESULT_OK);
		// context is cleared after finish, so later static calls that use it will fail.
		context.finish();
		context = null;
	}

	private void clear() {
		bStateReady = false;
		appcontrol = null;
		midlet = null;
		if(midletview != null) {
			midletview.destroy();
			midletview = null;
		}
		currentDisplayable = null;
		currentCanvas = null;
	}

	private final String DEBUG_TAG = "STARTER_CLS";

	public void onCreate() {
		// Window features must be requested before setContentView.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.requestWindowFeature(Window.FEATURE_PROGRESS);
		int window_flags = 0;
		window_flags = window_flags
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		if (window_flags != 0) {
			context.getWindow().setFlags(window_flags, window_flags);
		}
		// Runs before the view is created, so the resource prefix, midlet name prefix and
		// orientation are set before anything loads.
		setScreenSizeDependences();
		midletview = new MidletViewCanvas(context);
		context.setContentView(midletview);
		if(AdSense.AD_SENSE_CHANNEL_ID != null) {
			AdSense.init();
			context.addContentView(AdSense.getView(), 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		try {
			final TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(m != null) {
				// The property name is decoded from SMSC, and its value is the network operator.
				// Any failure leaves the property unset.
				System.setProperty(Font.UTFBytes2String(SMSC, true), m.getNetworkOperator());
			}
		} catch (final Exception ex) {
		}
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public void onDestroy() {
		bStateReady = false;
		if (midlet != null) {
			midlet.destroyApp(true);
		}
		clear();
		// The process exits once the midlet is destroyed and the statics are cleared.
		System.exit(0);
	}
	
	/**
	 * Does nothing until run has created the midlet and set bStateReady. Earlier lifecycle calls
	 * are lost.
	 */
	public void onStart() {
		if(bStateReady && midlet != null) {
			midlet.setState(1);
			bStatePause = false;
			callApplicationStatusListeners(true);
		}
	}
	
	/**
	 * Android calls onStart and then onResume, so the midlet and the listeners get the start call
	 * twice.
	 */
	public void onResume() {
		onStart();
	}
	
	public void onStop() {
		onPause();
	}
	
	public void onPause() {
		if(bStateReady && midlet != null) {
			midlet.setState(2);
			bStatePause = true;
			callApplicationStatusListeners(false);
		}
	}
	
	private static final int ACTIVITY_RESULT_REQ_CODE = 113;
	private static final Object ACTIVITY_RESULT_SYNCH = new Object();
	private static volatile Intent intentActivityResult = null;
	private static volatile boolean bActivityResultWait = false;

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A result is consumed only while getActivityResult is waiting on request code 113. Any
		// result other than RESULT_OK yields null.
		if(bActivityResultWait && (requestCode == ACTIVITY_RESULT_REQ_CODE)) {
			if(resultCode == Activity.RESULT_OK) {
				intentActivityResult = data;
			} else {
				intentActivityResult = null;
			}
			bActivityResultWait = false;
		}
	}
	
	public void run() {
		// Polls every 200 ms until the view reports ready. The midlet is only created after that.
		while (midletview.bStateReady == false)
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}
		gc();
		synchronized (this) {
			if (midlet == null) {
				try {
					final MIDlet m;
					// The class name is the package, the screen-size prefix and "aow2". If the
					// class is missing, the method returns with bStateReady false, so lifecycle
					// calls stay no-ops.
					final String strFullMidletName = AppCtrl.class.getPackage()
							.getName() + "." + strMidletNamePrefix
							+ MIDLET_NAME;
					Class<?> cls;
					cls = Class
							.forName(strFullMidletName);
					m = (MIDlet) cls.newInstance();
					if (m == null)
						throw new Exception("mdlerr");
					midlet = m;
				} catch (final Exception e) {
					Log.e(DEBUG_TAG, "main class is not found!");
					e.printStackTrace();
					return;
				}
			}
			midlet.setState(1);
			bStateReady = true;
		}
	}

	/* statical methods */
	public static final void gc() {
		// The short sleep gives the collector time before the caller goes on.
		System.gc();
		try {
			Thread.sleep(50);
		} catch (final Exception ex) {
		}
	}

	private final void setScreenSizeDependences() {
		// Nothing changes unless all three config arrays are non-empty.
		if (MidletAppConfig.SCREEN_SIZE_RES_PREFS == null
				|| MidletAppConfig.SCREEN_SIZE_RES_PREFS.length == 0
				|| MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS == null
				|| MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS.length == 0
				|| MidletAppConfig.SCREEN_SIZE_ORIENTATIONS == null
				|| MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length == 0) {
			return;
		}
		final DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		index = getScreenSizeIndex(dm.widthPixels, dm.heightPixels);
		System.out.println("------dddddddd----------->" + index);
		if (index < 0) {
			return;
		}
		if (MidletAppConfig.SCREEN_SIZE_RES_PREFS != null
				&& MidletAppConfig.SCREEN_SIZE_RES_PREFS.length > 0) {
			try {
				// If index is outside this array, the exception is swallowed and the default is
				// kept. The same holds for the two settings below.
				strGetResourceAsStreamPrefix = MidletAppConfig.SCREEN_SIZE_RES_PREFS[index];
			} catch (final Exception ex) {
			}
		}
		if (MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS != null
				&& MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS.length > 0) {
			try {
				strMidletNamePrefix = MidletAppConfig.SCREEN_SIZE_MIDLET_NAME_PREFS[index];
			} catch (final Exception ex) {
			}
		}
		if (MidletAppConfig.SCREEN_SIZE_ORIENTATIONS != null
				&& MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length > 0) {
			try {
				final int orient = MidletAppConfig.SCREEN_SIZE_ORIENTATIONS[index];
				context.setRequestedOrientation(orient);
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Only the width decides. Below 320 gives 0, exactly 320 gives 1 and above 320 gives 2, so a
	 * width of 480 maps to 2. The height is only logged.
	 */
	public final int getScreenSizeIndex(final int w, final int h) {
		int size_index = 1;
		if (w < 320) {
			size_index = 0;
			Log.i("8888888888888888888",
					"8888888888888888888");
		} else if (w > 320) {
			Log.i("99999999999999999999",
					"999999999999999999");
			size_index = 2;
		}
		Log.i("wwwwwwwww = ", String.valueOf(w));
		Log.i("hhhhhhhhhhhhh = ", String.valueOf(h));
		System.out.println("Screen Size Index: " + size_index);
		Log.i("11111111111111111111111 Screen Size Index: ",
				String.valueOf(size_index));
		return size_index;
	}

	/**
	 * Blocks the caller, polling every 50 ms, until onActivityResult clears the flag. Activity
	 * results arrive on the main thread, so calling this there never returns. The lock allows one
	 * request at a time.
	 */
	public static Intent getActivityResult(final Intent intent) {
		synchronized(ACTIVITY_RESULT_SYNCH) {
			try {
				intentActivityResult = null;
				bActivityResultWait = true;
				context.startActivityForResult(intent, ACTIVITY_RESULT_REQ_CODE);
				while(bActivityResultWait) SystemClock.sleep(50);
			} catch (final Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return intentActivityResult;
		}
	}

	private static void callApplicationStatusListeners(boolean bStart) {
		synchronized (applicationStatusListeners) {
			// The size is read once, so listeners added during the loop are not called this round.
			// Null entries are skipped.
			final int size = applicationStatusListeners.size();
			if(size > 0) {
				Object obj;
				for (int i = 0; i < size; ++i) {
					obj = applicationStatusListeners.get(i);
					if(obj != null) {
						if(bStart) {
							((ApplicationStatusListener)obj).onStart();
						} else {
							((ApplicationStatusListener)obj).onStop();
						}
					}
				}
			}
		}
	}

	public static void addApplicationStatusListener(ApplicationStatusListener asl) {
		synchronized (applicationStatusListeners) {
			// Duplicates are kept and called each time. removeElement drops only the first match.
			applicationStatusListeners.addElement(asl);
		}
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener asl) {
		synchronized (applicationStatusListeners) {
			applicationStatusListeners.removeElement(asl);
		}
	}
	
	/* encoded system property name, decoded with Font.UTFBytes2String */
	private static byte[] SMSC = new byte[] {0, 27, 119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103, 46, 115, 109, 115, 46, 115, 109, 115, 99};
	
}
