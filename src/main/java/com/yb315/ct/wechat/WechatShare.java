/*
 * Builds WeChat share requests and sends them through one IWXAPI held by a lazily made singleton.
 * shareWebpage and shareImage each fill a WXMediaMessage with its media object and thumbnail
 * bytes. Both hand it to send, which wraps it in a SendMessageToWX.Req and picks the scene.
 */
package com.yb315.ct.wechat;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb315.ct.base.App;

/**
 * Shares web pages and images to WeChat. scene 0 sends to a chat (微信), 1 to moments (朋友圈).
 */
public class WechatShare {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created on the first getInstance call and kept for the life of the process. getInstance is
     * synchronized, so two threads cannot each build one.
     */
    private static WechatShare instance;

    private IWXAPI api;

    private WechatShare() {
        api = WXAPIFactory.createWXAPI(App.getContext(), APP_ID, true);
    }

    /**
     * The first call needs App.onCreate to have run, since the API is built on the app context.
     */
    public static synchronized WechatShare getInstance() {
        if (instance == null) {
            instance = new WechatShare();
        }
        return instance;
    }

    public void registerApp() {
        api.registerApp(APP_ID);
    }

    public void shareWebpage(String url, String title, String description, byte[] thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.thumbData = thumb;
        send("webpage", message, scene);
    }

    public void shareImage(Bitmap bitmap, byte[] thumb, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.thumbData = thumb;
        send("img", message, scene);
    }

    private void send(String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type plus the current time, such as "img" followed by the
        // milliseconds, so requests sent at different moments get different tags.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // Only scene 1 goes to the timeline; 0 and any other value go to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
