/*
 * Checks that TestAlarmActivity's add, bulk-add and cancel buttons schedule alarms and store them
 * through the DAO. AlarmTestSupport is used to read back the scheduled task ids and the stored
 * rows.
 */
package com.alranix.trunk.activity;

import com.alranix.trunk.R;
import com.alranix.trunk.util.AlarmTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.alranix.trunk.util.AlarmTestSupport.dao;
import static com.alranix.trunk.util.AlarmTestSupport.scheduledTaskIds;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestAlarmActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so the counts below come only from this test's own clicks.
        AlarmTestSupport.reset();
    }

    @Test
    public void buttonsScheduleStoreAndCancel() {
        TestAlarmActivity activity = Robolectric.buildActivity(TestAlarmActivity.class).setup().get();

        activity.findViewById(R.id.bt_add).performClick();
        assertEquals(Arrays.asList("111"), scheduledTaskIds());

        activity.findViewById(R.id.bt_mult).performClick();
        // 51 is the one alarm from bt_add plus the 50 from bt_mult, both scheduled and stored.
        assertEquals(51, scheduledTaskIds().size());
        assertEquals(51, dao().queryAlarms().size());

        activity.findViewById(R.id.bt_cancel).performClick();
        // the list held only the 50 of bt_mult; the first alarm stays scheduled
        assertEquals(Arrays.asList("111"), scheduledTaskIds());
        // Cancel only unschedules; all 51 stored rows remain in the DAO.
        assertEquals(51, dao().queryAlarms().size());
    }
}
