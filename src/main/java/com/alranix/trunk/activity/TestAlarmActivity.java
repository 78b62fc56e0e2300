/*
 * Test screen that drives AlarmScheduler and the task-alarm table through four buttons. Each add
 * button builds one TaskAlarm a few seconds ahead, schedules it, inserts it and appends it to the
 * shared alarms list. The batch button replaces that list with 50 alarms that share one trigger
 * time. The cancel button cancels exactly what the list holds and then empties it. All the wiring
 * is in initViews, so initListeners and initData stay empty.
 */
package com.alranix.trunk.activity;

import android.view.View;
import android.widget.Button;

import com.alranix.trunk.R;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.model.TaskAlarm;
import com.alranix.trunk.util.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;

public class TestAlarmActivity extends BaseActivity{

    /**
     * Holds the alarms created by this screen since the last batch or cancel. Cancel acts only on
     * these, not on everything stored in the database.
     */
    private List<TaskAlarm> alarms;

    @Override
    protected void initViews() {
        // Created here because the click handlers below need it, and initViews is the first hook
        // BaseActivity calls.
        alarms = new ArrayList<>();

        Button btAdd = findViewById(R.id.bt_add);
        Button btSetting = findViewById(R.id.bt_setting);
        Button btMult = findViewById(R.id.bt_mult);
        Button btCancel = findViewById(R.id.bt_cancel);

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger time is in whole seconds: milliseconds are divided by 1000 and 5 is
                // added, so at 12,345 ms the alarm gets 12 + 5 = 17, about five seconds ahead
                // minus the dropped fraction.
                TaskAlarm alarm = new TaskAlarm("1111", "111", System.currentTimeMillis()/1000 + 5, new TaskAlarm.Property("任务标题任务标题任务标题任务标题任务标题"));
                // Each add does three separate things: it schedules through AlarmScheduler, stores
                // through the DAO, and keeps the alarm in alarms so the cancel button can reach
                // it.
                AlarmScheduler.getInstance(context).scheduleAlarm(alarm);

                DatabaseManager.getInstance().getTaskAlarmDao().insertAlarm(alarm);

                alarms.add(alarm);
            }
        });

        btSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first add button, but with a second id, a 20-second delay and
                // a far longer title literal, which gives an alarm with a very long title.
                TaskAlarm alarm = new TaskAlarm("1111", "222", System.currentTimeMillis()/1000 + 20, new TaskAlarm.Property("\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898\u4efb\u52a1\u6807\u9898"));
                AlarmScheduler.getInstance(context).scheduleAlarm(alarm);

                DatabaseManager.getInstance().getTaskAlarmDao().insertAlarm(alarm);

                alarms.add(alarm);
            }
        });

        btMult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first drops the alarms added earlier by the single buttons from the
                // list. The cancel button then no longer reaches them, although they stay
                // scheduled and stored.
                alarms.clear();
                // Computed once outside the loop, so all 50 alarms share the same trigger second,
                // two seconds ahead.
                long triggerTime = System.currentTimeMillis()/1000 + 2;
                for (int i = 0; i < 50; i++) {
                    // The second argument is the loop index as text, "0" through "49", and the
                    // title gets the same index appended.
                    TaskAlarm alarm = new TaskAlarm("1111", "" + i, triggerTime, new TaskAlarm.Property("任务标题任务标题任务标题任务标题任务标题"+i));
                    alarms.add(alarm);
                }
                // The batch calls schedule and store the whole list in one call each, rather than
                // one call per alarm.
                AlarmScheduler.getInstance(context).scheduleAlarms(alarms);

                DatabaseManager.getInstance().getTaskAlarmDao().insertAlarms(alarms);

            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels only the scheduled alarms; the rows inserted through the DAO are left as
                // they are.
                AlarmScheduler.getInstance(context).cancelAlarms(alarms);

                // Emptied, so a second cancel click passes an empty list.
                alarms.clear();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        // BaseActivity inflates this layout into its content frame. It must contain bt_add,
        // bt_setting, bt_mult and bt_cancel, or initViews gets a null button and throws when it
        // sets the listener.
        return R.layout.activity_test_alarm_layout;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }
}
