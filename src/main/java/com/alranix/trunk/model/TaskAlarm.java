/*
 * Reminder for one task of one passport: the time it fires, the task's name and a remind-later
 * flag. Three constructors fill progressively more fields.
 */
package com.alranix.trunk.model;

public class TaskAlarm {
    public String passportId;
    public String taskId;
    public long time;
    public Property taskProperty;
    public boolean isRemindLater;

    /**
     * Identifies the alarm only: time stays 0, taskProperty stays null and isRemindLater stays
     * false.
     */
    public TaskAlarm(String passportId, String taskId) {
        this.passportId = passportId;
        this.taskId = taskId;
    }

    /**
     * Delegates to the full constructor with isRemindLater set to false.
     */
    public TaskAlarm(String passportId, String taskId, long time, Property taskProperty) {
        this(passportId, taskId, time, taskProperty, false);
    }

    public TaskAlarm(String passportId, String taskId, long time, Property taskProperty, boolean isRemindLater) {
        this.passportId = passportId;
        this.taskId = taskId;
        this.time = time;
        this.taskProperty = taskProperty;
        this.isRemindLater = isRemindLater;
    }

    public static class Property {
        public String name;

        public Property(String name) {
            this.name = name;
        }
    }
}
