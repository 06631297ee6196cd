// Stand-in for JShare's SinaWeibo platform (cn.jiguang.share.weibo.SinaWeibo): its name.
package cn.jiguang.share.weibo;

public class SinaWeibo {
	public static final String Name = "SinaWeibo";
}
