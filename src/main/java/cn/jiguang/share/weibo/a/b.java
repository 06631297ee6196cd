package cn.jiguang.share.weibo.a;

import android.view.View;

class b
        implements View.OnClickListener
{
    final a a_3;

    b(a activity) {
        this.a_3 = activity;
    }

    public void onClick(View view)
    {
        a.access$5200(a_3);
        a_3.finish();
    }
}
