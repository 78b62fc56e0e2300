/*
 * Turns a received broadcast into an activity launch, choosing the target by whether the app
 * process is alive and whether a session is logged in, then carrying the broadcast's extras and
 * action over.
 */
package com.alranix.trunk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alranix.trunk.activity.LoginGuideActivity;
import com.alranix.trunk.activity.MainActivity;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.util.QuqiLog;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = null;
		QuqiLog.log("quqi", "onReceive: received msg...........");
		Bundle extras = intent.getExtras();

		// App already running: open the matching screen directly,
		// otherwise start the app through its launch intent.
		if (AppUtils.isAppAlive(context, context.getPackageName())) {
			if (SessionHelper.isLoggedIn()) {
				startIntent = new Intent(context, MainActivity.class);
			} else {
				startIntent = new Intent(context, LoginGuideActivity.class);
			}

			// A receiver's Context is not an activity, so starting one from here needs a new task.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extras != null) {
				startIntent.putExtras(extras);
			}
		} else {

			startIntent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (extras != null) {
				startIntent.putExtras(extras);
			}
		}

		// In the launch-intent branch this replaces the launcher's main action with the
		// broadcast's action.
		startIntent.setAction(intent.getAction());
		context.startActivity(startIntent);
	}
}
