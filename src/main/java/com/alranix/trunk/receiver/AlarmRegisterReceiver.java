package com.alranix.trunk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alranix.trunk.util.AlarmHelper;
import com.alranix.trunk.util.QuqiLog;

/**
 * On every broadcast it receives, logs the event and then calls AlarmHelper.resetAlarms with the
 * context.
 */
public class AlarmRegisterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        QuqiLog.log("cloudbox", "onReceive: AlarmRegisterReceiver---------------");
        AlarmHelper.resetAlarms(context);
    }
}
