package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J20: the registry questionee form makes the questionee from pid_5 and pid_3. */
public class AddQuestioneeActivityTest extends FormTest {

    @Test
    public void registryFormMakesQuestioneeAndSendsIt() throws Exception {
        long me = loginAndSync();
        Intent list = new Intent(context, QuestioneeListActivity.class)
                .putExtra("questionerId", me).putExtra("projectId", 12L);
        QuestioneeListActivity la = Robolectric.buildActivity(QuestioneeListActivity.class, list).setup().get();
        la.findViewById(R.id.floating_action_button).performClick();
        Intent form = shadowOf(la).getNextStartedActivity();
        assertEquals(AddQuestioneeActivity.class.getName(), form.getComponent().getClassName());

        AddQuestioneeActivity a = open(AddQuestioneeActivity.class, form);
        type(a, 0, "مریم احمدی");
        type(a, 1, "123");
        proceed(a);
        assertEquals(0, Entity.getQuestioneeDao().getTotalQuestioneeCount(12L, me).intValue());
        type(a, 1, "0012345678");
        proceed(a);

        idleUntil(() -> !server.getStore().rows("Questionee", r -> "0012345678".equals(r.get("code").getAsString())).isEmpty());
        idleUntil(() -> Entity.getQuestioneeDao().getUpdated().isEmpty());
        List<Questionee> rows = (List) Entity.getQuestioneeDao().getList("select * from Questionee where ProjectId=?1", new String[]{"12"});
        assertEquals(1, rows.size());
        Questionee q = rows.get(0);
        assertEquals("مریم احمدی", q.getFullName());
        assertEquals("0012345678", q.getCode());
        assertEquals(me, q.getQuestionerId().longValue());
        assertFalse(q.getUpdated());
    }
}
