/*
 * Runs the registry questionee form end to end against the panel server. registry builds project
 * 12's questionee list, and its floating button or a row's edit icon asks for the form by intent.
 * form catches that intent and opens the form from it. The test then rejects a bad code and saves
 * a good one. It checks the local row, the upload, the backup zip and an in-place edit. registered
 * reads project 12's questionees back from the local database.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.BackupUtil;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;

import java.util.List;

import org.junit.Test;
import panel.Store;
import org.robolectric.Robolectric;

/** J20: the registry questionee form makes or updates the questionee from pid_5 and pid_3. */
public class AddQuestioneeActivityTest extends FormTest {

    private static List<Questionee> registered() {
        // The project id is bound as a text parameter; the DAO's entity list is cast to Questionee
        // rows.
        return (List) Entity.getQuestioneeDao().getList("select * from Questionee where ProjectId=?1", new String[]{"12"});
    }

    private QuestioneeListActivity registry(long me) {
        Intent list = new Intent(context, QuestioneeListActivity.class)
                .putExtra("questionerId", me).putExtra("projectId", 12L);
        return Robolectric.buildActivity(QuestioneeListActivity.class, list).setup().get();
    }

    private AddQuestioneeActivity form(QuestioneeListActivity la) throws Exception {
        // The list activity only starts the form by intent, so the test checks where that intent
        // points and builds the form activity from it.
        Intent form = shadowOf(la).getNextStartedActivity();
        assertEquals(AddQuestioneeActivity.class.getName(), form.getComponent().getClassName());
        return open(AddQuestioneeActivity.class, form);
    }

    @Test
    public void registryFormMakesAndUpdatesTheQuestionee() throws Exception {
        long me = loginAndSync();
        QuestioneeListActivity la = registry(me);
        la.findViewById(R.id.floating_action_button).performClick();
        AddQuestioneeActivity a = form(la);
        type(a, 0, "مریم احمدی");
        type(a, 1, "123");
        // With the code 123, proceeding saves nothing, as the zero count for project 12 and this
        // questioner shows.
        proceed(a);
        assertEquals(0, Entity.getQuestioneeDao().getTotalQuestioneeCount(12L, me).intValue());
        type(a, 1, "0012345678");
        proceed(a);

        // The first wait is for the upload to reach the server; the second is for the local
        // updated flag to clear, which the assertFalse below depends on.
        idleUntil(() -> !server.getStore().rows("Questionee", r -> "0012345678".equals(Store.str(r, "code"))).isEmpty());
        idleUntil(() -> Entity.getQuestioneeDao().getUpdated().isEmpty());
        assertEquals(1, registered().size());
        Questionee q = registered().get(0);
        assertEquals("مریم احمدی", q.getFullName());
        assertEquals("0012345678", q.getCode());
        assertEquals(me, q.getQuestionerId().longValue());
        assertFalse(q.getUpdated());
        // completing a new registration backs the database up, as every save does
        idleUntil(() -> {
            try {
                String[] zips = BackupUtil.getInternalBackupDir().list();
                return zips != null && zips.length > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // the edit button reopens the form with its answers; the change updates the same row and
        // keeps its registration date
        q.setCreatedDate("2020-01-01T10:00:00");
        Entity.getQuestioneeDao().update(q);
        // A fresh list activity is built so its rows come from the updated database.
        la = registry(me);
        RecyclerView rows = la.findViewById(R.id.my_recycler_view);
        // row lays the list out first, so the first row's view holder and edit icon exist to be
        // clicked.
        row(rows, 0).findViewById(R.id.imgEditQuestionable).performClick();
        a = form(la);
        EditText name = questions(a).getChildAt(0).findViewById(R.id.question_txt);
        assertEquals("مریم احمدی", name.getText().toString());
        name.setText("مریم احمدی نژاد");
        proceed(a);
        assertEquals(1, registered().size());
        // Still one row with the same Guid: the edit updated the questionee in place instead of
        // inserting a second one.
        assertEquals(q.getGuid(), registered().get(0).getGuid());
        assertEquals("مریم احمدی نژاد", registered().get(0).getFullName());
        assertEquals("2020-01-01T10:00:00", registered().get(0).getCreatedDate());
        // The server's copy, found by the same Guid, must carry the new full name once the update
        // has been sent.
        idleUntil(() -> "مریم احمدی نژاد".equals(server.getStore().get("Questionee", q.getGuid()).get("fullName").getAsString()));
    }
}
