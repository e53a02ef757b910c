/*
 * Stand-in for the WeChat SDK's WXMediaMessage (the WeChat app is a host program): the message
 * of a share request, with one media object (text or web page).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
