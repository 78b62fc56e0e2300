/*
 * Cordova plugin that manages local task reminders. execute maps each action name to one
 * AlarmHelper call: add, remove, update, or sync a whole list. It builds TaskAlarm objects from
 * the positional arguments. Reminder properties arrive as JSON strings and are parsed with the
 * application's shared Gson instance. Too few arguments make execute return false without using
 * the callback context; otherwise it returns true, including for action names it does not handle.
 */
package org.apache.cordova.quqi.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.model.TaskAlarm;
import com.alranix.trunk.util.AlarmHelper;
import com.alranix.trunk.util.QuqiLog;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置本地提醒的插件类
 */
public class AlarmPlugin extends CordovaPlugin{

    /**
     * Refreshed from the current activity on every execute call before any AlarmHelper call uses
     * it.
     */
    private Context mContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        QuqiLog.log("quqi", "execute: AlarmPlugin - " + action);
        //设置一个提醒，第一个参数：提醒的id，第二个参数：taskId，第三个参数：闹钟提醒时间，第四个参数：提醒属性（JSON）
        if("appSetClock".equals(action)){
            if(args.length() < 4){
                return false;
            }
            String paramId = args.getString(0);
            String paramTaskId = args.getString(1);
            long paramAlarmAt = args.getLong(2);
            String paramProperty = args.getString(3);
            // The anonymous TypeToken subclass captures the target type for Gson; a malformed
            // property string makes fromJson throw instead of returning false.
            TaskAlarm.Property paramPropertyBean =
                    MyApplication.getInstance().getGson().fromJson(paramProperty, new TypeToken<TaskAlarm.Property>(){}.getType());
            TaskAlarm taskAlarm = new TaskAlarm(paramId, paramTaskId, paramAlarmAt, paramPropertyBean);
            AlarmHelper.addAlarm(mContext, taskAlarm);

        }else if("appCancelClock".equals(action)){//删除提醒
            if(args.length() < 2){
                return false;
            }
            String paramId = args.getString(0);
            String paramTaskId = args.getString(1);
            QuqiLog.log("quqi", "execute: " + paramId + " -- taskId: " + paramTaskId);
            // Cancelling only needs the two ids, so the shorter constructor is used and no time or
            // properties are parsed.
            TaskAlarm taskAlarm = new TaskAlarm(paramId, paramTaskId);
            AlarmHelper.removeAlarm(mContext, taskAlarm);

        }else if("appChangeTaskProperty".equals(action)){//更新任务属性
            if(args.length() < 4){
                return false;
            }
            String paramId = args.getString(0);
            String paramTaskId = args.getString(1);
            long paramAlarmAt = args.getLong(2);
            String paramProperty = args.getString(3);
            // Parsed exactly as in appSetClock; only the AlarmHelper call differs.
            TaskAlarm.Property paramPropertyBean =
                    MyApplication.getInstance().getGson().fromJson(paramProperty, new TypeToken<TaskAlarm.Property>(){}.getType());
            TaskAlarm taskAlarm = new TaskAlarm(paramId, paramTaskId, paramAlarmAt, paramPropertyBean);
            AlarmHelper.updateAlarm(mContext, taskAlarm);

        }else if("appFullReplaceClock".equals(action)){//整体替换提醒
            QuqiLog.log("quqi", "execute: appFullReplaceClock--------- ");
            if(args.length() < 1){
                return false;
            }
            String paramJson = args.getString(0);
            QuqiLog.log("quqi", "execute: appFullReplaceClock = " + paramJson);
            // A null or empty string returns false before parsing, so syncAlarms only runs on
            // non-empty JSON.
            if(TextUtils.isEmpty(paramJson)){
                return false;
            }
            // The whole list is parsed in one step and handed over as the full replacement set.
            List<TaskAlarm> taskAlarmList = MyApplication.getInstance().getGson().fromJson(paramJson, new TypeToken<List<TaskAlarm>>(){}.getType());
            AlarmHelper.syncAlarms(mContext, taskAlarmList);
        }

        return true;
    }

}
