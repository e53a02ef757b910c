/*
 * Stand-in for the WeChat SDK's WXWebpageObject (the WeChat app is a host program): a web page
 * card.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
