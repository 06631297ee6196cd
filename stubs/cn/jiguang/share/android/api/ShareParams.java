// Stand-in for JShare's share content (cn.jiguang.share.android.api.ShareParams).
package cn.jiguang.share.android.api;

public class ShareParams {
	private int shareType;
	private String imagePath;

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getShareType() {
		return shareType;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
