// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the kinds of content a share message
// carries.
package com.sina.weibo.sdk.api;

/**
 * The SDK's base class carries a title, description, thumbnail and action URL, all absent here.
 */
public abstract class BaseMediaObject {
}
