/*
 * Keeps one process-wide wake lock that turns the screen on. acquireWakeLock creates and acquires
 * the lock only when none is held. releaseLock releases it and clears the field, so the next
 * acquire starts fresh.
 */
package com.obvono.dragonwizardmk;

import android.content.Context;
import android.os.PowerManager;

public class PushWakeLock {
	private static final String TAG = "wakeLock";
	private static PowerManager.WakeLock sCpuWakeLock = null;

	static void acquireWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
						PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG); 
			sCpuWakeLock.acquire();
		}
	}

	static void releaseLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
