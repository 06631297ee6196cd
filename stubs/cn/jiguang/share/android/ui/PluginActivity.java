// Stand-in for JShare's page base (cn.jiguang.share.android.ui.PluginActivity): a page run inside the
// activity it is attached to.
package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.content.Context;

public class PluginActivity {
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return activity;
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public void onBackPress() {
	}
}
