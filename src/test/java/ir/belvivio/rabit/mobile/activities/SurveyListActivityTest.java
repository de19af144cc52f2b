/*
 * Checks SurveyListActivity's list of a questionee's surveys: titles in order, completed ones
 * marked by their selected layout, and a row click that starts DigitSurveyActivity with the ids it
 * needs. It also checks that a membership's VisibleIf condition is evaluated over answers gathered
 * up the questionee's path. open builds the activity from extras and returns its RecyclerView,
 * which titles and the Rows helpers read. visibleIf rewrites the condition of membership row 805
 * in the database before each reopen.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.count;
import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J24: a questionee's surveys in order, visibleIf over the path answers, completed ones marked. */
public class SurveyListActivityTest extends AppTest {
    /**
     * Questionee GUID passed as the questioneeId extra in the project 11 checks.
     */
    static final String ALI = "6b0f3c52-5e1a-4c1e-9d43-2f8e1a9b7c01";

    /**
     * Package-visible so other tests can reach it; setup runs the activity through its start-up,
     * so the returned list already has its rows bound.
     */
    static RecyclerView open(long questionerId, long projectId, String questioneeGuid, long phaseId) {
        return Robolectric.buildActivity(SurveyListActivity.class, new Intent().putExtra("questionerId", questionerId)
                .putExtra("projectId", projectId).putExtra("questioneeId", questioneeGuid)
                .putExtra("phaseId", phaseId)).setup().get().findViewById(R.id.my_recycler_view);
    }

    /**
     * Collects row titles in adapter order, so comparing with a List checks both content and
     * order.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Binds the condition as a parameter, so quotes inside it need no escaping.
     */
    private static void visibleIf(String condition) {
        Entity.getProjectSurveyMembershipDao().getWritableDatabase()
                .execSQL("update ProjectSurveyMembership set VisibleIf=? where Id=805", new Object[]{condition});
    }

    @Test
    public void listsInOrderMarksDoneAndOpensASurvey() throws Exception {
        long questionerId = loginAndSync();
        // Blanking survey 101's description gives the subtitle check below a row without a
        // description.
        Entity.getSurveyDao().getWritableDatabase().execSQL("update Survey set SurveyDescription=null where Id=101");
        RecyclerView list = open(questionerId, 11, ALI, 0);
        assertEquals(List.of("پرسشنامه سلامت عمومی", "پرسشنامه تغذیه"), titles(list));
        // Row 0 has its selected layout GONE and row 1 has it VISIBLE, so only the second survey
        // is marked completed.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layoutSelected).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layoutSelected).getVisibility());

        row(list, 0).performClick();
        Intent survey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DigitSurveyActivity.class.getName(), survey.getComponent().getClassName());
        // The first row opens survey 101 for the same questionee, project and questioner, flagged
        // as new with newSurvey 1.
        assertEquals(101, survey.getLongExtra("surveyId", 0));
        assertEquals(ALI, survey.getStringExtra("questioneeId"));
        assertEquals(11L, survey.getLongExtra("projectId", 0));
        assertEquals(questionerId, survey.getLongExtra("questionerId", 0));
        assertEquals(1, survey.getIntExtra("newSurvey", 0));

        // Rebinding the description-less row's holder to position 1 shows the subtitle again, so
        // binding sets visibility each time instead of keeping the recycled GONE.
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0); // no description
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.subtitle).getVisibility());
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.subtitle).getVisibility());
        // a project or questionee not stored on the device: the screen still opens
        assertEquals(0, count(open(questionerId, 999, ALI, 0)));
        // A null questionee still lists both surveys of project 11.
        assertEquals(2, count(open(questionerId, 11, null, 0)));
    }

    @Test
    public void visibleIfRunsOverTheAnswersUpThePath() throws Exception {
        long questionerId = loginAndSync();
        String ward = QuestioneePathListActivityTest.WARD_QUESTIONEE;
        // For the ward questionee in project 13, the form gated by membership 805 appears second.
        RecyclerView north = open(questionerId, 13, ward, 0);
        assertEquals(List.of("پرسشنامه سلامت عمومی", "فرم بخش‌های شمال"), titles(north));
        row(north, 1).performClick();
        Intent survey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // globalScriptContext carries the path answers as strings, so beds arrives as "12" rather
        // than a number.
        Map<?, ?> context = (Map<?, ?>) survey.getSerializableExtra("globalScriptContext");
        assertEquals("north", context.get("region")); // from the hospital, the ward's parent
        assertEquals("12", context.get("beds"));

        // A south condition fails against region north and drops the form, leaving one title.
        visibleIf("{region} = 'south'");
        assertEquals(List.of("پرسشنامه سلامت عمومی"), titles(open(questionerId, 13, ward, 0)));
        // With beds 12 and region north, both parts hold, so both rows come back.
        visibleIf("{beds} > 10 and {region} <> 'south'");
        assertEquals(2, count(open(questionerId, 13, ward, 0)));
        visibleIf("{nowhere} = 'x'"); // a name no answer gives fails to evaluate: left out
        assertEquals(1, count(open(questionerId, 13, ward, 0)));

        visibleIf("{beds} > 10"); // a parent not stored ends the walk up the path
        // Pointing the ward's ParentGuid at a row that does not exist stops the walk at the ward;
        // beds 12 still passes > 10, so beds must come from the ward's own answers.
        Entity.getQuestioneePathRespondDao().getWritableDatabase().execSQL("update QuestioneePathRespond"
                + " set ParentGuid='gone' where GUID=?", new Object[]{QuestioneePathListActivityTest.WARD});
        assertEquals(2, count(open(questionerId, 13, ward, 0)));
    }
}
