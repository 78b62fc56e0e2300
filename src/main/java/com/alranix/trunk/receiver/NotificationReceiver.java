/*
 * Turns a notification broadcast into an activity launch that carries the broadcast's extras and
 * action. If the app process is alive, it opens the main screen for a logged-in session and the
 * login guide otherwise. If the process is not alive, it starts the package's launcher entry
 * instead, so the app goes through its normal start-up before the data is handled.
 */
package com.alranix.trunk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alranix.trunk.activity.LoginGuideActivity;
import com.alranix.trunk.activity.MainActivity;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        QuqiLog.log("cloudbox", "onReceive: received msg...........");
        Bundle bundle = intent.getExtras();
        boolean appAlive = AppUtils.isAppAlive(context, context.getPackageName());
        Intent startIntent;
        if (appAlive) {
            if (SessionHelper.isLoggedIn()) {
                startIntent = new Intent(context, MainActivity.class);
            } else {
                startIntent = new Intent(context, LoginGuideActivity.class);
            }
            // A receiver's context is not an activity, so NEW_TASK is needed to start the screen.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras are copied only when the broadcast has them.
            if (bundle != null) {
                startIntent.putExtras(bundle);
            }
            // The original action is copied, so the started activity sees the same action as the
            // broadcast.
            startIntent.setAction(intent.getAction());
            context.startActivity(startIntent);
        } else {
            // Uses the package's launcher intent. With NEW_TASK, RESET_TASK_IF_NEEDED brings the
            // app's task to its start state, as a launch from the home screen would.
            startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bundle != null) {
                startIntent.putExtras(bundle);
            }
            startIntent.setAction(intent.getAction());
            context.startActivity(startIntent);
        }
    }
}
