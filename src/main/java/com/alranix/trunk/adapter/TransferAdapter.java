/*
 * Turns TransferFile records into rows that show an icon derived from the file name, a formatted
 * size and time, and a check mark. Rows take two separate taps: the row click goes to one listener
 * and the check-mark click goes to another. Both report the adapter position that is current at
 * tap time. Any state change, such as flipping isChecked, is left to the listeners, and the caller
 * must then rebind the rows.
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
import com.alranix.trunk.listener.OnItemCheckListener;
import com.alranix.trunk.listener.OnItemClickListener;
import com.alranix.trunk.model.TransferFile;
import com.alranix.trunk.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per transfer record: the file's icon, name, size and time, and a check mark showing
 * isChecked. A tap on the row goes to the click listener, a tap on the check mark to the check
 * listener.
 */
public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder> {
    private LayoutInflater inflater;
    private List<TransferFile> files;
    private OnItemClickListener itemClickListener;
    private OnItemCheckListener itemCheckListener;
    /**
     * One formatter serves all rows. It uses the device locale and time zone, and binding happens
     * on the UI thread.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public TransferAdapter(Context context, List<TransferFile> files) {
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    public void setData(List<TransferFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemCheckListener(OnItemCheckListener listener) {
        this.itemCheckListener = listener;
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransferViewHolder(inflater.inflate(R.layout.item_transfer_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final TransferViewHolder holder, int position) {
        TransferFile file = files.get(position);
        // The icon comes from the extension of the name. A missing or unknown extension falls back
        // to FileIcons.defaultIcon.
        holder.iconView.setImageResource(FileUtil.getFileIconRes(file.name));
        holder.nameView.setText(file.name);
        // The size and the time are joined by two spaces. For example, size 1536 shows as "1.5KB"
        // followed by the time. The Date constructor reads file.time as milliseconds since the
        // epoch.
        holder.infoView.setText(FileUtil.formatFileSize(file.size) + "  "
                + timeFormat.format(new Date(file.time)));
        // The image only mirrors isChecked and does not change it. The check listener has to
        // update the record and trigger a rebind before the mark will change.
        holder.checkView.setImageResource(file.isChecked ? R.drawable.ic_item_checked : R.drawable.ic_item_unchecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        // The check mark has its own click listener, so that view consumes the tap and the row
        // click does not also fire.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCheckListener != null) {
                    itemCheckListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return files == null ? 0 : files.size();
    }

    static class TransferViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView infoView;
        ImageView checkView;

        TransferViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            nameView = itemView.findViewById(R.id.tv_file_name);
            infoView = itemView.findViewById(R.id.tv_file_info);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
