/*
 * Binding returns a PushBinder whose getService gives the caller this same instance, which it uses
 * to schedule, cancel and set the process name. Each alarm starts the service again, and
 * onStartCommand turns the alarm's extras into a posted notification. The process name lives only
 * in a field, so a service started fresh knows it only from a Name extra. The id set in
 * preferences grows with schedule and shrinks with unschedule.
 */
package com.obvifen.x3dgame;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local notifications for the game. Each scheduled notification is an AlarmManager alarm that
 * starts this service with the notification's extras; the service posts it unless the named
 * process is in front. The ids of scheduled alarms are kept in preferences so they can all be
 * cancelled after a restart.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";
	private static final String CHANNEL = "x3dgame";
	private final IBinder mBinder = new PushBinder();
	/**
	 * Null until set. While it is null, isInFront reports false, so every notification is posted.
	 */
	private String mProcName = null;

	public class PushBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("Name"))
				mProcName = intent.getStringExtra("Name");
			// Only alarm intents carry idx. A start that only sets Name posts nothing.
			if (intent.hasExtra("idx"))
				show(intent.getIntExtra("idx", 0), intent.getStringExtra("title"), intent.getStringExtra("body"));
		}
		return START_NOT_STICKY;
	}

	public void setForgroundProcName(String name) {
		mProcName = name;
	}

	public void schedule(int idx, int fireInMinutes, String title, String body, int minuteInterval) {
		Intent i = new Intent(this, PushService.class);
		i.putExtra("idx", idx);
		i.putExtra("title", title);
		i.putExtra("body", body);
		// The request code idx gives each id its own PendingIntent. Scheduling the same idx again
		// updates its extras, and because the PendingIntent matches, the new alarm replaces the
		// earlier one.
		PendingIntent pi = PendingIntent.getService(this, idx, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The long constant keeps the product in long arithmetic. For example, 30 minutes puts the
		// alarm 1,800,000 ms from now.
		long at = System.currentTimeMillis() + fireInMinutes * 60000L;
		// An interval of zero or less gives a single alarm. An interval of 1440 repeats it every
		// 86,400,000 ms.
		if (minuteInterval > 0)
			am.setRepeating(AlarmManager.RTC_WAKEUP, at, minuteInterval * 60000L, pi);
		else
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
		// ids() returns a copy, so the set that preferences handed out is never edited in place.
		Set<String> ids = ids();
		ids.add(String.valueOf(idx));
		prefs().edit().putStringSet("ids", ids).apply();
		Log.d(TAG, "schedule " + idx + " in " + fireInMinutes + " min, every " + minuteInterval);
	}

	public void unschedule(int idx) {
		// PendingIntent matching ignores extras, so a bare intent with the same request code finds
		// the alarm that schedule made.
		PendingIntent pi = PendingIntent.getService(this, idx, new Intent(this, PushService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pi);
		Set<String> ids = ids();
		ids.remove(String.valueOf(idx));
		prefs().edit().putStringSet("ids", ids).apply();
	}

	public void unscheduleAll() {
		// ids() is read once into a copy, so when unschedule rewrites the stored set, this loop is
		// not disturbed.
		for (String id : ids())
			unschedule(Integer.parseInt(id));
	}

	/** The game is up: the notifications already shown are cleared. */
	public void clearShown() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(TAG, MODE_PRIVATE);
	}

	private Set<String> ids() {
		return new HashSet<String>(prefs().getStringSet("ids", new HashSet<String>()));
	}

	private boolean isInFront() {
		List<ActivityManager.RunningAppProcessInfo> procs =
				((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (procs == null || mProcName == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : procs) {
			if (mProcName.equals(p.processName)
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	private void show(int idx, String title, String body) {
		if (isInFront()) {
			Log.d(TAG, "in front, not shown: " + idx);
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists keeps the importance the user chose, so doing
			// it on every post changes nothing for the user.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL,
					getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(this, CHANNEL);
		} else {
			b = new Notification.Builder(this);
		}
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		b.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, idx, launch, PendingIntent.FLAG_IMMUTABLE));
		// Posting with an idx that is already on screen replaces that notification.
		nm.notify(idx, b.build());
	}
}
