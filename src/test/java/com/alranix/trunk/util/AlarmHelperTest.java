/*
 * Checks AlarmHelper.syncAlarms against alarms added earlier with addAlarm. It reads both what
 * AlarmManager holds and what the task alarm table stores. The server list replaces what is
 * stored: past alarms are dropped and future ones added, but a stored remind-later alarm outlives
 * its task's past server time. An empty list clears both places.
 */
package com.alranix.trunk.util;

import android.app.Application;

import com.alranix.trunk.model.TaskAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alranix.trunk.util.AlarmTestSupport.alarm;
import static com.alranix.trunk.util.AlarmTestSupport.dao;
import static com.alranix.trunk.util.AlarmTestSupport.now;
import static com.alranix.trunk.util.AlarmTestSupport.scheduledTaskIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmTestSupport.reset();
    }

    @Test
    public void syncAlarmsDropsPastKeepsRemindLaterAndReplacesOld() {
        long now = now();
        // Times are in seconds: old is plain at +100, late and later are remind-later at +900 and
        // +600.
        AlarmHelper.addAlarm(app, alarm("old", now + 100, false));
        AlarmHelper.addAlarm(app, alarm("late", now + 900, true));
        AlarmHelper.addAlarm(app, alarm("later", now + 600, true));

        // the server's list: the own times of "late" and "later" have passed, but their remind-later copies stay
        List<TaskAlarm> fromServer = new ArrayList<>(Arrays.asList(alarm("late", now - 60, false),
                alarm("gone", now - 10, false), alarm("later", now - 5, false), alarm("new", now + 300, false)));
        // Tracing the lists: gone is past and dropped, and new at +300 is scheduled. late and
        // later are past on the server, but their remind-later copies at +900 and +600 stay. old
        // is missing from the list and is removed.
        AlarmHelper.syncAlarms(app, fromServer);

        assertEquals(Arrays.asList("new", "late", "later"), scheduledTaskIds());
        List<TaskAlarm> stored = dao().queryAlarms();
        assertEquals(3, stored.size());
        assertEquals("late", stored.get(0).taskId);
        // The stored row for late keeps the remind-later time +900, not the server's -60.
        assertEquals(now + 900, stored.get(0).time);
        assertTrue(stored.get(0).isRemindLater);
        assertEquals("new", stored.get(2).taskId);
    }

    @Test
    public void syncAlarmsWithEmptyListClearsEverything() {
        AlarmHelper.addAlarm(app, alarm("old", now() + 100, false));

        // An empty list removes the one added alarm from both AlarmManager and the table.
        AlarmHelper.syncAlarms(app, new ArrayList<TaskAlarm>());

        assertTrue(scheduledTaskIds().isEmpty());
        assertTrue(dao().queryAlarms().isEmpty());
    }
}
