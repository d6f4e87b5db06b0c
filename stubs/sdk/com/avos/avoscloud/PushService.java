package com.avos.avoscloud;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for AVOS Cloud push: records the default callback Activity (defaultPushCallback) and
 * each subscribed channel with the Activity its pushes open (subscriptions). No push ever arrives.
 */
public class PushService {
	public static Class<? extends Activity> defaultPushCallback;
	public static final Map<String, Class<? extends Activity>> subscriptions = new LinkedHashMap<String, Class<? extends Activity>>();

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		subscriptions.put(channel, cls);
	}
}
