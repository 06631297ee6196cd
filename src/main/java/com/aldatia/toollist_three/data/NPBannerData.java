/*
 * Holds one banner's server fields (position, image URL, link URL, link type and pre-registration
 * app id) together with the ImageView and dot view that show it. The adapters read the links from
 * it and use its ImageView directly as their page or row.
 */
package com.aldatia.toollist_three.data;

import android.view.View;
import android.widget.ImageView;

/**
 * One banner of the tool list as the server sends it, with the page image and the dot that show it.
 */
public class NPBannerData {
	private int index;
	private String bannerUrl;
	private String webViewUrl;
	/**
	 * Passed unchanged as bantype to the adapters' tap listeners.
	 */
	private int linkType;
	/**
	 * Passed unchanged as preAppID to the adapters' tap listeners.
	 */
	private String preAppID;
	/**
	 * The pager and the list both return this same object as their view. Android lets a view have
	 * only one parent, so it can be shown in only one container at a time.
	 */
	private ImageView imageView;
	private View dotView;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public String getPreAppID() {
		return preAppID;
	}

	public void setPreAppID(String preAppID) {
		this.preAppID = preAppID;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public View getDotView() {
		return dotView;
	}

	public void setDotView(View dotView) {
		this.dotView = dotView;
	}
}
