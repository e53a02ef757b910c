/*
 * Stand-in for the WeChat SDK's SendMessageToWX (the WeChat app is a host program): the share
 * request the app builds.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** A request that sets no scene (0) goes to a chat. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
