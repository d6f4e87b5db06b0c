/*
 * Stores the Weibo token's uid, token string and expiry time under fixed keys in the
 * com_weibo_sdk_android preferences.
 */
package com.BravoZa.boinradio.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Saves the Weibo token where LoginActivity.readAccessToken and MainActivity.readAccessToken read it.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously, so a read made right after this sees the new token.
		editor.commit();
	}

}
