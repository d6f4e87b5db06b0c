package com.sina.weibo.sdk.api.share;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.TextObject;

/**
 * Stand-in for the Sina Weibo SDK share entry (the Weibo app is a device-side program, not rebuilt).
 * The API it makes reports the Weibo app installed at API level 10351 and records the text of each
 * request's TextObject in the static list sent (in order), answering true; no answer comes back.
 */
public class WeiboShareSDK {
	public static final List<String> sent = new ArrayList<String>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				TextObject text = null;
				if (request instanceof SendMultiMessageToWeiboRequest && ((SendMultiMessageToWeiboRequest) request).multiMessage != null)
					text = ((SendMultiMessageToWeiboRequest) request).multiMessage.textObject;
				else if (request instanceof SendMessageToWeiboRequest && ((SendMessageToWeiboRequest) request).message != null)
					text = ((SendMessageToWeiboRequest) request).message.mediaObject;
				if (text != null)
					sent.add(text.text);
				return true;
			}
		};
	}
}
