/*
 * Handles an alarm broadcast. It wakes the screen, then opens the alarm activity with the
 * broadcast's extras. A broadcast without extras is only logged.
 */
package com.alranix.trunk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.alranix.trunk.activity.AlarmNotificationActivity;
import com.alranix.trunk.util.QuqiLog;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        QuqiLog.log("cloudbox", "onReceive: AlarmReceiver---------------");
        Bundle bundle = intent.getExtras();
        // Without extras there is no alarm data to pass on, so no activity is started.
        if (bundle != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Briefly wake the screen so the alarm activity is shown
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "CloudboxTaskWakeLock");
                wakeLock.acquire();
                // The wakeup happens on acquire, so the lock is not held after that.
                wakeLock.release();
            }

            Intent alarmActivityIntent = new Intent(context, AlarmNotificationActivity.class);
            // The activity receives the same extras as the broadcast.
            alarmActivityIntent.putExtras(intent.getExtras());
            // A receiver's context is not an activity, so NEW_TASK is required to start one.
            alarmActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmActivityIntent);
        }
    }
}
