package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for AVOS Cloud push (a push service, not rebuilt): records the ids it was initialised
 * with (applicationId, clientKey; null before). Each initialize starts a fresh record, as a new
 * process would: no subscriptions, no default callback, a new empty current installation.
 */
public class AVOSCloud {
	public static String applicationId;
	public static String clientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		AVOSCloud.applicationId = applicationId;
		AVOSCloud.clientKey = clientKey;
		PushService.defaultPushCallback = null;
		PushService.subscriptions.clear();
		AVInstallation.current = new AVInstallation();
	}
}
