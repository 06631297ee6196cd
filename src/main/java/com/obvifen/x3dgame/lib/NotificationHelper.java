/*
 * Each public call wraps its PushService method in a Runnable and passes it to call, which runs it
 * at once when a service is set and queues it otherwise. setNotificationService takes a service
 * connection's arguments and drains the queue in order. unbindService only drops the reference, so
 * later calls queue until the next binder arrives.
 */
package com.obvifen.x3dgame.lib;

import android.content.ComponentName;
import android.os.IBinder;

import com.obvifen.x3dgame.PushService;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's calls to PushService. Calls made while no service is bound are kept and run, in order,
 * when the binder arrives.
 */
public class NotificationHelper {
	private static PushService mService = null;
	private static final List<Runnable> mPending = new ArrayList<Runnable>();

	public static void scheduleNotification(final int idx, final int fireInMinutes, final String alertTitle,
			final String alertBody, final int minuteInterval) {
		call(new Runnable() {
			public void run() {
				mService.schedule(idx, fireInMinutes, alertTitle, alertBody, minuteInterval);
			}
		});
	}

	public static void unscheduleNotification(final int idx) {
		call(new Runnable() {
			public void run() {
				mService.unschedule(idx);
			}
		});
	}

	public static void unscheduleAllNotifications() {
		call(new Runnable() {
			public void run() {
				mService.unscheduleAll();
			}
		});
	}

	public static void readyForNotificationService() {
		call(new Runnable() {
			public void run() {
				mService.clearShown();
			}
		});
	}

	public static void setForgroundProcName(final String name) {
		call(new Runnable() {
			public void run() {
				mService.setForgroundProcName(name);
			}
		});
	}

	public static synchronized void setNotificationService(ComponentName name, IBinder service) {
		// A null binder clears the service but leaves any queued calls waiting.
		mService = service == null ? null : ((PushService.PushBinder) service).getService();
		if (mService != null) {
			for (Runnable r : mPending)
				r.run();
			mPending.clear();
		}
	}

	public static synchronized void unbindService() {
		mService = null;
	}

	/**
	 * This shares the class lock with the setters, so no call can slip in between draining the
	 * queue and setting mService. Queued runnables run while that lock is held.
	 */
	private static synchronized void call(Runnable r) {
		if (mService == null)
			mPending.add(r);
		else
			r.run();
	}
}
