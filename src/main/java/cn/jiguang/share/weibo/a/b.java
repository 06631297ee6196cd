/*
 * Click listener for the title bar's left view: it reports the cancel through the activity's
 * bridge method, then finishes the activity.
 */
package cn.jiguang.share.weibo.a;

import android.view.View;

class b
        implements View.OnClickListener
{
    final a activity;

    b(a activity) {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        a.access$5200(activity);
        activity.finish();
    }
}
