/*
 * Shows a bottom-anchored alarm window for task reminders, vibrating and playing a ring until the
 * user acts. Each intent that reaches the activity, through onCreate or onNewIntent, appends one
 * TaskAlarm built from its extras to the alarms list. refreshView then shows either a single-task
 * layout for index 0 or a RecyclerView list. Each listener set in initListeners stops the sound
 * and vibration first, then deletes the alarm, reschedules it through postponeAlarm, closes, or
 * hands off through openMainOrLogin. Alarms still in the list when the activity is destroyed are
 * written back with updateAlarms.
 */
package com.alranix.trunk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirevio.ctdialog.listener.OnItemSelectedListener;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.R;
import com.alranix.trunk.adapter.AlarmAdapter;
import com.alranix.trunk.callback.ProgressListener;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.TaskAlarm;
import com.alranix.trunk.util.AlarmScheduler;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.widget.popup.AlarmLaterPopup;

import java.util.ArrayList;
import java.util.List;

public class AlarmNotificationActivity extends AppCompatActivity {
    private Context context;
    /**
     * Holds one entry per intent received, in arrival order. Adapter row positions index into this
     * list, and the single-task layout always shows index 0.
     */
    private List<TaskAlarm> alarms;
    private AlarmAdapter alarmAdapter;

    private LinearLayout mainLayout;
    private ImageView closeButton;
    private TextView completeButton;
    private TextView taskNameView;
    private TextView remindLaterButton;
    private TextView postponeButton;
    private LinearLayout singleAlarmLayout;
    private RecyclerView recyclerView;

    //震动和闹铃
    private Vibrator vibrator;
    /**
     * Both this and vibrator are set to null by stopAlarm, so they are non-null only while the
     * alarm is sounding.
     */
    private MediaPlayer alarmPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("itper", "onCreate: AlarmNotificationActivity-------------------- " + MyApplication.getInstance().isColdStart);
        // Clears the shared cold-start flag; its previous value is only logged.
        MyApplication.getInstance().isColdStart = false;
        setContentView(R.layout.alarm_notification_layout);
        context = this;

        // Turns the window into a full-width bottom panel before any views are looked up.
        adjustWindowLayout();

        mainLayout = findViewById(R.id.ll_main_view);
        closeButton = findViewById(R.id.iv_close);
        completeButton = findViewById(R.id.tv_complete);
        remindLaterButton = findViewById(R.id.tv_remind_later);
        postponeButton = findViewById(R.id.tv_postpone);
        taskNameView = findViewById(R.id.tv_task_name);
        singleAlarmLayout = findViewById(R.id.rl_single_alarm);
        recyclerView = findViewById(R.id.recycler_view);
        alarms = new ArrayList<>();
        // The adapter is given the same list instance that initData appends to, and refreshView
        // passes it again through updateAlarms.
        alarmAdapter = new AlarmAdapter(this, alarms);
        recyclerView.setAdapter(alarmAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Both calls need the views and adapter set up above, because initData ends in refreshView
        // and initListeners attaches listeners to alarmAdapter.
        initData();
        initListeners();

        //震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern waits 0 ms, vibrates 1000 ms, then pauses 1000 ms; repeat index 0 loops
            // the whole pattern until vibrator.cancel() runs in stopAlarm.
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }

