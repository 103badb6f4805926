package com.lorretia.vking.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Ext argument for Pay; payReportsOnlyPaidOrders renames its sign key to show that an ext
     * without that key never reaches the pay exit log.
     */
    private static final String PAY_EXT = "{\"notifyUrl\":\"n\",\"cpOrderId\":\"c\",\"accountId\":\"a\",\"amount\":\"6\",\"serverId\":\"s\",\"signType\":\"MD5\",\"sign\":\"x\"}";
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    /**
     * setup runs create, start and resume before the activity is returned.
     */
    private MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Unregisters the receivers from the SDK stand-in, which outlives each test. */
    @After
    public void close() {
        controllers.forEach(ActivityController::close);
        UCGameSdk.paidForTests = false;
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    /**
     * Gives the messages logged for one ThirdChannel method with the prefix cut off; for example,
     * a logged "UnitySendMessage ThirdChannel U3D_OnLogout " yields a single empty string, as
     * logoutReachesUnityWithoutExiting expects.
     */
    private static List<String> sentToUnity(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "UnitySendMessage ThirdChannel " + method + " ";
        log("Unity").stream().filter(m -> m.startsWith(prefix)).forEach(m -> messages.add(m.substring(prefix.length())));
        return messages;
    }

    @Test
    public void launchOnlineInitsWithPullupInfoAndCrashReporting() {
        // When both a data URI and a data extra are given, pullup_info takes the URI; without the
        // URI, the second launch passes the extra.
        launch(new Intent(Intent.ACTION_MAIN, Uri.parse("vking://room?id=1")).putExtra("data", "extra"));
        launch(new Intent(Intent.ACTION_MAIN).putExtra("data", "extra"));
        assertEquals(List.of("initSdk pullup_info=vking://room?id=1", "initSdk pullup_info=extra"), log("UCGameSdk"));
        assertTrue(log("Unity").contains("SDK初始化成功"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
    }

    @Test
    public void launchOfflineAsksForSettingsThenInits() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Null active network info is the offline case that APNUtil.isNetworkAvailable reports as
        // false.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("data", "extra"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(log("UCGameSdk").isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Coming back from settings while online leads to init, but the launch's data extra is not
        // passed on, so pullup_info logs null.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("initSdk pullup_info=null"), log("UCGameSdk"));
    }

    @Test
    public void duplicateLaunchFinishesWithoutSdkOrShareUtil() {
        // This controller is not added to controllers, so the test tears it down itself below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        MainActivity activity = controller.setup().get();
        assertTrue(activity.isFinishing());
        // Destroying must get through even though neither the SDK nor ShareUtil was set up; the
        // only onResume message is the repeat notice.
        controller.pause().stop().destroy();
        assertTrue(log("UCGameSdk").isEmpty());
        assertEquals(List.of("is repeat activity!"), log("onResume"));
    }

    @Test
    public void initFailedEventShowsToast() {
        launch();
        UCGameSdk.defaultSdk().raise(2, "failed");
        assertEquals("SDK初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsSidAndLogsInAgainAfterFailure() {
        MainActivity activity = launch();
        activity.Login();
        List<String> logins = sentToUnity("U3D_OnLoginSucceed");
        assertEquals(1, logins.size());
        assertTrue(logins.get(0).matches("[0-9a-f-]{36} none"));

        // Event 5 makes the activity log in again, so a second, different UUID reaches Unity.
        UCGameSdk.defaultSdk().raise(5, "failed");
        logins = sentToUnity("U3D_OnLoginSucceed");
        assertEquals(2, logins.size());
        assertNotEquals(logins.get(0), logins.get(1));
    }

    @Test
    public void logoutReachesUnityWithoutExiting() {
        MainActivity activity = launch();
        activity.Logout();
        assertFalse(activity.isFinishing());
        assertEquals(List.of(""), sentToUnity("U3D_OnLogout"));
    }

    @Test
    public void exitEventGoesHome() {
        MainActivity activity = launch();
        UCGameSdk.defaultSdk().raise(15, "exit");
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void submitRoleDataPassesLevelAndTimeAsLong() {
        MainActivity activity = launch();
        // Level and creation time are parsed as longs before the SDK call, so a non-numeric level
        // throws and nothing is submitted.
        assertThrows(NumberFormatException.class, () -> activity.SubmitRoleData("r1", "Hero", "twelve", "1700000000", "z1", "Zone"));
        assertTrue(log("UCGameSdk").stream().noneMatch(m -> m.startsWith("submitRoleData")));

        activity.SubmitRoleData("r1", "Hero", "12", "1700000000", "z1", "Zone");
        List<String> submitted = log("UCGameSdk");
        assertTrue(submitted.contains("submitRoleData roleLevel=12 (Long)"));
        assertTrue(submitted.contains("submitRoleData roleCTime=1700000000 (Long)"));
        assertTrue(submitted.contains("submitRoleData roleName=Hero (String)"));
    }

    @Test
    public void payReportsOnlyPaidOrders() {
        MainActivity activity = launch();
        // With sign renamed to signs, pay exit never appears.
        activity.Pay("g", "Gems", "6", "t", "z1", "p", "1", "Hero", PAY_EXT.replace("\"sign\"", "\"signs\""));
        assertFalse(log("Unity").contains("pay exit"));
        activity.Pay("g", "Gems", "6", "t", "z1", "p", "1", "Hero", PAY_EXT);
        assertTrue(log("Unity").contains("pay exit"));
        assertTrue(sentToUnity("U3D_OnWXPaySucceed").isEmpty());

        UCGameSdk.paidForTests = true;
        // With the flag set, pay raises event 7 with a random order id, and exactly that id
        // reaches Unity once.
        activity.Pay("g", "Gems", "6", "t", "z1", "p", "1", "Hero", PAY_EXT);
        List<String> paid = sentToUnity("U3D_OnWXPaySucceed");
        assertEquals(1, paid.size());
        assertTrue(paid.get(0).matches("[0-9a-f-]{36}"));
    }
}
