/*
 * Runs a pushed message end to end with the Getui push SDK under Robolectric. The push service
 * that initialize starts hands over the client id; a transmitted payload then reaches
 * MyGTIntentService, which posts a notification whose tap intent is broadcast back. The tests
 * check where the tap leads: MainActivity with a cookie set, LoginGuideActivity with an empty one,
 * and SplashActivity in a new task when the app's own process is not listed. setUp must initialize
 * and register first, because the first delivery takes the service that initialize started.
 */
package com.alranix.trunk.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alranix.trunk.activity.LoginGuideActivity;
import com.alranix.trunk.activity.MainActivity;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AlarmTestSupport;
import com.alranix.trunk.util.AppPreferences;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGTIntentServiceTest {
    /**
     * In the payload, title and content become the notification text, and proc and data.task_id
     * end up on the tap intent as 10004 and 42.
     */
    private static final String MESSAGE = "{\"title\":\"任务提醒\",\"content\":\"请查看任务\",\"proc\":10004,\"data\":{\"task_id\":\"42\"}}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmTestSupport.reset();
        // as SplashActivity.initSdks does
        PushManager.getInstance().initialize(app, MyGTPushService.class);
        // Registering MyGTIntentService is what lets the push service start it, so deliver can
        // then run it by hand.
        PushManager.getInstance().registerPushIntentService(app, MyGTIntentService.class);
    }

    /** Runs the push service with the intent it was started with, then the intent service it starts. */
    private void deliver(Intent toPushService) {
        // startCommand runs the push service once. The service it starts is then taken from the
        // shadow application's queue.
        Robolectric.buildService(MyGTPushService.class, toPushService).create().startCommand(0, 1);
        // handleIntent runs the intent service on the test thread, so its work is done when
        // deliver returns.
        Robolectric.buildIntentService(MyGTIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    private Intent tapOfPushedMessage() {
        // The first delivery replays the service start queued by initialize, which brings the
        // client id.
        deliver(shadowOf(app).getNextStartedService());
        // The second delivery carries the message as a transmit action with the JSON payload.
        deliver(new Intent(app, MyGTPushService.class).setAction(PushService.ACTION_TRANSMIT).putExtra("payload", MESSAGE));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The first posted notification is used. Its contentIntent keeps the tap intent, which
        // getSavedIntent returns.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("任务提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请查看任务", notification.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void clientIdAndMessageReachTheAppAndTheTapOpensMain() {
        AppPreferences.getInstance().setUserCookie("sid=1");
        Intent tap = tapOfPushedMessage();

        assertEquals(32, SelectPicState.getInstance().pushClientId.length());
        // The payload's string task_id "42" arrives on the tap as the int 42.
        assertEquals(42, tap.getIntExtra("notify_task_id", -1));
        assertEquals(10004, tap.getIntExtra("notify_proc", -1));

        // Broadcasting the tap and idling the looper runs the receiver that picks the activity to
        // open.
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TYPE_GT_NOTIFICATION", started.getAction());
        // The receiver also leaves the task id and proc in SelectPicState for the opened screen.
        assertEquals("42", SelectPicState.getInstance().notifyTaskId);
        assertEquals(10004, SelectPicState.getInstance().notifyProc);
    }

    @Test
    public void tapOpensLoginGuideWhenLoggedOutAndLauncherWhenAppIsGone() {
        // An empty cookie counts as logged out, so the tap leads to the login guide.
        AppPreferences.getInstance().setUserCookie("");
        Intent tap = tapOfPushedMessage();

        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Only a process named with an :other suffix is listed, so the app's own process looks
        // gone. The tap must then start SplashActivity in a new task, still carrying task id 42.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":other";
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(other));
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alranix.trunk.activity.SplashActivity", started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra("notify_task_id", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
