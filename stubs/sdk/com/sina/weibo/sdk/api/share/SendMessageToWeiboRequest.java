package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in for the Sina Weibo SDK: a request sharing a single message. */
public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
