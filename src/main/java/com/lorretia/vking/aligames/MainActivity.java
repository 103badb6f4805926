/*
 * Hosts the Unity player and connects it to the UC game SDK, crash reporting, GCloud voice and
 * WeChat sharing. onCreate registers an SDK event receiver, checks connectivity and initialises
 * the SDK with launch parameters read from the intent. SDK events go back to Unity through
 * UnitySendMessage on the ThirdChannel object. Public methods such as Login, Pay and
 * SubmitRoleData are entry points that post SDK calls onto the UI thread. A duplicate instance
 * launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT sets mRepeatCreate and finishes at once, and every
 * lifecycle callback then returns early.
 */
package com.lorretia.vking.aligames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.pelranor.vking.ShareUtil;
import com.lorretia.vking.aligames.util.APNUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
    private static final String TAG = "Unity";
    /**
     * Created and registered only in onCreate's normal branch; isWXAppInstalled and the ShareUtil
     * both depend on it.
     */
    private IWXAPI api;

    /**
     * Handles sharing and room invites from api. Only onCreate's normal branch assigns it, so it
     * stays null in a duplicate instance.
     */
    private ShareUtil shareUtil;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";    
    public static final int GAME_ID = 0; // placeholder UC game id
    /**
     * Set once in onCreate for a duplicate instance. The lifecycle overrides check it so that a
     * finishing duplicate never unregisters the receiver or touches shareUtil, neither of which it
     * set up.
     */
    public boolean mRepeatCreate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this new instance instead of
        // initialising the SDKs, crash reporting and voice engine a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;//将mRepeatCreate 置为true
            finish();//销毁当前新打开的AppActivity
        }else{
            // The receiver is registered before init so that the events raised by initSdk reach
            // it.
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);//注册SDK事件监听
            //检查当前网络状态,以及初始化UCGameSDK
            ucNetworkAndInitUCGameSDK(getPullupInfo(getIntent()));
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		    Log.i(TAG,"Init GCloudVoiceEngine");
		    GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

            // The same WX_APP_ID is used both to create and to register the API object. ShareUtil
            // is built from it afterwards, so this order must be kept.
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
            api.registerApp(WX_APP_ID);

            shareUtil = new ShareUtil(api,this);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (mRepeatCreate) {
            Log.i(TAG, "onStart is repeat activity!");
            return;
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mRepeatCreate) {
            Log.i(TAG, "onRestart is repeat activity!");
            return;
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (mRepeatCreate) {
            Log.i(TAG, "onStop is repeat activity!");
            return;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mRepeatCreate) {
            Log.i(TAG, "onNewIntent is repeat activity!");
            return;
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mRepeatCreate) {
            Log.i("onResume", "is repeat activity!");
            return;
        }else{
            // Hands the current intent to ShareUtil on every resume, not only on the first launch,
            // so it sees that intent each time the activity returns to the foreground.
            shareUtil.onJoinRoom(getIntent());
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mRepeatCreate) {
            Log.i(TAG, "AppActivity:onPause is repeat activity!");
            return;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRepeatCreate) {
            Log.i(TAG, "onActivityResult is repeat activity!");
            return;
        }else{
            // Reached when the settings screen opened from the network dialog returns, because
            // that screen was started with startActivityForResult. Any other result also repeats
            // the check. Pull-up info is passed as null here, so the launch parameters are not
            // sent again.
            ucNetworkAndInitUCGameSDK(null);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRepeatCreate) {
            Log.i(TAG, "onDestroy is repeat activity!");
            return;
        }else{
            Log.d("GameActivity", "----------onDestroy---------");
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);// 销毁事件监听,否则退出后事件监听仍会收取到消息
            receiver = null;// 不再需要事件监听时,释放引用
        }
    }
    
    SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.i(TAG, "SDK初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e(TAG, "SDK初始化失败");
            Toast.makeText(MainActivity.this, "SDK初始化失败", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Log.i(TAG, "登录成功");
            // The sid is joined to a fixed second token with a space, so sid "abc" gives "abc
            // none", which Unity receives as one string.
            String param = sid + " none";
            UnityPlayer.UnitySendMessage("ThirdChannel","U3D_OnLoginSucceed",param);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Log.e(TAG, "登录失败:" + msg);
            // Login is requested again on every failure with no limit, so repeated failures keep
            // re-issuing the login call.
            Login();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Unity is notified only when the SDK supplies an OrderInfo; the log line runs either
            // way.
            if (orderInfo != null) {
                UnityPlayer.UnitySendMessage("ThirdChannel","U3D_OnWXPaySucceed",orderInfo.getOrderId());
            }
            Log.i(TAG, "pay create succ");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Log.i(TAG, "pay exit");
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            UnityPlayer.UnitySendMessage("ThirdChannel","U3D_OnLogout","");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.i(TAG, "logout failed");
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            // The activity is finished, the home screen is started, and then the process is
            // killed, so any work still queued in this app does not run.
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
        }
    };

    public void ucNetworkAndInitUCGameSDK(String pullUpInfo) {
        // Without a network, a dialog offers the system settings or exits through System.exit. The
        // SDK is initialised only in the else branch, so while offline it stays uninitialised
        // until onActivityResult repeats this check.
        if (!APNUtil.isNetworkAvailable(MainActivity.this)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
            ab.setMessage("网络未连接,请设置网络");
            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    System.exit(0);// 退出当前应用
                }
            });
            ab.show();
        } else {
            ucSdkInit(pullUpInfo);// sdk初始化
        }
    }


    private void ucSdkInit(String pullUpInfo) {
        // 创建初始化参数实例
        GameParamInfo gameParamInfo = new GameParamInfo();
        gameParamInfo.setGameId(GAME_ID);
        // 设置SDK登录界面为横屏显示
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // 如在初始化前有拉起行为,请在此处将对应参数添加至sdkParams
        sdkParams.put("pullup_info", pullUpInfo);
        // A thrown AliLackActivityException is only printed, and nothing here retries the init.
        try {
            Log.i(TAG, "pullUpInfo="+pullUpInfo);
            UCGameSdk.defaultSdk().initSdk(MainActivity.this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从拉起的intent中取出拉起参数
     * 
     * @param intent
     */
    private String getPullupInfo(Intent intent) {
        if (intent == null) {
            Log.i(TAG, "getPullupInfo intent=null");
            return null;
        } else {
            // The data URI string takes precedence, and the "data" extra is read only when that
            // string is null or empty. For example, an intent with no URI and extra data="x"
            // yields "x", and one with neither yields null.
            String pullupInfo = intent.getDataString();
            if (TextUtils.isEmpty(pullupInfo)) {
                pullupInfo = intent.getStringExtra("data");
                Log.i(TAG, "intent.getStringExtra pullupInfo=" + pullupInfo);
            }
            return pullupInfo;
        }
    }

    /**
     * Sharing calls go straight to ShareUtil on the calling thread, unlike the SDK calls below,
     * which are posted to the UI thread.
     */
    public void ShareImage(String url, String title, String description,
            int scene) {
        shareUtil.ShareImage(url, title, description, scene);
    }

    public void ShareWebpage(String url, String title, String description,
            int scene) {
        shareUtil.ShareWebpage(url, title, description, scene);
    }

    public void QQShareWebpage(String url, String title, String description,
            int scene) {

    }

    public void QQShareImage(String url, String title, String description,
            int scene) {

    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void JoinQQGroup(String key) {

     
    }

    //邀请房间拿token
    public String GetInviteRoomToken()
    {
    	return shareUtil.GetInviteRoomToken();
    }

    public void Login() {
        // Posting to the UI thread lets this be called from any thread.
        // UnityPlayer.currentActivity is the host activity, and any Throwable is printed rather
        // than rethrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(UnityPlayer.currentActivity, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void Logout() {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(UnityPlayer.currentActivity, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameters are built on the calling thread before posting, so Long.valueOf runs here.
     * roleLevel and roleCTime must be decimal integer strings: "12" becomes 12L, while a
     * non-numeric value throws NumberFormatException to the caller before anything is submitted.
     */
    public void SubmitRoleData(String roleId, String roleName, String roleLevel, String roleCTime, String zoneId, String zoneName) {
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", Long.valueOf(roleLevel));
        sdkParams.put("zoneId", zoneId);
        sdkParams.put("zoneName", zoneName);
        sdkParams.put("roleCTime", Long.valueOf(roleCTime));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "SubmitRoleData roleName="+roleName+" Lv="+roleLevel+" roleCTime="+roleCTime);
                    UCGameSdk.defaultSdk().submitRoleData(UnityPlayer.currentActivity, sdkParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void Pay(String goodsId, String goodsName, String money, String transactionId, String zoneId, String playerId, String playerLv, String playerName, String extData) {
        // ext 格式： {"notifyUrl":"...","cpOrderId":"...","accountId":"...","amount":"...","serverId":"...","signType":"...","sign":"..."}

        //解析extra
        try {
            // Every key is read with getString, so malformed extData or a missing key throws
            // JSONException. The catch below then prints it, and no pay request is posted.
            final JSONObject jsonObject = new JSONObject(extData);
            String accountId = jsonObject.getString("accountId");
            String signType = jsonObject.getString("signType");
            String sign = jsonObject.getString("sign");
            String notifyUrl = jsonObject.getString("notifyUrl");
            String cpOrderId = jsonObject.getString("cpOrderId");
            String amount = jsonObject.getString("amount");
            String serverId = jsonObject.getString("serverId");

            // The amount is the string taken from extData and is passed through as-is, with no
            // numeric conversion.
            final SDKParams sdkParams = new SDKParams();
            sdkParams.put("notifyUrl", notifyUrl);
            sdkParams.put("cpOrderId", cpOrderId);
            sdkParams.put("accountId", accountId);
            sdkParams.put("amount", amount);
            sdkParams.put("signType", signType);
            // 签名数据
            sdkParams.put("sign", sign);
            sdkParams.put("serverId", serverId);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UCGameSdk.defaultSdk().pay(UnityPlayer.currentActivity, sdkParams);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
