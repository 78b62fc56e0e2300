/*
 * Shows the team list passed in TEAM_LIST, minus the team given as CURRENT_TEAM_ID, and returns
 * the tapped team's id as SELECT_TEAM_ID with RESULT_OK, which SaveFileActivity reads under
 * request code 1.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.alranix.trunk.R;
import com.alranix.trunk.adapter.TeamListAdapter;
import com.alranix.trunk.listener.OnItemClickListener;
import com.alranix.trunk.http.res.InitDataRes;

import java.util.Iterator;
import java.util.List;

public class SelectTeamActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TeamListAdapter teamAdapter;

    private List<InitDataRes.Team> teams;
    private int currentTeamId;

    @Override
    protected void initViews() {
        setToolbarTitle("选择文件夹");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

        currentTeamId = getIntent().getIntExtra("CURRENT_TEAM_ID", -1);
        // TEAM_LIST must be present, since removeCurrentTeam iterates it without a null check.
        teams = (List<InitDataRes.Team>) getIntent().getSerializableExtra("TEAM_LIST");
        removeCurrentTeam();
        teamAdapter = new TeamListAdapter(context, teams);
        recyclerView.setAdapter(teamAdapter);
        teamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("SELECT_TEAM_ID", teams.get(position).quqi_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Removes every entry with a matching id, duplicates included; -1 removes nothing unless a
     * team has that id. It runs before the adapter is built, so click positions index the trimmed
     * list.
     */
    public void removeCurrentTeam() {
        Iterator<InitDataRes.Team> it = teams.iterator();
        while (it.hasNext()) {
            InitDataRes.Team team = it.next();
            if (team.quqi_id == currentTeamId) {
                it.remove();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_team_layout;
    }
}
