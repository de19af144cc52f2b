/*
 * Robolectric tests of the questionee list screen, run against synced data that holds two
 * questionees in project 11. They cover paged listing and search, adding, editing, deleting, and
 * the screen that the survey button opens for each project. Static helpers open the list, insert
 * questionees straight into the local DAO, read them back by GUID and click row buttons; other
 * test classes reuse them. Changes are first checked locally, where the updated flag is set. After
 * sync the flag clears and the fake server's store holds the same values.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.count;
import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import panel.Store;

/** J14-J18: a project's questionees listed, searched, added, edited, deleted and opened. */
public class QuestioneeListActivityTest extends AppTest {
    /**
     * GUID of the synced questionee that sits in row 0 of project 11's list.
     */
    static final String ZAHRA = "0c9a8e61-7d2b-4f3a-8b15-6e4d3c2b1a02";

    static QuestioneeListActivity open(long questionerId, long projectId) {
        return Robolectric.buildActivity(QuestioneeListActivity.class, new Intent()
                .putExtra("questionerId", questionerId).putExtra("projectId", projectId)).setup().get();
    }

    /**
     * Inserts into the local database only, with a random GUID; the tests expect newer createdDate
     * values above older ones in the list.
     */
    static Questionee questionee(long questionerId, long projectId, String name, String createdDate) {
        Questionee q = new Questionee();
        q.setGuid(UUID.randomUUID().toString());
        q.setFullName(name);
        q.setProjectId(projectId);
        q.setQuestionerId(questionerId);
        q.setCreatedDate(createdDate);
        Entity.getQuestioneeDao().insert(q);
        return q;
    }

    /**
     * Reads the current local row each time, so polling with idleUntil sees the changes that sync
     * makes.
     */
    static Questionee stored(String guid) {
        return (Questionee) Entity.getQuestioneeDao().getEntityById(guid);
    }

