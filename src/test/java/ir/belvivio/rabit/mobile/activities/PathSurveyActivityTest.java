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
        list.findViewById(R.id.floating_action_button).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(PathSurveyActivity.class.getName(), form.getComponent().getClassName());
        return open(PathSurveyActivity.class, form);
    }

    private static List<QuestioneePathRespond> responds(long pathId) {
        return (List) Entity.getQuestioneePathRespondDao().getList("select * from QuestioneePathRespond where PathId=?1", new String[]{"" + pathId});
    }

    @Test
    public void pathFormsStoreRespondsAndTheLastLevelMakesAQuestionee() throws Exception {
        long me = loginAndSync();
        Intent levels = new Intent(context, QuestioneePathListActivity.class).putExtra("questionerId", me)
                .putExtra("projectId", 13L).putExtra("pathId", 131).putExtra("pathIndex", 0).putExtra("totalPathCount", 2);
        PathSurveyActivity hospital = addFrom(Robolectric.buildActivity(QuestioneePathListActivity.class, levels).setup().get());
        choose(hospital, 0, 0);
        type(hospital, 1, "بیمارستان امام");
        proceed(hospital);

        assertEquals(1, responds(131).size());
        QuestioneePathRespond top = responds(131).get(0);
        assertTrue(top.getRespondJson().contains("\"region\":\"north\""));
        assertEquals(0, Entity.getQuestioneeDao().getTotalQuestioneeCount(13L, me).intValue());
        // sent in the background, with the server's id back
        idleUntil(() -> !responds(131).get(0).getUpdated());
        assertEquals(server.getStore().get("QuestioneePathRespond", top.getGuid()).get("id").getAsLong(), responds(131).get(0).getId().longValue());

        Intent last = new Intent(context, QuestioneeListActivity.class).putExtra("questionerId", me)
                .putExtra("projectId", 13L).putExtra("parentRespondGuid", top.getGuid());
        PathSurveyActivity ward = addFrom(Robolectric.buildActivity(QuestioneeListActivity.class, last).setup().get());
        type(ward, 0, "قلب");
        type(ward, 1, "12");
        proceed(ward);

        QuestioneePathRespond leaf = responds(132).get(0);
        assertEquals(top.getGuid(), leaf.getParentGuid());
        assertEquals("{\"ward\":\"قلب\",\"beds\":\"12\"}", leaf.getRespondJson());
        List<Questionee> made = (List) Entity.getQuestioneeDao().getList("select * from Questionee where ProjectId=?1", new String[]{"13"});
        assertEquals(1, made.size());
        assertEquals(leaf.getGuid(), made.get(0).getPathRespondGUID());
        assertEquals(me, made.get(0).getQuestionerId().longValue());
        idleUntil(() -> server.getStore().get("Questionee", made.get(0).getGuid()) != null);
    }
}
