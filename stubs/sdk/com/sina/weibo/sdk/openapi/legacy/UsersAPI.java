package com.sina.weibo.sdk.openapi.legacy;

import org.json.JSONException;
import org.json.JSONObject;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK users API (a sign-in service, not rebuilt): show answers, on the
 * caller's thread, the profile JSON of the one stand-in user WeiboAuth signs in (no pictures);
 * an invalid token or another uid gets onError.
 */
public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		if (!String.valueOf(uid).equals(WeiboAuth.STANDIN_UID)) {
			listener.onError(new WeiboException("user does not exist: " + uid));
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("idstr", String.valueOf(uid));
			user.put("screen_name", WeiboAuth.STANDIN_NAME);
			user.put("name", WeiboAuth.STANDIN_NAME);
			user.put("gender", "n");
			user.put("profile_image_url", "");
			user.put("avatar_large", "");
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
