package com.sina.weibo.sdk.auth;

import java.util.UUID;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK sign-in (a sign-in service, not rebuilt). anthorize shows a plain
 * consent dialog on the calling Activity: its positive button grants a fresh token for the one
 * stand-in user (Bundle uid, access_token, expires_in in seconds), its negative button or a cancel
 * calls onCancel.
 */
public class WeiboAuth {
	public static final String STANDIN_UID = "1000000001";
	public static final String STANDIN_NAME = "weibo_standin";
	static final String EXPIRES_IN = "157680000";

	private final Context context;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
	}

	public void anthorize(final WeiboAuthListener listener) {
		new AlertDialog.Builder(context)
				.setMessage("Sign in to Weibo (stand-in) as " + STANDIN_NAME + "?")
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("uid", STANDIN_UID);
						values.putString("access_token", UUID.randomUUID().toString());
						values.putString("expires_in", EXPIRES_IN);
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}
}
