package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: share records the parameters in ShareSDK.shared, then calls the
 * listener's onComplete on a new background (daemon) thread, as the real SDK calls back off the
 * main thread.
 */
public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		params.platform = name;
		ShareSDK.shared.add(params);
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		}, "sharesdk-" + name);
		t.setDaemon(true);
		t.start();
	}

	public static class ShareParams {
		public String platform;
		public int shareType;
		public String title;
		public String titleUrl;
		public String text;
		public String url;
		public String site;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setSite(String site) {
			this.site = site;
		}
	}
}