        //响铃
        alarmPlayer = MediaPlayer.create(this, R.raw.task_alarm_ring);
        // MediaPlayer.create returns null when the player cannot be created, so the player calls
        // are guarded.
        if (alarmPlayer != null && !alarmPlayer.isPlaying()) {
            alarmPlayer.start();
        }
        if (alarmPlayer != null) {
            // When the ring has played through once, stopAlarm also cancels the vibration, so both
            // end together.
            alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopAlarm();
                }
            });
        }
    }

    /**
     * Pads the decor view by 10 px and sets the height as a share of the visible frame: 60% in
     * landscape, 40% in portrait. For example, a 2000 px portrait frame gives an 800 px window
     * aligned to the bottom.
     */
    public void adjustWindowLayout() {
        Rect visibleFrame = new Rect();

        Window dialogWindow = getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(10, 10, 10, 10);

        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        //获取WindowManager.LayoutParams 重新设置宽高
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;


        //屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            QuqiLog.log("quqi", "onConfigurationChanged: 现在是横屏.........");
            params.height = (int) (visibleFrame.height() * 0.6);
        } else {
            //竖屏
            QuqiLog.log("quqi", "onConfigurationChanged: 现在是竖屏..........");
            params.height = (int) (visibleFrame.height() * 0.4);
        }

        params.gravity = Gravity.BOTTOM;     // 设置位置
        dialogWindow.setAttributes(params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initData would read the first intent's extras again and append a
        // duplicate of the original alarm.
        setIntent(intent);
        Log.i("itper", "onNewIntent: --------------------");
        initData();
    }

    /**
     * Appends and never replaces, so a second alarm arriving while this window is open switches
     * the view to the list. A missing "time" extra becomes 0.
     */
    public void initData() {
        Intent intent = getIntent();
        if (alarms == null) {
            alarms = new ArrayList<>();
        }
        String passportId = intent.getStringExtra("passport_id");
        String taskId = intent.getStringExtra("task_id");
        String taskName = intent.getStringExtra("task_name");
        long time = intent.getLongExtra("time", 0);
        alarms.add(new TaskAlarm(passportId, taskId, time, new TaskAlarm.Property(taskName)));
        Log.i("itper", "initData: passport = " + passportId + " task = " + taskId + " time = " + time);

        refreshView();
    }

    public void initListeners() {
        // A row tap opens the app for that row's alarm with type code 100001; the row's remind
        // action opens the postpone popup for that same position.
        alarmAdapter.setClickListener(new ProgressListener() {
            @Override
            public void onProgress(int position) {
                stopAlarm();
                openMainOrLogin(position, 100001);
            }
        });

        alarmAdapter.setRemindListener(new ProgressListener() {
            @Override
            public void onProgress(int position) {
                //稍后提醒
                stopAlarm();
                showRemindLaterDialog(position);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //完成
                stopAlarm();
                if (alarms.size() > 0) {
                    // Only the alarm at index 0 is deleted, by its taskId, before the activity
                    // closes.
                    DatabaseManager.getInstance().getTaskAlarmDao().deleteAlarm(alarms.get(0).taskId);
                }
                finish();
            }
        });

        taskNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //任务名称（打开app）
                stopAlarm();
                // The name view belongs to the single-task layout, which always shows index 0.
                openMainOrLogin(0, 100001);
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //稍后提醒
                stopAlarm();
                showRemindLaterDialog(0);
            }
        });

        postponeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //延后
                stopAlarm();
                // Hands off with type code 100002 instead of 100001; openMainOrLogin already calls
                // finish.
                openMainOrLogin(0, 100002);
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                stopAlarm();
                finish();
            }
        });
    }

    public void refreshView() {
        // An empty list closes the window. This is reached when postponeAlarm removes the last
        // alarm.
        if (alarms.size() < 1) {
            finish();
            return;
        }

        // The layouts are swapped only when the target one is GONE, so repeated refreshes leave
        // visibility alone.
        if (alarms.size() > 1) {
            if (recyclerView.getVisibility() == View.GONE) {
                singleAlarmLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            alarmAdapter.updateAlarms(alarms);
        } else {
            if (singleAlarmLayout.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.GONE);
                singleAlarmLayout.setVisibility(View.VISIBLE);
            }
            String name = alarms.get(0).taskProperty.name;
            // Names longer than 54 characters use 16sp, and others use 18sp. For example, a
            // 60-character name gets 16sp.
            if (name.length() > 54) {
                taskNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                taskNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            taskNameView.setText(name);
        }
    }

    public void showRemindLaterDialog(int index) {
        AlarmLaterPopup popup = new AlarmLaterPopup.Builder(this)
                .setDimAmount(1.0f)
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int item) {
                        // Item 0 gives 3600 s and item 1 gives 900 s. Any other item leaves -1, so
                        // nothing is rescheduled.
                        long delayTime = -1;
                        switch (item) {
                            case 0:
                                //一小时后
                                delayTime = 60 * 60;
                                break;
                            case 1:
                                //15分钟后
                                delayTime = 15 * 60;
                                break;
                        }
                        if (delayTime > 0) {
                            //当前时间 + delayTime
                            long alarmTime = delayTime + System.currentTimeMillis() / 1000;
                            postponeAlarm(index, alarmTime);
                        }
                    }
                })
                .build();
        // The popup is anchored at the bottom of mainLayout, 10 px up, with the background fully
        // dimmed by setDimAmount(1.0f).
        popup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 10);
    }

    /**
     * alarmTime is the new absolute alarm time in seconds. An out-of-range index is ignored.
     */
    public void postponeAlarm(int index, long alarmTime) {
        if (alarms.size() > index) {
            TaskAlarm alarm = alarms.get(index);
            alarm.time = alarmTime;
            alarm.isRemindLater = true;
            // The alarm is saved and scheduled before it leaves the list, so the new time is
            // stored even if refreshView then closes the window.
            DatabaseManager.getInstance().getTaskAlarmDao().updateAlarm(alarm);
            //设置提醒任务
            AlarmScheduler.getInstance(context).scheduleAlarm(alarm);
            // Removing an entry shifts later indices down by one. refreshView then hands the
            // shorter list to the adapter, so row positions match again.
            alarms.remove(index);
            refreshView();
        }
    }

    /**
     * 进入到主界面或者登录界面
     *
     * @param index 任务索引
     * @param type  标识
     */
    public void openMainOrLogin(int index, int type) {
        TaskAlarm taskAlarm = alarms.get(index);
        Intent intent = new Intent();
        // The task id and type code travel through the SelectPicState singleton, not as intent
        // extras. The intent itself carries only the action string.
        SelectPicState.getInstance().notifyTaskId = taskAlarm.taskId;
        intent.setAction("TYPE_GT_NOTIFICATION");
        SelectPicState.getInstance().notifyProc = type;

        // Logged-in users go to MainActivity, and everyone else goes to LoginGuideActivity.
        if (SessionHelper.isLoggedIn()){
            intent.setClass(context, MainActivity.class);
        } else {
            intent.setClass(context, LoginGuideActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Fields are nulled after use, so later calls, for example from onDestroy, do nothing. The
     * player is stopped only if it is still playing, and released either way.
     */
    public void stopAlarm() {
        //闹铃
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.release();
            alarmPlayer = null;
        }
        //震动
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("itper", "onDestroy: --------------------");
        stopAlarm();
        // Alarms the user did not act on are written back with their current fields.
        if (alarms.size() > 0) {
            DatabaseManager.getInstance().getTaskAlarmDao().updateAlarms(alarms);
        }
        // finishAndRemoveTask is called only above LOLLIPOP (API 22 and later), which removes this
        // task from the recent-apps list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
    }
}
