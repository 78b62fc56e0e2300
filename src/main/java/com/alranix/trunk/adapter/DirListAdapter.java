/*
 * Binds folder entries from a directory listing to RecyclerView rows and reports taps to an
 * optional listener by adapter position. The adapter keeps a reference to the caller's list and
 * does not copy it, so the caller and the adapter index the same list.
 */
package com.alranix.trunk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.res.DirectoryRes;
import com.alranix.trunk.listener.OnItemClickListener;

import java.util.List;

/**
 * One row per folder, a folder icon and its name. setData swaps in the list the caller indexes.
 */
public class DirListAdapter extends RecyclerView.Adapter<DirListAdapter.DirViewHolder> {
    private LayoutInflater inflater;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<DirectoryRes.Dir> dirs;
    private OnItemClickListener itemClickListener;

    public DirListAdapter(Context context, List<DirectoryRes.Dir> dirs) {
        inflater = LayoutInflater.from(context);
        this.dirs = dirs;
    }

    public void setData(List<DirectoryRes.Dir> dirs) {
        this.dirs = dirs;
        // Redraws every row, because the adapter keeps nothing with which to diff the old list
        // against the new one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirViewHolder(inflater.inflate(R.layout.item_dir_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final DirViewHolder holder, int position) {
        holder.nameView.setText(dirs.get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time, not captured at bind time, so it follows
                    // the row if the row has moved since it was bound.
                    itemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return dirs == null ? 0 : dirs.size();
    }

    static class DirViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        DirViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
