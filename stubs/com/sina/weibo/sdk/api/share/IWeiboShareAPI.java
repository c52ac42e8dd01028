// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the share interface to the Weibo
// client.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {

    /** True when a Weibo client able to share is installed. */
    public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

    public boolean registerApp();

    public boolean isWeiboAppSupportAPI();

    /** The client's share API level; 10351 and above take text and image together. */
    public int getWeiboAppSupportAPI();

    /** True when the request was sent to the client. */
    public boolean sendRequest(BaseRequest request);
}
