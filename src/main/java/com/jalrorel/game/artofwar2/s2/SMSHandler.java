/*
 * Sends a text message by SMS and blocks until the radio reports the outcome. sendMessage
 * registers a fresh receiver instance for the sent broadcast, splits the text into parts and sends
 * them all with one shared callback. It then polls that instance's status until onReceive settles
 * it, and unregisters the instance.
 */
package com.jalrorel.game.artofwar2.s2;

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

public class SMSHandler extends BroadcastReceiver {
  private static String ACTION_SENT = "SMS_SENT";

  public static final boolean SMS_ENABLED = true;

  /**
   * Set by the receiver and read by the sending thread, hence volatile.
   */
  private volatile int status = 0; // 0 - wait, 1 - good, 2 - bad
  /**
   * Parts still unconfirmed; a text split into 3 parts needs 3 OK results before status becomes
   * OK.
   */
  private volatile int parts2send = 0;

  private static final int STATUS_WAIT = 0;
  private static final int STATUS_OK   = 1;
  private static final int STATUS_FAIL = 2;

  public static final boolean isSupported() {
    return SMS_ENABLED;
  }

  public static boolean sendMessage(String phone, String text) {
    SMSHandler smsh = new SMSHandler();
    try {
      // Only broadcasters holding SEND_SMS can reach this receiver. With a null handler onReceive
      // runs on the main thread, so call this from another thread or the wait never ends.
      AppCtrl.context.registerReceiver(smsh, new IntentFilter(ACTION_SENT),
          android.Manifest.permission.SEND_SMS, null);
      Intent sentIntent = new Intent(ACTION_SENT);
      sentIntent.setPackage(AppCtrl.context.getPackageName());
      PendingIntent pi = PendingIntent.getBroadcast(AppCtrl.context, 0, sentIntent, 0);
      android.telephony.gsm.SmsManager sm = android.telephony.gsm.SmsManager.getDefault();
      ArrayList<String> smsMsg = sm.divideMessage(text);
      smsh.parts2send = smsMsg.size();
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
      for (int i=0; i<smsh.parts2send; ++i) {
        sentIntents.add(pi);
      }
      sm.sendMultipartTextMessage(phone, null, smsMsg, sentIntents, null);
      // WAIT!
      while (smsh.status == STATUS_WAIT) {
        SystemClock.sleep(40);
      }
      AppCtrl.context.unregisterReceiver(smsh);
      return (smsh.status == STATUS_OK);
    } catch (Exception e) {
      e.printStackTrace();
      // Registration itself may have thrown, so unregistering can fail too.
      try {
        AppCtrl.context.unregisterReceiver(smsh);
      } catch (Exception ignored) {
      }
      return false;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    synchronized (this) {
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          if (--parts2send <= 0) {
            status = STATUS_OK;
          }
          break;
        default:
          // Any one failed part ends the wait with FAIL.
          status = STATUS_FAIL;
          break;
      }
    }
  }

}
