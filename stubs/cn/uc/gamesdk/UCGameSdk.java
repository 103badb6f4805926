/*
 * Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. Each call
 * answers at once by raising the SDK's event on every registered receiver. pay answers unpaid.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk
{
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    /** Set by tests alone: pay then creates an order instead of the user leaving unpaid. */
    public static boolean paidForTests = false;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Log.i(TAG, "initSdk pullup_info=" + params.get("pullup_info"));
        if (params.get("gameParams") instanceof GameParamInfo) {
            raise(1, null);
        } else {
            raise(2, "gameParams missing");
        }
    }

    public void login(Activity activity, SDKParams params) {
        raise(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) {
        raise(13, null);
    }

    /** Logs every key and value that it is given, with the value's type. */
    public void submitRoleData(Activity activity, SDKParams params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            Log.i(TAG, "submitRoleData " + entry.getKey() + "=" + value + " (" + (value == null ? "null" : value.getClass().getSimpleName()) + ")");
        }
    }

    public void pay(Activity activity, SDKParams params) {
        if (paidForTests) {
            raise(7, new OrderInfo(UUID.randomUUID().toString()));
        } else {
            raise(8, new OrderInfo(null));
        }
    }

    /**
     * Calls, on every registered receiver, each method annotated @Subscribe with this event, with
     * the argument where the method takes one.
     */
    public void raise(int event, Object argument) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[] {argument});
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
