/*
 * Binds team entries from the init data to RecyclerView rows and reports taps to an optional
 * listener by adapter position. It has no setter for the list, so a change in rows must happen in
 * the list the constructor was given.
 */
package com.alranix.trunk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.res.InitDataRes;
import com.alranix.trunk.listener.OnItemClickListener;

import java.util.List;

/**
 * One row per team, showing its name. Holds the caller's list, so positions index that list.
 */
public class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.TeamViewHolder> {
    private LayoutInflater inflater;
    /**
     * May be null, which getItemCount treats as zero rows.
     */
    private List<InitDataRes.Team> teams;
    private OnItemClickListener itemClickListener;

    public TeamListAdapter(Context context, List<InitDataRes.Team> teams) {
        inflater = LayoutInflater.from(context);
        this.teams = teams;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamViewHolder(inflater.inflate(R.layout.item_team_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final TeamViewHolder holder, int position) {
        // Only the name is bound, and each bind replaces the click listener of the recycled view.
        holder.nameView.setText(teams.get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens, so it stays correct after the row
                    // has shifted.
                    itemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows and no exception.
        return teams == null ? 0 : teams.size();
    }

    static class TeamViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        TeamViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
