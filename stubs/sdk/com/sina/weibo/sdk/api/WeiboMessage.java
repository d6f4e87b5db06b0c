package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK single share message (only text is shared here). */
public class WeiboMessage {
	public TextObject mediaObject;
}
