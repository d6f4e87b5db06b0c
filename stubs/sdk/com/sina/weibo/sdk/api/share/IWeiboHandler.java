package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: the receiver of share answers. */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
