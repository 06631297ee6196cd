/*
 * Feeds the banner pager. The constructor stretches each banner's ImageView and starts its
 * download. instantiateItem adds that same ImageView to the pager and returns it as the page's
 * key, and destroyItem removes it again.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/**
 * One page per banner, in list order. A tap passes the banner's link to the listener while
 * NPBannerFragment.clickable is open, and closes it.
 */
public class NPPagerAdapter extends PagerAdapter {
	private List<NPBannerData> npBannerDataList;
	private OnPreEventListener preEventListener = null;

	public NPPagerAdapter(Activity act, List<NPBannerData> list) {
		npBannerDataList = list;
		for (NPBannerData data : list) {
			data.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			NPToolListActivity.npBitmapUtils.disPlay(data.getImageView(), data.getBannerUrl());
		}
	}

	public void setPreEventListener(OnPreEventListener listener) {
		preEventListener = listener;
	}

	@Override
	public int getCount() {
		return npBannerDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its view, which is why instantiateItem returns the ImageView
		// itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final NPBannerData data = npBannerDataList.get(position);
		ImageView imageView = data.getImageView();
		// A listener is set each time the page is made, and it replaces any earlier one on the
		// same view.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the gate closed or no listener set, a tap does nothing; unlike the list
				// adapter, no flag is recorded.
				if (NPBannerFragment.clickable && preEventListener != null) {
					NPBannerFragment.clickable = false;
					// Code 1, an empty message and uid 0 are fixed; the banner supplies the link
					// type, the pre-registration id and the link URL.
					preEventListener.onProcessDoneEvent(1, "", data.getLinkType(), data.getPreAppID(), data.getWebViewUrl(), 0);
				}
			}
		});
		// Because the view is reused, destroyItem must have removed it before the pager asks for
		// this page again; a view can have only one parent.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnPreEventListener {
		void onProcessDoneEvent(int code, String message, int bantype, String preAppID, String weburl, long uid);
	}
}
