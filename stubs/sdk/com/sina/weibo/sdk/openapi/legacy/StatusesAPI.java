package com.sina.weibo.sdk.openapi.legacy;

/** Stand-in for the Sina Weibo SDK statuses API: the app only declares a field of this type. */
public class StatusesAPI {
}