    static RecyclerView list(QuestioneeListActivity a) {
        return a.findViewById(R.id.my_recycler_view);
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns the intent the row button started, or null if it started none.
     */
    static Intent click(QuestioneeListActivity a, int position, int button) {
        row(list(a), position).findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fills the name and code fields of the add dialog and accepts it.
     */
    private static Dialog addDialog(QuestioneeListActivity a, String name, String code) {
        a.findViewById(R.id.floating_action_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.input_code)).setText(code);
        dialog.findViewById(R.id.addQuestionable_Accept).performClick();
        return dialog;
    }

    @Test
    public void listsInPagesAndSearches() throws Exception {
        long questionerId = loginAndSync();
        // Six new questionees plus the two synced ones make exactly 8, one full page.
        for (int i = 1; i <= 6; i++) questionee(questionerId, 11, "پاسخگو " + i, "2026-11-0" + i + "T08:00:00");
        QuestioneeListActivity first = open(questionerId, 11); // a full page of 8, the last rows not drawn
        EditText search = first.findViewById(R.id.searchView);
        search.setText("پاسخگو 1"); // typed at once, before its row is drawn
        // The filter also matches rows that have not been drawn yet.
        assertEquals(1, count(list(first)));
        assertEquals("پاسخگو 1", name(list(first), 0));
        // A search with no match leaves zero rows rather than failing.
        search.setText("هیچ‌کس");
        assertEquals(0, count(list(first)));
        search.setText("");
        // Clearing the box restores the whole first page of 8.
        assertEquals(8, count(list(first)));

        // Three more make 11 questionees, more than one page of 8.
        for (int i = 7; i <= 9; i++) questionee(questionerId, 11, "پاسخگو " + i, "2026-11-0" + i + "T08:00:00");
        QuestioneeListActivity a = open(questionerId, 11);
        RecyclerView list = list(a);
        assertEquals(8 + 1, list.getAdapter().getItemCount()); // the first page and the loading row
        search = a.findViewById(R.id.searchView);
        search.setText("پاسخگو 1"); // its row is on the second page, which the paginator loads now
        assertEquals(1, count(list));
        assertEquals("پاسخگو 1", name(list, 0));
        search.setText("");
        // All 11 are now listed, since the search loaded the second page.
        assertEquals(11, count(list));
        assertEquals("زهرا حسینی", name(list, 0));
        assertEquals("پاسخگو 1", name(list, 10)); // the second page, at the end of the list

        // Matches the nine added questionees and neither of the two synced ones.
        search.setText("پاسخگو");
        assertEquals(9, count(list));

        // The options menu is created on a MenuBuilder so its SearchView can be reached and a
        // query submitted directly.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.optionMenu_search).getActionView()).setQuery("رضا", true);
        // The menu search matches a part of a full name, so exactly one synced questionee is left.
        assertEquals(1, count(list));
        assertEquals("علی رضایی", name(list, 0));

        // a project with paths searches the answers of its last path, on every page
        for (int i = 1; i <= 8; i++) {
            // Eight ward answers on path 132 of project 13, each linked to a new bed questionee;
            // the answer text is what the menu search matches.
            QuestioneePathRespond ward = new QuestioneePathRespond();
            ward.setGuid(UUID.randomUUID().toString());
            ward.setPathId(132);
            ward.setProjectId(13L);
            ward.setQuestionerId(questionerId);
            ward.setRespondJson("{\"ward\":\"داخلی\",\"beds\":\"" + i + "\"}");
            Entity.getQuestioneePathRespondDao().insert(ward);
            Questionee bed = questionee(questionerId, 13, "تخت " + i, "2026-11-0" + i + "T08:00:00");
            bed.setPathRespondGUID(ward.getGuid());
            Entity.getQuestioneeDao().update(bed);
        }
        QuestioneeListActivity paths = open(questionerId, 13);
        paths.onCreateOptionsMenu(menu = new MenuBuilder(paths));
        ((SearchView) menu.findItem(R.id.optionMenu_search).getActionView()).setQuery("داخلی", true);
        // The returned count is ignored; the call is made only to lay out the rows.
        count(list(paths)); // the first page laid out, the paginator loads the second
        assertEquals("تخت 1", name(list(paths), 8)); // the oldest bed
        assertEquals(9, count(list(paths))); // the ward's questionee and eight beds
    }

    @Test
    public void addsThroughTheDialogAndSends() throws Exception {
        long questionerId = loginAndSync();
        QuestioneeListActivity a = open(questionerId, 11);
        EditText search = a.findViewById(R.id.searchView);
        search.setText("x"); // the box used and cleared: the list shows a filtered copy
        search.setText("");
        addDialog(a, "", "P-0"); // the harmless mistake: an empty name, stored as typed
        addDialog(a, "مریم کاظمی", "P-003");
        // Looks up the new questionee by a LIKE pattern on the name, with a page size of 8 and
        // offset 0.
        List<Questionee> found = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(11, questionerId, "مریم%", 8, 0);
        Questionee q = found.get(0);
        // A set updated flag means the row is still waiting to be uploaded.
        assertTrue(q.getUpdated());
        assertEquals("P-003", q.getCode());
        // Two synced plus two added makes 4, and the entry with an empty name is counted.
        assertEquals(4, (int) Entity.getQuestioneeDao().getTotalQuestioneeCount(11, questionerId));
        // Once sync clears the flag, the server holds the name and the local row carries the
        // server's id.
        idleUntil(() -> !stored(q.getGuid()).getUpdated());
        JsonObject sent = server.getStore().get("Questionee", q.getGuid());
        assertEquals("مریم کاظمی", Store.str(sent, "fullName"));
        assertEquals(Store.lng(sent, "id"), stored(q.getGuid()).getId());
        assertEquals(4, count(list(a)));
    }

    @Test
    public void addOpensTheRegistryOrPathForm() throws Exception {
        long questionerId = loginAndSync();
        // Project 12 adds through a registry form activity instead of the dialog; its survey JSON
        // contains pid_5.
        QuestioneeListActivity registry = open(questionerId, 12);
        registry.findViewById(R.id.floating_action_button).performClick();
        Intent form = shadowOf(registry).getNextStartedActivity();
        assertEquals(AddQuestioneeActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(((Survey) form.getSerializableExtra("survey")).getJson().contains("pid_5"));
        assertEquals(12, form.getLongExtra("projectId", 0));
        assertTrue(form.getBooleanExtra("isLastPath", false));

        // Project 13 has paths, so adding opens the path form for path 132.
        QuestioneeListActivity paths = open(questionerId, 13);
        paths.findViewById(R.id.floating_action_button).performClick();
        Intent path = shadowOf(paths).getNextStartedActivity();
        assertEquals(PathSurveyActivity.class.getName(), path.getComponent().getClassName());
        assertEquals(132, path.getIntExtra("questioneePathId", 0));
        assertTrue(((Survey) path.getSerializableExtra("survey")).getJson().contains("ward"));
    }

    @Test
    public void editsThroughThePrefilledDialog() throws Exception {
        long questionerId = loginAndSync();
        QuestioneeListActivity a = open(questionerId, 11);
        row(list(a), 0).findViewById(R.id.imgEditQuestionable).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.input_name);
        assertEquals("زهرا حسینی", name.getText().toString());
        assertEquals("P-002", ((EditText) dialog.findViewById(R.id.input_code)).getText().toString());
        // Saved so the test can show that editing keeps the created date.
        String created = stored(ZAHRA).getCreatedDate();
        name.setText("زهرا حسین‌زاده");
        ((EditText) dialog.findViewById(R.id.input_code)).setText("P-020");
        dialog.findViewById(R.id.addQuestionable_Accept).performClick();
        assertEquals("زهرا حسین‌زاده", stored(ZAHRA).getFullName());
        assertEquals(created, stored(ZAHRA).getCreatedDate());
        assertEquals("P-020", stored(ZAHRA).getCode());
        assertTrue(stored(ZAHRA).getUpdated());
        idleUntil(() -> !stored(ZAHRA).getUpdated());
        assertEquals("زهرا حسین‌زاده", Store.str(server.getStore().get("Questionee", ZAHRA), "fullName"));
        // Editing leaves the row count unchanged.
        assertEquals(2, count(list(a)));
    }

    @Test
    public void editOpensTheRegistryOrPathForm() throws Exception {
        long questionerId = loginAndSync();
        // The new questionee shows in row 0 of project 12's list.
        Questionee patient = questionee(questionerId, 12, "بیمار", "2026-12-05T08:00:00");
        Intent form = click(open(questionerId, 12), 0, R.id.imgEditQuestionable);
        assertEquals(AddQuestioneeActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(patient.getGuid(), form.getStringExtra("questioneeGuid"));
        assertEquals(12, form.getLongExtra("projectId", 0));

        // In project 13, editing row 0 opens the path form for the ward response linked to that
        // questionee.
        Intent path = click(open(questionerId, 13), 0, R.id.imgEditQuestionable);
        assertEquals(PathSurveyActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("a2c4e6f8-2b4d-4f6a-8c0e-1f3a5c7e9b02", path.getStringExtra("questioneePathRespondId"));
        assertEquals(132, path.getIntExtra("questioneePathId", 0));
    }

    @Test
    public void deletesAfterConfirmAndSends() throws Exception {
        long questionerId = loginAndSync();
        QuestioneeListActivity a = open(questionerId, 11);
        row(list(a), 0).findViewById(R.id.imgDeleteQuestionable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the delete runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is kept and flagged deleted, and it leaves the list, so 1 row remains.
        assertTrue(stored(ZAHRA).getDeleted());
        assertEquals(1, count(list(a)));
        idleUntil(() -> !stored(ZAHRA).getUpdated());
        // After sync the server's copy is marked deleted as well.
        assertTrue(Store.bool(server.getStore().get("Questionee", ZAHRA), "deleted"));
    }

    @Test
    public void opensSurveysThroughGatePhasesOrList() throws Exception {
        long questionerId = loginAndSync();
        // Project 11 opens the survey list directly.
        Intent surveys = click(open(questionerId, 11), 0, R.id.imgViewSurvey);
        assertEquals(SurveyListActivity.class.getName(), surveys.getComponent().getClassName());
        assertEquals(ZAHRA, surveys.getStringExtra("questioneeId"));
        assertEquals(11, surveys.getLongExtra("projectId", 0));

        Questionee visited = questionee(questionerId, 14, "بیمار مرحله‌ای", "2026-12-05T08:00:00");
        // Project 14 has phases, so the button opens the phase list, with the GUID under the key
        // questioneeGUID.
        Intent phases = click(open(questionerId, 14), 0, R.id.imgViewSurvey);
        assertEquals(PhaseListActivity.class.getName(), phases.getComponent().getClassName());
        assertEquals(visited.getGuid(), phases.getStringExtra("questioneeGUID"));

        Questionee candidate = questionee(questionerId, 15, "داوطلب", "2026-12-05T08:00:00");
        // Project 15 opens the inclusion criteria screen first.
        Intent gate = click(open(questionerId, 15), 0, R.id.imgViewSurvey);
        assertEquals(InclusionCriteriaActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(candidate.getGuid(), gate.getStringExtra("questioneeId"));
        assertEquals(15, gate.getLongExtra("projectId", 0));
    }
}
