/*
 * Shows the service's user-agreement page in a WebView, keeps any link it follows inside that
 * WebView through webViewClient, and closes when myclick receives the back_agreement view.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UserAgreementActivity extends Activity {
	WebView about_web;
	String url = "http://api.radio-service.example/info/xieyi.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		about_web = (WebView) findViewById(R.id.about_web);
		about_web.getSettings().setDefaultTextEncodingName("utf-8");
		about_web.setWebViewClient(new webViewClient());
		about_web.loadDataWithBaseURL(url, null, "text/html", "utf-8", null);
		about_web.loadUrl(url);
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_agreement:
			finish();
			break;
		}
	}
}
