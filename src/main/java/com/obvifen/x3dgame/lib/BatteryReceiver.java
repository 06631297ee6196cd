/*
 * Converts each battery broadcast into a whole percentage for Unity3DHelper.setLevel.
 */
package com.obvifen.x3dgame.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery charge, in percent, for Unity3DHelper.getLevel.
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates: level 45 on scale 50 gives 90. A missing scale counts as
		// 100.
		Unity3DHelper.setLevel(level * 100 / scale);
	}
}
