package com.alranix.trunk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alranix.trunk.R;
import com.alranix.trunk.model.PushMsg;

/**
 * 推送通知：点击后由 NotificationReceiver 打开应用，带上 notify_task_id 和 notify_proc
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "task_push";

    public static void showPushNotification(Context context, PushMsg pushMsg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "任务通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int taskId = -1;
        try {
            taskId = Integer.parseInt(pushMsg.data.task_id);
        } catch (Exception e) {
            QuqiLog.log("quqi", "showPushNotification: no task id");
        }
        int notifyId = (int) System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setClassName(context, "com.alranix.trunk.receiver.NotificationReceiver");
        intent.setAction("TYPE_GT_NOTIFICATION");
        intent.putExtra("notify_task_id", taskId);
        intent.putExtra("notify_proc", pushMsg.proc);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pushMsg.title)
                .setContentText(pushMsg.content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(notifyId, builder.build());
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
