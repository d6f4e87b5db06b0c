package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for ShareSDK (QQ, QZone and WeChat moments sharing through apps not on this device).
 * Every Platform.share is recorded, in order, in the static list shared (platform name, share type,
 * title, title URL, text, URL, site).
 */
public class ShareSDK {
	public static final List<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
