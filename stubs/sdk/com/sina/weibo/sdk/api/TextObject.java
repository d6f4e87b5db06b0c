package com.sina.weibo.sdk.api;

/** Stand-in for the Sina Weibo SDK share message: its text. */
public class TextObject {
	public String text;
}
