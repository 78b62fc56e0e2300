/*
 * Handles the push SDK's callbacks. It stores the client id in SelectPicState. It parses each
 * pass-through payload as a PushMsg, records the message's task id and proc in SelectPicState for
 * later routing, and shows the message as a notification.
 */
package com.alranix.trunk.service;

import android.content.Context;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.PushMsg;
import com.alranix.trunk.util.NotificationHelper;
import com.alranix.trunk.util.QuqiLog;

/**
 * 个推消息接收服务：clientId 留给 bindGT，透传消息显示为通知
 */
public class MyGTIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        QuqiLog.log("quqi", "onReceiveClientId: " + clientid);
        // Each new client id overwrites the previous one.
        SelectPicState.getInstance().pushClientId = clientid;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload is decoded with the platform default charset, which is UTF-8 on Android.
        String data = new String(msg.getPayload());
        QuqiLog.log("quqi", "onReceiveMessageData: " + msg.getMessageId() + " " + data);
        // Gson returns null for empty input, and the next check then drops the message without a
        // notification.
        PushMsg pushMsg = new Gson().fromJson(data, PushMsg.class);
        if (pushMsg == null) {
            return;
        }
        // MainActivity routes a TYPE_GT_NOTIFICATION intent by these two fields
        SelectPicState.getInstance().notifyTaskId = pushMsg.data == null ? "" : pushMsg.data.task_id;
        // This is written before the notification is shown, so the state is already set when the
        // user taps it.
        SelectPicState.getInstance().notifyProc = pushMsg.proc;
        NotificationHelper.showPushNotification(context, pushMsg);
    }
}
