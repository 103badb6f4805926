/*
 * Checks ShareUtil's WeChat sharing and invite paths through MainActivity under Robolectric.
 * installWeChat registers a com.tencent.mm package that carries the WeChat SDK's own signature
 * constant, so that isWXAppInstalled passes and shares leave as started activities. sentToWeChat
 * reads the extras into which the SDK has written the message's fields. The invite test goes the
 * other way: it builds a WeChat request intent and launches with it.
 */
package com.pelranor.vking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lorretia.vking.aligames.MainActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Real image decoding, so that a missing file decodes to nothing as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest
{
    /**
     * Holds the latest launch's controller, which is closed after each test; a test that launches
     * twice closes the first controller itself before reassigning it.
     */
    private ActivityController<MainActivity> controller;

    /** Stands in WeChat's app: its package, with the signature that the SDK checks. */
    private static void installWeChat() throws Exception {
        // The constant is private and static, so it is read reflectively with get(null), and the
        // fake package's signature then equals it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Registers the package with the application's shadow package manager, where the SDK looks
        // it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /** Unregisters the receiver from the SDK stand-in, which outlives each test. */
    @After
    public void close() {
        controller.close();
    }

    private static Bundle sentToWeChat(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started activity, so successive calls read successive shares,
        // and each one must target the com.tencent.mm package.
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    @Test
    public void sharesWebpageAndImageToWeChat() throws Exception {
        installWeChat();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity.isWXAppInstalled());

        activity.ShareWebpage("https://example.org/room", "Title", "Come", 1);
        Bundle sent = sentToWeChat(activity);
        // The SDK writes the request into these extra keys, so each key asserted holds one field
        // of the message built by ShareWebpage.
        assertEquals("https://example.org/room", sent.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Title", sent.getString("_wxobject_title"));
        assertEquals("Come", sent.getString("_wxobject_description"));
        assertEquals(1, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The webpage thumbnail is decoded from the share_icon drawable, so it must not be empty.
        assertTrue(sent.getByteArray("_wxobject_thumbdata").length > 0);

        File file = File.createTempFile("shot", ".png");
        // A 400 by 300 solid-colour PNG in a temp file stands for a screenshot; ShareImage decodes
        // it and also scales it to a 120 by 120 thumbnail.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.ShareImage(file.getPath(), "Shot", "Mine", 0);
        sent = sentToWeChat(activity);
        assertEquals("Shot", sent.getString("_wxobject_title"));
        assertEquals("Mine", sent.getString("_wxobject_description"));
        assertEquals(0, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(sent.getByteArray("_wximageobject_imageData").length > 0);
        assertTrue(sent.getByteArray("_wxobject_thumbdata").length > 0);

        // A file that doesn't exist decodes to null, so ShareImage logs and returns before
        // sending, and no activity starts.
        activity.ShareImage(new File(file.getParent(), "missing.png").getPath(), "Shot", "Mine", 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wxAppIsNotInstalledWithoutWeChat() {
        assertFalse(launch(new Intent(Intent.ACTION_MAIN)).isWXAppInstalled());
    }

    @Test
    public void weChatInviteGivesRoomToken() throws Exception {
        installWeChat();
        assertEquals("", launch(new Intent(Intent.ACTION_MAIN)).GetInviteRoomToken());
        // Closed here because the next launch reassigns controller, and close would then reach
        // only the second one.
        controller.close();

        WXAppExtendObject invite = new WXAppExtendObject();
        invite.extInfo = "room-42";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(invite);
        Bundle extras = new Bundle();
        // The request writes its message, extInfo included, into the extras that the intent
        // carries.
        req.toBundle(extras);
        // The content names this app's WeChat app id; the checksum extra is a.a's result over the
        // same content, version and package.
        String content = "weixin://sendreq?appid=" + MainActivity.WX_APP_ID;
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 4);
        // Launching with this intent must give back the invite's extInfo as the room token.
        assertEquals("room-42", launch(intent).GetInviteRoomToken());
    }
}
