/*
 * Shares web pages and images to WeChat through the app's registered api, and keeps the room
 * token that a WeChat room invite brings when it opens the app.
 */
package com.pelranor.vking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class ShareUtil implements IWXAPIEventHandler
{
    private static final String TAG = "ShareUtil";
    private static final int THUMB_SIZE = 120;

    private final IWXAPI api;
    private final Context context;
    /** The room token of the last WeChat invite, "" until one comes. */
    private String inviteRoomToken = "";

    public ShareUtil(IWXAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    /** scene is WeChat's: 0 chat, 1 moments, 2 favourites. */
    public void ShareWebpage(String url, String title, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        send(webpage, BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon), title, description, scene);
    }

    /** url is the path of a local image file, such as a screenshot that Unity saved. */
    public void ShareImage(String url, String title, String description, int scene) {
        Bitmap image = BitmapFactory.decodeFile(url);
        if (image == null) {
            Log.e(TAG, "ShareImage: can't read the image " + url);
            return;
        }
        send(new WXImageObject(image), Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true), title, description, scene);
    }

    private void send(WXMediaMessage.IMediaObject object, Bitmap thumb, String title, String description, int scene) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        message.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /** Takes the room token from a WeChat invite; an intent that isn't WeChat's is left alone. */
    public void onJoinRoom(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req) {
            WXMediaMessage message = ((ShowMessageFromWX.Req) req).message;
            if (message != null && message.mediaObject instanceof WXAppExtendObject) {
                inviteRoomToken = ((WXAppExtendObject) message.mediaObject).extInfo;
            }
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }

    public String GetInviteRoomToken() {
        return inviteRoomToken;
    }
}
