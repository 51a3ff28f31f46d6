/*
 * Stand-in for the WeChat open SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): a message to share,
 * with its title, description and thumbnail image bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public IMediaObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
