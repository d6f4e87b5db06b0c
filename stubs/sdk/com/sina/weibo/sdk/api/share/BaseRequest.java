package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK: a share request. */
public abstract class BaseRequest {
	public String transaction;
}
