/*
 * Adds path responds through the path form at two levels of project 13's path, then checks what is
 * stored locally and on the test server. The first level's form is reached from the level list.
 * The last level's form is reached from the questionee list, which is given the parent respond's
 * guid. made finds the one respond the test created for a level and asserts that exactly one
 * exists, so a double save fails it. Completing the last level also adds one questionee linked to
 * its respond.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J23: the path form stores its respond; on the last level it makes a questionee. */
public class PathSurveyActivityTest extends FormTest {

    private PathSurveyActivity addFrom(Activity list) throws Exception {
        // The add button starts the form. Its intent is checked, then opened so the first page is
        // loaded.
        list.findViewById(R.id.floating_action_button).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(PathSurveyActivity.class.getName(), form.getComponent().getClassName());
        return open(PathSurveyActivity.class, form);
    }

    /** The one respond of this path level made here (not one of the two synced from data.json). */
    private static QuestioneePathRespond made(long pathId) {
        // Leaving out the two synced guids keeps only responds created during the test.
        List<QuestioneePathRespond> rows = (List) Entity.getQuestioneePathRespondDao().getList(
                "select * from QuestioneePathRespond where PathId=?1 and Guid not in (?2, ?3)",
                new String[]{"" + pathId, "a1b3c5d7-1a3c-4e5f-9a7b-0e2d4f6a8c01", "a2c4e6f8-2b4d-4f6a-8c0e-1f3a5c7e9b02"});
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void pathFormsStoreRespondsAndTheLastLevelMakesAQuestionee() throws Exception {
        long me = loginAndSync();
        // Level list for path 131, index 0 of the two path levels of project 13.
        Intent levels = new Intent(context, QuestioneePathListActivity.class).putExtra("questionerId", me)
                .putExtra("projectId", 13L).putExtra("pathId", 131).putExtra("pathIndex", 0).putExtra("totalPathCount", 2);
        PathSurveyActivity hospital = addFrom(Robolectric.buildActivity(QuestioneePathListActivity.class, levels).setup().get());
        // Choice 0 of question 0 is stored as region north, as the assertion below shows.
        choose(hospital, 0, 0);
        type(hospital, 1, "بیمارستان امام");
        proceed(hospital);

        QuestioneePathRespond top = made(131);
        assertTrue(top.getRespondJson().contains("\"region\":\"north\""));
        // Questionee count taken before the last level, to check that it grows by exactly one.
        int questionees = Entity.getQuestioneeDao().getTotalQuestioneeCount(13L, me);
        // sent in the background, with the server's id back
        idleUntil(() -> !made(131).getUpdated());
        assertEquals(server.getStore().get("QuestioneePathRespond", top.getGuid()).get("id").getAsLong(), made(131).getId().longValue());

        // Opening the questionee list with the parent guid leads to the last level's form, path
        // 132.
        Intent last = new Intent(context, QuestioneeListActivity.class).putExtra("questionerId", me)
                .putExtra("projectId", 13L).putExtra("parentRespondGuid", top.getGuid());
        PathSurveyActivity ward = addFrom(Robolectric.buildActivity(QuestioneeListActivity.class, last).setup().get());
        type(ward, 0, "قلب");
        type(ward, 1, "12");
        proceed(ward);
        proceed(ward); // complete tapped again before the screen closes

        // made asserts a single respond for path 132, so the second tap did not save twice. The
        // respond links to the first level and holds both answers as JSON keyed by question.
        QuestioneePathRespond leaf = made(132);
        assertEquals(top.getGuid(), leaf.getParentGuid());
        assertEquals("{\"ward\":\"قلب\",\"beds\":\"12\"}", leaf.getRespondJson());
        // One questionee is added for the last level, owned by the logged-in questioner and later
        // sent to the server.
        assertEquals(questionees + 1, Entity.getQuestioneeDao().getTotalQuestioneeCount(13L, me).intValue());
        List<Questionee> made = (List) Entity.getQuestioneeDao().getList("select * from Questionee where PathRespondGUID=?1", new String[]{leaf.getGuid()});
        assertEquals(me, made.get(0).getQuestionerId().longValue());
        idleUntil(() -> server.getStore().get("Questionee", made.get(0).getGuid()) != null);
    }
}
