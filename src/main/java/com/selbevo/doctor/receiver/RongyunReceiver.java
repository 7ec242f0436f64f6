/*
 * Listens for RongCloud push notifications. An arrival is only logged with its sender id. A click
 * reconnects to the RongCloud server with the token stored under "rongyun_token", and only when
 * running in the app's main process. Both callbacks return false, and the connection outcome is
 * not acted on.
 */
package com.selbevo.doctor.receiver;

import android.content.Context;
import android.util.Log;

import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.utils.SPUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送消息点击监听
 */
public class RongyunReceiver extends PushMessageReceiver {
    private static final String TAG = "RongyunReceiver";

    /**
     * 接收远程消息监听
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.i(TAG, "*************收到融云消息提醒" + pushNotificationMessage.getSenderId());
        return false;
    }

    /**
     * 点击远程消息监听
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.i(TAG, "*************点击");
        connect(context);
        return false;
    }

    /**
     * <p>连接融云服务器，仅在主进程中连接。
     * </p>
     */
    private void connect(Context context) {

        String token = SPUtil.getStringValue(context.getApplicationContext(), "rongyun_token");

        // The main process is the one whose name equals the package name. Clicks handled in any
        // other process skip the connect.
        if (context.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(context.getApplicationContext()))) {

            // All three callbacks are empty, so a bad token or an error leaves no trace.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误。可以从下面两点检查 1.  Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
                 *                              2.  token 对应的 appKey 和工程里设置的 appKey 是否一致
                 */
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userid) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }
}
