package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK multi-part share message (only text is shared here). */
public class WeiboMultiMessage {
	public TextObject textObject;
}
