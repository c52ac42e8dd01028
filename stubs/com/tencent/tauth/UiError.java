// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): the error passed to
// IUiListener.onError. The stand-in's calls do not fail, so none is ever made.
package com.tencent.tauth;

/**
 * Has no fields in this stub, unlike the QQ SDK's UiError, which carries errorCode, errorMessage
 * and errorDetail.
 */
public class UiError {
}
