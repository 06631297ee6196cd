/*
 * Adapts the banners for a list that leaves out the first one: row p shows banner p+1. Each row is
 * the banner's own ImageView, whose picture starts loading in the constructor.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/**
 * The list beside the fixed first image: every banner after the first. A tap passes the banner's
 * link to the listener while NPBannerFragment.clickable is open; a tap that finds it closed sets
 * imglistclick.
 */
public class NPImgListAdapter extends BaseAdapter {
	public static boolean imglistclick = false;
	private List<NPBannerData> npBannerDataList;
	private OnPreEventListListener preEventListListener = null;

	public NPImgListAdapter(Activity act, List<NPBannerData> list) {
		npBannerDataList = list;
		// Starts at index 1 because the first banner is not part of this list; its image is not
		// loaded here.
		for (int i = 1; i < list.size(); i++) {
			list.get(i).getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			NPToolListActivity.npBitmapUtils.disPlay(list.get(i).getImageView(), list.get(i).getBannerUrl());
		}
	}

	public void setPreEventListListener(OnPreEventListListener listener) {
		preEventListListener = listener;
	}

	@Override
	public int getCount() {
		// Math.max keeps the count at 0 for an empty list instead of -1. For example, 4 banners
		// give 3 rows.
		return Math.max(0, npBannerDataList.size() - 1);
	}

	@Override
	public NPBannerData getItem(int position) {
		// Row 0 maps to banner 1, so getItem(2) of a 4-banner list is the last banner.
		return npBannerDataList.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used. The banner's single ImageView is returned every time, and a new
		// click listener replaces the previous one.
		final NPBannerData data = getItem(position);
		data.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NPBannerFragment.clickable) {
					imglistclick = true;
				} else if (preEventListListener != null) {
					// The gate is closed before the listener is called, so any further tap only
					// sets imglistclick until other code reopens it. With the gate open but no
					// listener set, a tap does nothing and leaves the gate open.
					NPBannerFragment.clickable = false;
					// Code 1, an empty message and uid 0 are fixed; the banner supplies the link
					// type, the pre-registration id and the link URL.
					preEventListListener.onProcessListDoneEvent(1, "", data.getLinkType(), data.getPreAppID(), data.getWebViewUrl(), 0);
				}
			}
		});
		return data.getImageView();
	}

	public interface OnPreEventListListener {
		void onProcessListDoneEvent(int code, String message, int bantype, String preAppID, String listweburl, long uid);
	}
}
