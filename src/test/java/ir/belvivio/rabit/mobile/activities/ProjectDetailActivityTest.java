/*
 * Robolectric journey from the explore tab of the main screen into a project's detail screen, and
 * on to its demo, membership request and message actions. Each action is checked through the
 * intent it starts or through the fake server's store. The detail intent that the main screen
 * starts is reused to build the detail activity. A second detail screen, built by hand for the
 * first project the explore service returns, shows how an existing conversation is passed on.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.fragments.ExploreProjectFragmentTest;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import panel.Store;

/** J8: project detail from an explored project: fields, demo, membership request, message. */
public class ProjectDetailActivityTest extends AppTest {

    /**
     * The one-element array lets the polling lambda record the match. Each poll drains queued
     * intents until one has a component, and intents without one are consumed and lost. The found
     * intent must start the expected class, or the assertion fails.
     */
    private Intent next(android.app.Activity a, Class<?> expected) throws InterruptedException {
        // the started activities, skipping the permission requests the main screen makes
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // The loop stops as soon as a match is stored or the queue is empty.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) found[0] = i;
            }
            return found[0] != null;
        });
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    private ProjectDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(ProjectDetailActivity.class, intent).setup().get();
    }

    @Test
    public void exploredProjectShowsItsDetailDemoRequestAndMessage() throws Exception {
        long id = login(MOBILE);
        MainActivity main = ExploreProjectFragmentTest.openTab(context, id, 1);
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // The explore list fills asynchronously, so the click waits until row 0 is bound and has
        // its card holder.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView_holder) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView_holder).performClick();
        Intent detail = next(main, ProjectDetailActivity.class);
        // The detail intent carries the tapped project and the logged-in questioner id.
        Project project = (Project) detail.getSerializableExtra("project");
        assertEquals(id, detail.getLongExtra("questionerId", -1));

        // Built from the very intent the main screen started, as the real navigation would.
        ProjectDetailActivity a = open(detail);
        assertEquals(project.getProjectName(), ((TextView) a.findViewById(R.id.det_title)).getText().toString());
        // A contains check, because the view may show more text than the structure value.
        assertTrue(((TextView) a.findViewById(R.id.det_structure)).getText().toString().contains(project.getProjectStructure()));

        a.findViewById(R.id.button_demo).performClick();
        Intent demo = next(a, SurveyListActivity.class);
        assertTrue(demo.getBooleanExtra("isDemo", false));
        // The demo gets the project's whole survey list, so only the sizes are compared.
        assertEquals(project.getSurveyList().size(), ((ArrayList<?>) demo.getSerializableExtra("surveyList")).size());

        // Confirming the dialog's positive button sends the membership request.
        a.findViewById(R.id.button_request).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server store holds a Pending membership row for this project and
        // questioner.
        idleUntil(() -> !server.getStore().rows("QuestionerProjectMembership", m -> Store.lng(m, "projectId") == project.getId()
                && Store.lng(m, "questionerId") == id && "Pending".equals(Store.str(m, "status"))).isEmpty());

        // no conversation on this project yet: a new one, carrying the project and questioner
        a.findViewById(R.id.button_message).performClick();
        Conversation fresh = (Conversation) next(a, ChatActivity.class).getSerializableExtra("conversation");
        // A null id marks a conversation that does not exist yet.
        assertNull(fresh.getId());
        assertEquals(project.getId(), fresh.getProjectId());
        assertEquals(id, fresh.getQuestionerId());

        // project 11, the last one explored, has conversation 1 with this questioner
        Project p11 = ServiceGenerator.createService(ServiceAPI.class).ExploreProjects(1, 15).execute().body().getContent().get(0);
        assertEquals(11, p11.getId());
        ProjectDetailActivity b = open(new Intent(context, ProjectDetailActivity.class).putExtra("project", p11).putExtra("questionerId", id));
        b.findViewById(R.id.button_message).performClick();
        // For a project that already has a conversation, the chat screen gets that stored
        // conversation, with id 1.
        assertEquals(Long.valueOf(1), ((Conversation) next(b, ChatActivity.class).getSerializableExtra("conversation")).getId());
    }
}
