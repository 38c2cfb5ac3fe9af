/*
 * Sends a text SMS and waits for its outcome. A fresh receiver instance registers for the sent
 * broadcast, and the message is split into parts that all share one pending intent tagged with
 * that instance's random token. The caller's thread then polls until the receiver marks success or
 * failure, and the receiver is unregistered in a finally block.
 */
package com.jalrorel.game.artofwar2.s1;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.gsm.SmsManager;

import com.jalrorel.game.artofwar2.AppCtrl;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SMSHandler extends BroadcastReceiver {
	public static final boolean SMS_ENABLED = true;

	private static final int STATUS_WAIT = 0;
	private static final int STATUS_OK = 1;
	private static final int STATUS_FAIL = 2;
	
	private static String ACTION_SENT = "SMS_SENT";
	private static final String EXTRA_TOKEN = "token";
	
	/**
	 * Random token per instance; onReceive ignores any broadcast whose extra differs, so results
	 * from other sends are not counted.
	 */
	private final String token = Long.toString(new SecureRandom().nextLong());
	
	private volatile int status = STATUS_WAIT;
	private volatile int parts2send = 0;
	
    public static boolean sendMessage(String address, String text) {
        try {
	        SMSHandler h = new SMSHandler();
	        AppCtrl.context.registerReceiver(h, new IntentFilter(ACTION_SENT));
	        try {
			Intent sentIntent = new Intent(ACTION_SENT);
			sentIntent.setPackage(AppCtrl.context.getPackageName());
			sentIntent.putExtra(EXTRA_TOKEN, h.token);
			PendingIntent piSent = PendingIntent.getBroadcast(AppCtrl.context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
		    SmsManager smsMan = SmsManager.getDefault();
		    ArrayList<String> msg = smsMan.divideMessage(text);
		    // Set before sending so the countdown in onReceive starts from the full count; for
		    // example, three parts need three OK reports.
		    h.parts2send = msg.size();
		    ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
				// Each part gets the same pending intent, so every sent report carries this
				// instance's token.
				for (int i = 0; i < h.parts2send; i++) {
					pis.add(piSent);
				}
				smsMan.sendMultipartTextMessage(address, null, msg, pis, null);
	        // block until every part is reported sent or one part fails
	        while (h.status == STATUS_WAIT)
	        	SystemClock.sleep(40);
	        return h.status == STATUS_OK;
	        } finally {
	        	AppCtrl.context.unregisterReceiver(h);
	        }
        } catch (final Exception e) {
        	// Any exception from registering, sending or unregistering makes the method return
        	// false.
        	e.printStackTrace();
        }
		return false;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !token.equals(intent.getStringExtra(EXTRA_TOKEN)))
			return;
		synchronized (this) {
			if (getResultCode() == Activity.RESULT_OK) {
				--parts2send;
				// Only the last successful part sets OK.
				if (parts2send <= 0)
					status = STATUS_OK;
			} else {
				// Any non-OK result code fails the whole send, even if other parts succeeded.
				status = STATUS_FAIL;
			}
		}
	}
	
	public final static boolean isSupported() {
		return SMS_ENABLED;
	}
}
