/*
 * Robolectric tests of the path lists of project 13. The top level lists hospital responses on
 * path 131, and the level below lists ward responses on path 132 under a chosen parent. open()
 * builds one level from its path id, its index, the total number of levels and the parent response
 * GUID. Tapping a row card opens a shared bottom sheet whose cards edit, view the next level or
 * remove; sheet() drives that sequence. Removing cascades deletes to child responses and their
 * questionees, which the test checks both locally and on the fake server.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.count;
import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import panel.Store;

/** J22: multi-level path lists, browsed level by level; add, edit, view and remove. */
public class QuestioneePathListActivityTest extends AppTest {
    /**
     * Synced hospital response at the top level, the ward response under it, and the questionee
     * linked to that ward.
     */
    static final String HOSPITAL = "a1b3c5d7-1a3c-4e5f-9a7b-0e2d4f6a8c01";
    static final String WARD = "a2c4e6f8-2b4d-4f6a-8c0e-1f3a5c7e9b02";
    static final String WARD_QUESTIONEE = "3d5e7f90-1a2b-4c3d-8e4f-5a6b7c8d9e03";

    private long questionerId;

    /**
     * The path index and total count decide where viewing leads; a null parent GUID lists the top
     * level.
     */
    private QuestioneePathListActivity open(int pathId, int pathIndex, int total, String parentGuid) {
        return Robolectric.buildActivity(QuestioneePathListActivity.class, new Intent()
                .putExtra("questionerId", questionerId).putExtra("projectId", 13L).putExtra("pathId", pathId)
                .putExtra("pathIndex", pathIndex).putExtra("totalPathCount", total)
                .putExtra("parentRespondGuid", parentGuid)).setup().get();
    }

