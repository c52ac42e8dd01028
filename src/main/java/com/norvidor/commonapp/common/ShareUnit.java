/*
 * Shares a local image file through the QQ, WeChat and Sina Weibo SDKs, adding text or a title for
 * WeChat and Weibo. The WeChat and Weibo API objects are created on first use and cached in
 * fields, while a QQ auth object is built on each QQ share. Each route checks that the image file
 * exists and shows image_not_exist otherwise. WeChat sends to friend chat or timeline according to
 * a type code, and Weibo picks a multi-part or single message depending on the API level the
 * installed client reports.
 */
package com.norvidor.commonapp.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

public class ShareUnit {
    private Context mContext;
    public ShareUnit( Context context){
        mContext = context;
    }
    /**
     * Created on the first shareToSinaWeiBo call and reused by sendMessage and the send helpers
     * afterwards.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * 分享图片到QQ
     * 
     * @param path
     */
    public void shareToQQ( String path) {
        
        // The file must exist before the request bundle is built; the bundle keys and their int
        // values are passed to the QQ SDK unchanged.
        File file = new File(path);
        if(file.exists()){
            final Bundle params = new Bundle();
            params.putString("imageLocalUrl", path);
            params.putString("appName", mContext.getString(R.string.app_name));
            params.putInt("req_type", 5);
            params.putInt("cflag", 0);
            doShareToQQ(params);
        }else{
            Toast.makeText(mContext, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            
        }
    }
    /**
     * Shared by both WeChat entry points; the first of them to run creates and registers it, and
     * later calls reuse it.
     */
    private IWXAPI   mWeixinApi;
    
    public void shareToWeixin( String path, String content) {
        if (null == mWeixinApi) {
            mWeixinApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
            // 将该app注册到微信
            mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        // Type 1 selects the friend-chat scene in sendToWeiXin.
        sendToWeiXin(1, path,content);
    }

    public void shareToWeixinSns(String path, String content) {
        if (null == mWeixinApi) {
            mWeixinApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
            // 将该app注册到微信
            mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        // Type 2 selects the timeline scene in sendToWeiXin.
        sendToWeiXin(2, path,content);
    }
    
    public void shareToSinaWeiBo( String path, String content) {
        // 创建微博api对象
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
        }
        try {
            // 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
            if (mWeiboShareAPI.checkEnvironment(true)) {
                // The app is registered only after the environment check passes; sendMessage then
                // chooses the message form.
                mWeiboShareAPI.registerApp();
                sendMessage(path,content);
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
            // The SDK's exception text is shown to the user as a long toast.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    
    private void doShareToQQ( final Bundle params) {
        // A new QQAuth and QQShare are built on every share and are not kept.
        QQAuth mQQAuth = QQAuth.createInstance("YOUR_TENCENT_APP_ID", mContext.getApplicationContext());
        final QQShare mQQShare = new QQShare(mContext, mQQAuth.getQQToken());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The share runs on a new thread, and mContext is cast to Activity, so this class
                // must be built with an Activity for QQ sharing. The listener methods are empty,
                // so the outcome is not reported back.
                mQQShare.shareToQQ((Activity) mContext, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onComplete( Object response) {
                    }
                    @Override
                    public void onError( UiError e) {
                    }
                });
            }
        }).start();
    }
    
    /**
     * 发送到微信
     * 
     * @param type
     *            (1: 发送到微信好友; 2: 发送到微信朋友圈)
     */
    private void sendToWeiXin( int type, String path, String title) {
        // The flag holds isWXAppInstalled(); without the app, only the unfound_weixin toast is
        // shown.
        boolean isPaySupported = mWeixinApi.isWXAppInstalled();
        if (isPaySupported) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.vendor.example";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(mContext, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);
            // Replaces the webpage object given to the constructor, so the message sent carries
            // the image file plus the title.
            msg.mediaObject = imgObj;
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // The thumbnail is 150 by 150. createScaledBitmap can return the source bitmap itself,
            // so the source is recycled only when a new bitmap was made, otherwise the thumbnail
            // would be recycled too.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            if (thumbBmp != bmp) bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based id such as "img1234" tags this request.
            req.transaction = this.buildTransaction("img");
            req.message = msg;
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                // Any other type leaves the request's scene at its default value.
                default:
                    break;
            }
            mWeixinApi.sendReq(req);
        } else {
            Toast.makeText(mContext, R.string.unfound_weixin, Toast.LENGTH_SHORT).show();
        }
    }
    
    private String buildTransaction( final String type) {
        // A null type gives the bare millisecond count; otherwise the type is prefixed, so "img"
        // at 1234 ms gives "img1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sendMessage(String path, String content) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // Clients reporting 10351 or higher get the multi-part message; lower levels get
                // the single-message form.
                if (supportApi >= 10351) {
                    sendMultiMessage(path,content);
                } else {
                    sendSingleMessage(path,content);
                }
            } else {
                Toast.makeText(mContext, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
    }

    private void sendMultiMessage(String path, String content) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        weiboMessage.textObject = textObject;

        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(mContext, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
         ImageObject imageObject = new ImageObject();
         imageObject.setImageObject(bmp);
         // The multi-part message carries both the text and the decoded image in separate slots.
         weiboMessage.imageObject = imageObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        
            mWeiboShareAPI.sendRequest(request);
        
    }

    private void sendSingleMessage(String path, String content) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        weiboMessage.mediaObject = textObject;

        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(mContext, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
         ImageObject imageObject = new ImageObject();
         imageObject.setImageObject(bmp);
         // This assignment overwrites the text object set just above, so the single message ends
         // up carrying only the image.
         weiboMessage.mediaObject = imageObject;

         // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        
            mWeiboShareAPI.sendRequest(request);
        
    }
}
