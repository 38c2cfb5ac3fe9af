/*
 * Sends a text message through the platform SmsManager and blocks the caller until the send
 * results arrive. sendMessage registers a new receiver for the sent broadcast, splits the text
 * into parts and attaches one shared pending intent per part, then polls the receiver's status;
 * onReceive counts successful parts down and sets the final status.
 */
package com.jalrorel.game.artofwar2.s0;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.gsm.SmsManager;

import com.jalrorel.game.artofwar2.AppCtrl;

import java.util.ArrayList;

public class SMSHandler extends BroadcastReceiver
{
    public static final boolean SMS_ENABLED = true;
    public static final boolean isSupported() { return true; }

	private static final int STATUS_WAIT = 0;
	private static final int STATUS_OK = 1;
	private static final int STATUS_FAIL = 2;

	private static String ACTION_SENT = "SMS_SENT";
	
	/**
	 * Volatile because onReceive writes it while the sending thread polls it.
	 */
	private volatile int status = STATUS_WAIT;
	private volatile int parts2send = 0;
	
	public static boolean sendMessage(String phone, String message)
	{
		try
		{
			final SMSHandler receiver = new SMSHandler();
			final Context context = AppCtrl.context;
			context.registerReceiver(receiver,	new IntentFilter(ACTION_SENT));

			try
			{
				final PendingIntent sentPI = PendingIntent.getBroadcast(
					context, 0, new Intent(ACTION_SENT), 0);
				final SmsManager sms = SmsManager.getDefault();
				final ArrayList<String> parts = sms.divideMessage(message);
				// Set before sending so early results count against the full total, e.g. three
				// parts need three OK broadcasts.
				receiver.parts2send = parts.size();
				final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				for (int i = 0; i < receiver.parts2send; i++)
					sentIntents.add(sentPI);
				sms.sendMultipartTextMessage(phone, null, parts, sentIntents, null);

				// Block until every part has been reported as sent or one has failed
				while(receiver.status == STATUS_WAIT) SystemClock.sleep(40);
			}
			catch (RuntimeException e)
			{
				// Unregister before rethrowing so the receiver does not stay registered.
				context.unregisterReceiver(receiver);
				throw e;
			}
			context.unregisterReceiver(receiver);
			return receiver.status == STATUS_OK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception, including the rethrown one, ends in false.
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized(this) {
			if (getResultCode() == Activity.RESULT_OK) {
				if (--parts2send <= 0) {
					status = STATUS_OK;
				}
			} else {
				// A single failed part ends the wait at once, whatever count remains.
				status = STATUS_FAIL;
			}
		}
	}
}
