/*
 * Checks the group rules that gate work on questionees, each on a screen built by Robolectric. An
 * observer login is refused adding, editing, deleting and opening surveys. The group's
 * new-questionee limit is weighed against the questionees already stored. A questionee without
 * inclusion criteria cannot open their survey list. Each test logs in and syncs through AppTest
 * helpers, then rewrites group row 301 with raw SQL before opening the screen, so every open sees
 * the changed rule. Results are read from the latest toast and dialog shadows.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.row;
import static ir.belvivio.rabit.mobile.activities.QuestioneeListActivityTest.click;
import static ir.belvivio.rabit.mobile.activities.QuestioneeListActivityTest.open;
import static ir.belvivio.rabit.mobile.activities.QuestioneeListActivityTest.questionee;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules J15-J18 and J24 rest on: the group's permissions and limit, the inclusion gate. */
public class QuestioneeRulesTest extends AppTest {

    /**
     * Returns the latest toast text trimmed, or null when no toast has been shown since the last
     * ShadowToast reset, which is why the limit test resets before its second half.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString().trim();
    }

    /**
     * A dialog counts as the error dialog only when it is showing and contains the cancelDialog
     * view, which tells it apart from the add-questionee dialog checked through input_name.
     */
    private static boolean errorDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cancelDialog) != null;
    }

    /**
     * Applies a raw SET clause to the ProjectQuestionerGroup row with Id 301; args bind any ?
     * placeholders in set.
     */
    private static void group(String set, Object... args) {
        Entity.getProjectQuestionerGroupDao().getWritableDatabase()
                .execSQL("update ProjectQuestionerGroup set " + set + " where Id=301", args);
    }

    @Test
    public void anObserverGroupMayNotChangeQuestioneesOrResponds() throws Exception {
        // Logs in with a different number than loginAndSync uses, and syncs that account so its
        // group rules are stored locally.
        long observer = login("09351234567");
        MainActivity.registryQuestioneeForm = context.getSharedPreferences("registryQuestioneeForm", Context.MODE_PRIVATE);
        ServiceAPIDataSyncer.getInstance().sync(observer);
        Questionee q = questionee(observer, 11, "پاسخگو", "2026-12-05T08:00:00");
        QuestioneeListActivity a = open(observer, 11);

        // Adding is refused with the no-permission toast, and the add dialog with its input_name
        // field does not open.
        a.findViewById(R.id.floating_action_button).performClick();
        assertEquals(a.getString(R.string.no_permision), toast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.input_name));
        // A null from click together with a showing error dialog means the edit was refused; the
        // dialog is dismissed so the delete check must raise a fresh one.
        assertNull(click(a, 0, R.id.imgEditQuestionable));
        assertTrue(errorDialogShown());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(click(a, 0, R.id.imgDeleteQuestionable));
        assertTrue(errorDialogShown());
        // The stored row is read back to prove that the refused delete left it undeleted.
        assertFalse(QuestioneeListActivityTest.stored(q.getGuid()).getDeleted());

        // Clearing the dialog history means errorDialogShown below can only pass on a dialog
        // raised by the survey row click.
        ShadowDialog.reset();
        row(SurveyListActivityTest.open(observer, 11, q.getGuid(), 0), 0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(errorDialogShown());
    }

    @Test
    public void theNewQuestioneeLimitCountsWhatIsThere() throws Exception {
        long questionerId = loginAndSync();
        // With the limit at 2, adding is refused, while a limit of 3 below lets the dialog open,
        // so the count of questionees already there decides.
        group("NewQuestioneeLimit=2");
        open(questionerId, 11).findViewById(R.id.floating_action_button).performClick();
        assertEquals(context.getString(R.string.no_permision), toast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.input_name));

        ShadowToast.reset();
        group("NewQuestioneeLimit=3, NewQuestioneePermission=NULL"); // no answer counts as allowed
        // The toast history was reset above, so a null toast here means no refusal was shown.
        open(questionerId, 11).findViewById(R.id.floating_action_button).performClick();
        assertNull(toast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.input_name));
    }

    @Test
    public void theInclusionGateLetsOnlyThoseWhoMeetTheCriteria() throws Exception {
        long questionerId = loginAndSync();
        Questionee q = questionee(questionerId, 15, "داوطلب", "2026-12-05T08:00:00");
        // The questionee is saved without inclusion criteria, so tapping its view-survey icon
        // starts nothing and shows the expected toast instead.
        q.setHasInclusionCriteria(false);
        Entity.getQuestioneeDao().update(q);
        assertNull(click(open(questionerId, 15), 0, R.id.imgViewSurvey));
        assertEquals("پرسش شونده شرایط ورود به مطالعه را ندارد", toast());

        // Setting the flag back and reopening the list lets the same tap start SurveyListActivity.
        q.setHasInclusionCriteria(true);
        Entity.getQuestioneeDao().update(q);
        assertEquals(SurveyListActivity.class.getName(),
                click(open(questionerId, 15), 0, R.id.imgViewSurvey).getComponent().getClassName());
    }
}