    /** Taps the first row's card (the shared bottom sheet opens for it) and then one of the sheet's cards. */
    private static Intent sheet(QuestioneePathListActivity a, int card) {
        // The sheet acts on the row whose card was tapped; its cards are found on the activity
        // itself.
        row(a.findViewById(R.id.my_recycler_view), 0).findViewById(R.id.cardView_Container).performClick();
        a.findViewById(card).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void browsesAddsEditsAndRemovesFromTheSheet() throws Exception {
        questionerId = loginAndSync();
        QuestioneePathListActivity a = open(131, 0, 2, null);
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        ViewGroup info = row(list, 0).findViewById(R.id.LinearLayout_info);
        assertEquals(1, count(list));
        // Each info line shows a question title and its answer, separated by " : ".
        assertEquals("منطقه : شمال", ((TextView) info.getChildAt(0)).getText().toString());
        assertEquals("نام بیمارستان : بیمارستان رشت", ((TextView) info.getChildAt(1)).getText().toString());

        a.findViewById(R.id.floating_action_button).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(PathSurveyActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(131, add.getIntExtra("questioneePathId", 0));
        // Path index 0 of 2 is not the last path.
        assertFalse(add.getBooleanExtra("isLastPath", true));
        assertTrue(((Survey) add.getSerializableExtra("survey")).getJson().contains("hospital"));

        Intent edit = sheet(a, R.id.cardView_edit);
        assertEquals(PathSurveyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(HOSPITAL, edit.getStringExtra("questioneePathRespondId"));

        Intent view = sheet(a, R.id.cardView_view);
        // At index 0 of 2, viewing leads to the questionee list filtered by the hospital response.
        assertEquals(QuestioneeListActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(HOSPITAL, view.getStringExtra("parentRespondGuid"));
        assertEquals(13, view.getLongExtra("projectId", 0));

        QuestioneePathRespond surgery = new QuestioneePathRespond(); // a second, newer ward of the hospital
        surgery.setGuid(UUID.randomUUID().toString());
        surgery.setPathId(132);
        surgery.setProjectId(13L);
        surgery.setQuestionerId(questionerId);
        surgery.setParentGuid(HOSPITAL);
        surgery.setRespondJson("{\"ward\":\"جراحی\",\"beds\":\"20\"}");
        surgery.setCreatedDate("2026-12-05T08:00:00");
        // Marked updated like a local change, so it is uploaded along with the removal.
        surgery.setUpdated(true);
        Entity.getQuestioneePathRespondDao().insert(surgery);
        Questionee patient = QuestioneeListActivityTest.questionee(questionerId, 13, "بیمار جراحی", "2026-12-05T08:00:00");
        patient.setPathRespondGUID(surgery.getGuid());
        Entity.getQuestioneeDao().update(patient);

        // Removes the hospital after the confirm dialog's positive button is pressed.
        sheet(a, R.id.cardView_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hospital is gone from the list.
        assertEquals(0, count(list));
        // Waits until both questionees under the hospital's wards are marked deleted on the
        // server.
        idleUntil(() -> Store.bool(server.getStore().get("Questionee", WARD_QUESTIONEE), "deleted")
                && Store.bool(server.getStore().get("Questionee", patient.getGuid()), "deleted"));
        // The hospital and both of its wards are flagged deleted locally and on the server.
        for (String guid : new String[]{HOSPITAL, WARD, surgery.getGuid()}) {
            assertTrue(((QuestioneePathRespond) Entity.getQuestioneePathRespondDao().getEntityById(guid)).getDeleted());
            assertTrue(Store.bool(server.getStore().get("QuestioneePathRespond", guid), "deleted"));
        }
        // No questionee of project 13 remains counted.
        assertEquals(0, (int) Entity.getQuestioneeDao().getTotalQuestioneeCount(13, questionerId));
    }

    @Test
    public void walksDownTheLevels() throws Exception {
        questionerId = loginAndSync();
        // a ward form with no title, plain, numeric and text-less choices, choices by URL and a question left blank
        Entity.getQuestioneePathDao().getWritableDatabase().execSQL("update QuestioneePath set SurveyJson=? where Id=132",
                new Object[]{"{\"pages\":[{\"elements\":[{\"type\":\"dropdown\",\"name\":\"ward\",\"choices\":[\"جراحی\","
                        + "{\"value\":1,\"text\":\"یک\"},{\"value\":\"داخلی\"}]},{\"type\":\"dropdown\",\"name\":\"beds\","
                        + "\"title\":\"تخت\",\"choicesByUrl\":{\"url\":\"x\"}},{\"type\":\"text\",\"name\":\"head\",\"title\":\"سرپرستار\"}]}]}"});
        // The same ward row is checked in the ward-level path list and in the project's questionee
        // list, which both render the ward's answers.
        for (RecyclerView list : new RecyclerView[]{open(132, 1, 2, HOSPITAL).findViewById(R.id.my_recycler_view),
                QuestioneeListActivityTest.list(QuestioneeListActivityTest.open(questionerId, 13))}) {
            ViewGroup info = row(list, 0).findViewById(R.id.LinearLayout_info);
            // A question without a title is labelled by its name, and a choice without text shows
            // its value.
            assertEquals("ward : داخلی", ((TextView) info.getChildAt(0)).getText().toString());
            // The beds question takes its choices from a URL, so the stored answer 12 is shown
            // under its title.
            assertEquals("تخت : 12", ((TextView) info.getChildAt(1)).getText().toString());
            // An unanswered question shows its title followed by an empty value.
            assertEquals("سرپرستار : ", ((TextView) info.getChildAt(2)).getText().toString());
        }
        // Adds path 133 under 132 as a third level, so the tests below pass a total of 3.
        Entity.getQuestioneePathDao().getWritableDatabase().execSQL("insert into QuestioneePath "
                + "(Id, ProjectId, ParentId, Deleted, level, Title) values (133, 13, 132, 0, 3, 'اتاق')");

        // With three levels, viewing from index 0 opens the path list for 132, passing index 1,
        // total 3 and the hospital as parent.
        Intent next = sheet(open(131, 0, 3, null), R.id.cardView_view);
        assertEquals(QuestioneePathListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(132, next.getIntExtra("pathId", 0));
        assertEquals(1, next.getIntExtra("pathIndex", 0));
        assertEquals(3, next.getIntExtra("totalPathCount", 0));
        assertEquals(HOSPITAL, next.getStringExtra("parentRespondGuid"));

        // No ward response has the ward itself as its parent, so this list is empty.
        assertEquals(0, count(open(132, 1, 3, WARD).findViewById(R.id.my_recycler_view)));
        // At index 1 of 3, viewing leads to the questionee list filtered by the ward response.
        Intent last = sheet(open(132, 1, 3, HOSPITAL), R.id.cardView_view);
        assertEquals(QuestioneeListActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(WARD, last.getStringExtra("parentRespondGuid"));
    }
}
