/*
 * Robolectric tests of the cooperation tab (tab 2), which lists invitations to projects. After
 * login and sync, project 16 is not stored locally and its invitation is the only row. The first
 * test opens the demo and checks the SurveyListActivity intent, accepts through the confirm
 * dialog, checks the row is gone and the server's membership status, then syncs and finds the
 * project stored. The second test checks a rebuilt fragment, then leaves the tab while its request
 * fails.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.activities.SurveyListActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import panel.Store;

/** J9: cooperation invitations: demo, accept (status sent, row removed), the project in the next sync. */
public class CooperationFragmentTest extends AppTest {

    @Test
    public void acceptedInvitationLeavesTheListAndArrivesWithTheNextSync() throws Exception {
        long id = loginAndSync();
        // Confirms project 16 is not stored before it is accepted, so its presence after the later
        // sync comes from accepting it.
        assertNull(Entity.getProjectDao().getEntityById("16"));
        MainActivity a = ExploreProjectFragmentTest.openTab(context, id, 2);
        // Waits for the sync that opening MainActivity may start, so the list is read only after
        // that sync has finished.
        idleUntil(() -> !ServiceAPIDataSyncer.getInstance().isSyncing());
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("طرح سلامت روان دانشجویان", ((TextView) row.findViewById(R.id.det_title)).getText().toString());

        row.findViewById(R.id.detail_showDemo).performClick();
        Intent demo = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyListActivity.class.getName(), demo.getComponent().getClassName());
        assertTrue(demo.getBooleanExtra("isDemo", false));
        assertNotNull(demo.getSerializableExtra("surveyList"));

        row.findViewById(R.id.button_accept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        // The server's membership row for project 16 and this questioner holds the answer that was
        // sent.
        assertEquals("Accepted", Store.str(server.getStore().rows("QuestionerProjectMembership",
                m -> Store.lng(m, "projectId") == 16 && Store.lng(m, "questionerId") == id).get(0), "status"));

        // The assert right after relies on sync(id) storing project 16 before it returns.
        ServiceAPIDataSyncer.getInstance().sync(id);
        assertNotNull(Entity.getProjectDao().getEntityById("16"));
    }

    @Test
    public void recreatedListIsItsQuestionersAndALeftScreenShowsNoFailure() throws Exception {
        long id = loginAndSync();
        // made again by the system after a rotation: still this questioner's invitation
        CooperationFragment f = ExploreProjectFragmentTest.recreated(context, id, CooperationFragment.newInstance(id));
        RecyclerView list = f.getView().findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // the screen is left before a failed request answers: no message on a screen gone
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        MainActivity a = (MainActivity) f.getActivity();
        TabLayout tabs = a.findViewById(R.id.main_tabs);
        // Selecting tab 2 starts the fragment's request, and tab 1 leaves it at once.
        // executePendingTransactions applies each switch before the next one.
        tabs.getTabAt(2).select();
        a.getSupportFragmentManager().executePendingTransactions();
        tabs.getTabAt(1).select();
        a.getSupportFragmentManager().executePendingTransactions();
        // Lets the failure arrive after the screen is gone. The test has no assertion here; it
        // passes when nothing is thrown.
        settle();
    }
}
