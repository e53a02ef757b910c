/*
 * Stand-in for the WeChat SDK's IWXAPI (the WeChat app is a host program): the calls the share
 * screens make. WXAPIFactory hands out an installed WeChat that accepts every request.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	/** The WeChat API level the installed app supports. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
