package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: the Weibo app's answer to a share. */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
