/*
 * Drives the inclusion criteria screen from start to finish. Each test logs in and syncs, inserts
 * a project 15 questionee, opens that questionee's form from the questionee list and answers the
 * four questions. The result is read from the local questionee table and from the test server's
 * store. Each test sets the field me before addQuestionee and openCriteria read it, so login has
 * to come first. One test holds the code request to watch the waiting state. The other covers a
 * failed answer and a center whose codes are all used.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J21: the inclusion criteria form marks the questionee; randomization codes come from the server. */
public class InclusionCriteriaActivityTest extends FormTest {
    /**
     * Questioner id returned by loginAndSync. It is written as the owner of inserted questionees
     * and is passed to the list screen.
     */
    private long me;

    /** A questionee of project 15 (inclusion criteria, randomization codes), not yet assessed. */
    private String addQuestionee(String name) {
        Questionee q = new Questionee();
        q.setGuid(UUID.randomUUID().toString());
        q.setFullName(name);
        q.setProjectId(15L);
        q.setQuestionerId(me);
        q.setDeleted(false);
        q.setUpdated(false);
        Entity.getQuestioneeDao().insert(q);
        return q.getGuid();
    }

    /**
     * Always taps the survey icon of row 0, so the questionee to assess must be the first one
     * listed. The started intent is checked to target the criteria screen, then passed to open,
     * which waits for the first page.
     */
    private InclusionCriteriaActivity openCriteria(String guid) throws Exception {
        Intent list = new Intent(context, QuestioneeListActivity.class)
                .putExtra("questionerId", me).putExtra("projectId", 15L);
        QuestioneeListActivity la = Robolectric.buildActivity(QuestioneeListActivity.class, list).setup().get();
        RecyclerView rows = la.findViewById(R.id.my_recycler_view);
        View row = row(rows, 0);
        row.findViewById(R.id.imgViewSurvey).performClick();
        Intent next = shadowOf(la).getNextStartedActivity();
        assertEquals(InclusionCriteriaActivity.class.getName(), next.getComponent().getClassName());
        return open(InclusionCriteriaActivity.class, next);
    }

    /**
     * Questions 0 and 1 take the two names. center is the choice index for question 2 and meets is
     * the choice index for question 3. Here center 0 gives C1 and center 1 gives C2; meets 0
     * passes the criteria and meets 1 fails them.
     */
    private void answer(InclusionCriteriaActivity a, int center, int meets) throws Exception {
        type(a, 0, "Sara");
        type(a, 1, "Kim");
        choose(a, 2, center);
        choose(a, 3, meets);
        proceed(a);
    }

    @Test
    public void meetingTheCriteriaTakesTheCentersNextCode() throws Exception {
        me = loginAndSync();
        String guid = addQuestionee("سارا کیم");
        // while the code request is held, the screen waits behind its spinner, not frozen
        CountDownLatch held = new CountDownLatch(1);
        // Holds only the request whose path ends with the code endpoint, for at most five seconds;
        // after a timeout the request goes on anyway. The InterruptedException is wrapped because
        // an interceptor may only throw IOException.
        ServiceGenerator.httpClient.addInterceptor((Interceptor) chain -> {
            try {
                if (chain.request().url().encodedPath().endsWith("getLastNotUsedClinicalRandomCode.do")) held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
        InclusionCriteriaActivity a = openCriteria(guid);
        answer(a, 0, 0);
        // While the request is held, the spinner is showing and no code has been written yet.
        assertTrue(a.pd.isShowing());
        assertNull(((Questionee) Entity.getQuestioneeDao().getEntityById(guid)).getCode());
        // Releasing the latch lets the held request reach the server, then the test waits for the
        // spinner to close.
        held.countDown();
        idleUntil(() -> !a.pd.isShowing());

        Questionee q = (Questionee) Entity.getQuestioneeDao().getEntityById(guid);
        assertTrue(q.getHasInclusionCriteria());
        // The code also replaces the full name, and the stored respond records the chosen center.
        assertEquals("SaKi/C1/1001", q.getCode());
        assertEquals("SaKi/C1/1001", q.getFullName());
        assertTrue(q.getInclusionCriteriaRespond().contains("\"center\":\"C1\""));
        // Server code row 1 is the one handed out, and it is now flagged used.
        assertTrue(server.getStore().get("ClinicalTrialRandomizationCode", 1L).get("used").getAsBoolean());
        // sent with the pending data that completing the form starts
        idleUntil(() -> server.getStore().get("Questionee", guid) != null);
        assertEquals("SaKi/C1/1001", server.getStore().get("Questionee", guid).get("code").getAsString());
    }

    @Test
    public void notMeetingOrNoCodeLeftAssignsNone() throws Exception {
        me = loginAndSync();
        String guid = addQuestionee("سارا کیم");
        answer(openCriteria(guid), 1, 1);
        Questionee q = (Questionee) Entity.getQuestioneeDao().getEntityById(guid);
        assertFalse(q.getHasInclusionCriteria());
        assertEquals("سارا کیم", q.getFullName());
        // A failed answer keeps the name and does not spend center C2's code 4.
        assertFalse(server.getStore().get("ClinicalTrialRandomizationCode", 4L).get("used").getAsBoolean());

        // center C2 has two codes: the third questionee who meets the criteria gets none
        server.getStore().get("ClinicalTrialRandomizationCode", 4L).addProperty("used", true);
        server.getStore().get("ClinicalTrialRandomizationCode", 5L).addProperty("used", true);
        // Deleting the first questionee leaves the new one at row 0, where openCriteria taps.
        Entity.getQuestioneeDao().delete(guid);
        String other = addQuestionee("نفر دیگر");
        answer(openCriteria(other), 1, 0);
        q = (Questionee) Entity.getQuestioneeDao().getEntityById(other);
        // Meeting the criteria with no free code left leaves the flag null, not false, and assigns
        // no code. The respond still keeps the center.
        assertNull(q.getHasInclusionCriteria());
        assertNull(q.getCode());
        assertTrue(q.getInclusionCriteriaRespond().contains("\"center\":\"C2\""));
    }
}
