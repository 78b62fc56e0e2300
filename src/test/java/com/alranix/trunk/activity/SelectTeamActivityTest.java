/*
 * Tests the team picker that the save screen opens. The test passes three teams and marks one as
 * current, then checks that the list leaves the current team out and that tapping a row returns
 * its id.
 */
package com.alranix.trunk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.http.res.InitDataRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectTeamActivityTest {

    @Test
    public void listsTheOtherTeamsAndReturnsThePick() {
        ArrayList<InitDataRes.Team> teams = new ArrayList<>();
        // Builds teams 11, 12 and 13, each named after its quqi_id.
        for (int id = 11; id <= 13; id++) {
            InitDataRes.Team team = new InitDataRes.Team();
            team.quqi_id = id;
            team.name = "团队" + id;
            teams.add(team);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTeamActivity.class)
                .putExtra("TEAM_LIST", teams).putExtra("CURRENT_TEAM_ID", 12);
        SelectTeamActivity activity = Robolectric.buildActivity(SelectTeamActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Idling the looper lays out the list, so the rows have view holders.
        shadowOf(Looper.getMainLooper()).idle();

        // Team 12 is current and is left out, so the list has two rows: 11 at position 0 and 13 at
        // position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("团队13", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        row.itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked team goes back through SELECT_TEAM_ID, and the picker finishes with
        // RESULT_OK.
        assertEquals(13, shadowOf(activity).getResultIntent().getIntExtra("SELECT_TEAM_ID", -1));
    }
}
