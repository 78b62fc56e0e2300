/*
 * RecyclerView adapter showing one row per TaskAlarm with the task name and a remindButton image.
 * It keeps its own copy of the alarms, which updateAlarms replaces wholesale before redrawing
 * every row. Taps on a row or its button are reported with the row's index through two optional
 * ProgressListener callbacks. onCreateViewHolder and onBindViewHolder just forward to the typed
 * create and bind methods.
 */
package com.alranix.trunk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.callback.ProgressListener;
import com.alranix.trunk.model.TaskAlarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private List<TaskAlarm> alarms;
    private ProgressListener clickListener;
    private ProgressListener remindListener;

    /**
     * Copies the list, so later edits to the caller's list show only after updateAlarms.
     */
    public AlarmAdapter(Context context, List<TaskAlarm> alarms) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.alarms = new ArrayList<>();
        this.alarms.addAll(alarms);
    }

    public void updateAlarms(List<TaskAlarm> alarms){
        this.alarms.clear();
        this.alarms.addAll(alarms);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlarmViewHolder(parent, viewType);
    }

    public AlarmViewHolder createAlarmViewHolder(ViewGroup parent, int viewType) {
        return new AlarmViewHolder(inflater.inflate(R.layout.alarm_notification_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates AlarmViewHolder.
        bindAlarm((AlarmViewHolder)holder, position);
    }

    /**
     * Both handlers read the listener fields at click time, so listeners may be set after binding,
     * and a null one just ignores the tap. The position reported is the one captured at bind time;
     * updateAlarms rebinds every row, keeping it current.
     */
    public void bindAlarm(AlarmViewHolder holder, final int position){
        TaskAlarm alarm = alarms.get(position);
        holder.titleView.setText(alarm.taskProperty.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onProgress(position);
                }
            }
        });

        holder.remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(remindListener != null){
                    remindListener.onProgress(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    public void setClickListener(ProgressListener listener){
        this.clickListener = listener;
    }

    public void setRemindListener(ProgressListener listener){
        this.remindListener = listener;
    }

    /**
     * Looks up the title text and remind image views once, when the row is created.
     */
    class AlarmViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public ImageView remindButton;

        public AlarmViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_task_name);
            remindButton = itemView.findViewById(R.id.iv_remind_later);
        }
    }
}
