/*
 * Stand-in for the WeChat open SDK's IMediaObject (com.tencent.mm.sdk.modelmsg): the content of a
 * shared message (here only a web page).
 */
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
