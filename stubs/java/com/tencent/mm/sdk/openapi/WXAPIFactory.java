/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the WeChat app is a host program): behaves as an
 * installed WeChat that supports the timeline, accepts each request and keeps the last one in
 * lastReq, so a run can read what the app sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The API level of the installed WeChat: the first one that posts to the timeline. */
	public static final int SUPPORT_API = 0x21020001;

	public static volatile SendMessageToWX.Req lastReq;

	/**
	 * The context, app id and signature flag are all ignored here.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
