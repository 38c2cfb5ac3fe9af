/*
 * Stand-in for the mobile operator's game billing service (cn.emagsoftware.gamebilling), which is not
 * available here. It has only the members the game calls. No payment can be made through it: every
 * billing request answers "not paid", and a billing point is activated only by setActivateFlag.
 */
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class GameInterface {

	/** Answers of a billing request. */
	public interface BillingCallback {
		void onBillingSuccess();

		void onBillingFail();

		void onUserOperCancel();
	}

	/** Activation flags by billing point index ("000", ...); absent means not activated. */
	private static final Map<String, Boolean> activateFlags = new HashMap<String, Boolean>();

	private GameInterface() {
	}

	/** There is no service to register with. */
	public static void initializeApp(Activity app, String gameName, String cpName, String serviceTel) {
	}

	/** No billing service answers here, so the charge fails at once. onBillingSuccess is never called. */
	public static void doBilling(boolean useSms, boolean repeated, String billingIndex, BillingCallback callback) {
		if (callback != null) {
			callback.onBillingFail();
		}
	}

	public static boolean getActivateFlag(String billingIndex) {
		synchronized (activateFlags) {
			Boolean flag = activateFlags.get(billingIndex);
			return flag != null && flag.booleanValue();
		}
	}

	public static void setActivateFlag(String billingIndex, boolean flag) {
		synchronized (activateFlags) {
			activateFlags.put(billingIndex, Boolean.valueOf(flag));
		}
	}
}
