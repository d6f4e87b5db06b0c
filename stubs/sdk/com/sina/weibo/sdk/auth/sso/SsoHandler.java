package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK single sign-on: there is no Weibo app to hand over to, so
 * authorize shows WeiboAuth's consent dialog and authorizeCallBack has nothing to receive.
 */
public class SsoHandler {
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		auth.anthorize(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
