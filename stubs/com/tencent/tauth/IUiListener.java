// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): the answer of a sign-in, user-info
// or share call, called on the UI thread. A successful answer is a JSONObject.
package com.tencent.tauth;

public interface IUiListener {

    public void onComplete(Object response);

    public void onError(UiError e);

    public void onCancel();
}
