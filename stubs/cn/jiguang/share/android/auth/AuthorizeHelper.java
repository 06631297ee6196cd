// Stand-in for JShare's authorization step (cn.jiguang.share.android.auth.AuthorizeHelper): no
// platform to authorize with here; a cancel is logged.
package cn.jiguang.share.android.auth;

import android.util.Log;

public class AuthorizeHelper {
	public void onAuthCancle() {
		Log.d("JShare", "authorization cancelled");
	}
}
