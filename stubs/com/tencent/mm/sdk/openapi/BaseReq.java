// Stand-in for the WeChat SDK (share is not rebuilt): a request to the WeChat client, named by its
// transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
