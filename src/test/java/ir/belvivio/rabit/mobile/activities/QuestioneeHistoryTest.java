/*
 * Robolectric walkthrough from project 11's questionee list to one questionee's response history.
 * From there it reopens the stored response in the survey screen and starts adding another survey.
 * Both RecyclerViews are measured and laid out by hand so their rows exist as child views that can
 * be found and clicked. Each step builds its next activity from the intent the previous activity
 * queued.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: a questionee's response history, reopen a response, add another. */
public class QuestioneeHistoryTest extends AppTest {
    /**
     * GUID of the synced questionee whose history is opened; the add action must pass it as
     * questioneeId.
     */
    static final String ALI = "6b0f3c52-5e1a-4c1e-9d43-2f8e1a9b7c01";

    @Test
    public void historyListsResponseReopensItAndAddsAnother() throws Exception {
        long me = loginAndSync();
        Intent list = new Intent(context, QuestioneeListActivity.class)
                .putExtra("questionerId", me).putExtra("projectId", 11L);
        QuestioneeListActivity la = Robolectric.buildActivity(QuestioneeListActivity.class, list).setup().get();
        settle();
        RecyclerView rows = la.findViewById(R.id.my_recycler_view);
        // Without a measure and a 1000 by 2000 layout, the RecyclerView has no child rows and
        // getChildCount returns 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        View ali = null;
        // Finds the row by its title text; if no row matches, ali stays null and the click below
        // throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.title);
            if (t != null && "علی رضایی".equals(t.getText().toString())) ali = rows.getChildAt(i);
        }
        ali.findViewById(R.id.imgShowHistoryOfSurvey).performClick();
        Intent toHistory = shadowOf(la).getNextStartedActivity();
        assertEquals(QuestioneeHistory.class.getName(), toHistory.getComponent().getClassName());

        QuestioneeHistory h = Robolectric.buildActivity(QuestioneeHistory.class, toHistory).setup().get();
        RecyclerView hr = h.findViewById(R.id.questioneeHistoryList);
        hr.measure(0, 0);
        hr.layout(0, 0, 1000, 2000);
        // The questionee has exactly one stored response.
        assertEquals(1, hr.getChildCount());
        assertEquals("پرسشنامه تغذیه", ((TextView) hr.getChildAt(0).findViewById(R.id.title)).getText().toString());
        hr.getChildAt(0).performClick();
        Intent reopen = shadowOf(h).getNextStartedActivity();
        assertEquals(DigitSurveyActivity.class.getName(), reopen.getComponent().getClassName());
        // newSurvey 0 and the response GUID tell the survey screen to reopen that response.
        assertEquals(0, reopen.getIntExtra("newSurvey", -1));
        assertEquals("9f1e2d3c-4b5a-4697-8877-665544332211", reopen.getStringExtra("Guid"));

        DigitSurveyActivity d = Robolectric.buildActivity(DigitSurveyActivity.class, reopen).setup().get();
        // Waits until the stepper adapter exists, then settles the remaining work so the stored
        // answers are in the model.
        idleUntil(() -> d.pageStepperAdapter != null);
        settle();
        // The reopened response's stored answer for breakfast is on the model's first page.
        assertEquals("always", d.surveyJsModel.getPages().get(0).getValue().get("breakfast").textValue());

        // The history screen's floating button starts the survey list for the same questionee,
        // project and questioner.
        h.findViewById(R.id.extFab6).performClick();
        Intent add = shadowOf(h).getNextStartedActivity();
        assertEquals(SurveyListActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ALI, add.getStringExtra("questioneeId"));
        assertEquals(11L, add.getLongExtra("projectId", 0));
        assertEquals(me, add.getLongExtra("questionerId", 0));
    }
}
