/*
 * Robolectric tests of the phase list for project 14. Tapping a phase starts the survey list only
 * when the current day falls inside that phase's Persian start and end dates; otherwise no
 * activity starts and the disabled_phase toast shows. The tests write each phase's date range
 * straight into the ProjectPhase table, relative to today, and open a new activity before each
 * tap. The two fields must be set before open() or tap() is called.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.count;
import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J25: a project's phases, enabled only inside their Persian date range. */
public class PhaseListActivityTest extends AppTest {
    /**
     * Set at the start of each test; open() copies this and guid into the intent extras.
     */
    private long questionerId;
    private String guid;

    private PhaseListActivity open() {
        return Robolectric.buildActivity(PhaseListActivity.class, new Intent().putExtra("questionerId", questionerId)
                .putExtra("projectId", 14L).putExtra("questioneeGUID", guid)).setup().get();
    }

    /** Taps a phase: the survey list it opens, or null when it stays with the disabled_phase message. */
    private Intent tap(int position) {
        // Each tap builds a new activity, so a range that range() writes between two taps takes
        // effect.
        PhaseListActivity a = open();
        // Cleared so that the toast check below can only see a toast raised by this tap.
        ShadowToast.reset();
        row(a.findViewById(R.id.my_recycler_view), position).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The toast is required only when the tap started nothing, so a null return always means
        // the disabled message was shown.
        if (next == null) assertEquals(a.getString(R.string.disabled_phase), ShadowToast.getTextOfLatestToast().toString().trim());
        return next;
    }

    /**
     * Shifts the current time by whole days (86400000 ms each), so offset -1 is yesterday and 1 is
     * tomorrow, and keeps the first ten characters of the Persian date-time string.
     */
    private static String day(int offset) {
        return DateUtil.getPersianDateTimeString(new Date(System.currentTimeMillis() + offset * 86400000L)).substring(0, 10);
    }

    /**
     * Writes the bounds with bound SQL arguments; a null argument stores NULL, which the second
     * test treats as an open bound.
     */
    private static void range(long phaseId, String start, String end) {
        Entity.getProjectPhaseDao().getWritableDatabase().execSQL(
                "update ProjectPhase set PersianStartDate=?, PersianEndDate=? where Id=?", new Object[]{start, end, phaseId});
    }

    @Test
    public void opensTheSurveysOfAnOpenPhaseOnly() throws Exception {
        questionerId = loginAndSync();
        guid = QuestioneeListActivityTest.questionee(questionerId, 14, "بیمار", "2026-12-05T08:00:00").getGuid();
        // Phase 141 runs from 30 days ago to 30 days ahead, so it is open; row 1 keeps its synced
        // range and must be disabled.
        range(141, day(-30), day(30));
        RecyclerView list = open().findViewById(R.id.my_recycler_view);
        assertEquals(2, count(list));
        assertEquals("مرحله دوم", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        // Null means the second phase started nothing and showed the disabled toast.
        assertNull(tap(1));
        Intent surveys = tap(0);
        assertEquals(SurveyListActivity.class.getName(), surveys.getComponent().getClassName());
        assertEquals(141, surveys.getLongExtra("phaseId", 0));
        assertEquals(guid, surveys.getStringExtra("questioneeId"));
        assertEquals(14, surveys.getLongExtra("projectId", 0));
        // Opens the survey list with the same questioner, project, questionee and phase, and
        // expects exactly one survey title.
        assertEquals(List.of("ویزیت اول"), SurveyListActivityTest.titles(SurveyListActivityTest.open(questionerId, 14, guid, 141)));
    }

    @Test
    public void rangeBoundsAreInclusiveAndMayBeOpen() throws Exception {
        questionerId = loginAndSync();
        // Start and end are both today, so the bounds must be inclusive for phase 141 to open.
        range(141, day(0), day(0));
        // No start, but the end is yesterday, so phase 142 is closed.
        range(142, null, day(-1));
        assertEquals(141, tap(0).getLongExtra("phaseId", 0));
        assertNull(tap(1));
        // A start of tomorrow keeps 141 closed even with no end; 142 with both bounds null is
        // open.
        range(141, day(1), null);
        range(142, null, null);
        assertNull(tap(0));
        assertEquals(142, tap(1).getLongExtra("phaseId", 0));
    }
}
