package com.BravoZa.boinradio;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * loopj 1.4.4 (the version whose callbacks the app overrides) reaches a request's callbacks from its
 * Handler through a weak reference only. A test's main looper runs only when the test idles it, so a
 * garbage collection in between loses answers without a sign. This shadow, registered for every test
 * in robolectric.properties, holds the callbacks for as long as their Handler lives.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {

	@RealObject
	private Object handler;

	@SuppressWarnings("unused")
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		Shadow.invokeConstructor(handler.getClass(), handler, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
