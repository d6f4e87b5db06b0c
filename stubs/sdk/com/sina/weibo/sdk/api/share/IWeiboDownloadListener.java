package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: the "install the Weibo app" prompt's callback. */
public interface IWeiboDownloadListener {
	void onCancel();
}
