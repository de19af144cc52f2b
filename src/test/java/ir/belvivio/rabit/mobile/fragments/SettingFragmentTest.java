/*
 * Robolectric tests of the update-database and send-data actions, both in the settings tab (tab 5)
 * and in SettingActivity. clickAndAwait clears the result text, clicks a button, waits for the
 * given message to show and checks that the progress spinner is hidden. The tests cover a sync
 * moving LAST_SYNC_DATE forward, and a send that uploads a questioner and an error log flagged as
 * updated while the default locale is Persian. They also cover the tab being left as a sync
 * starts, a rebuilt fragment, and a closed SettingActivity that must not show later results.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.activities.SettingActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.ErrorLog;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import panel.Store;

/** J13: settings in the main screen and as SettingActivity: update database, send data. */
public class SettingFragmentTest extends AppTest {

    /**
     * The text is cleared first so that a message left by an earlier click cannot satisfy the
     * wait.
     */
    private static void clickAndAwait(Activity a, int button, String result) throws InterruptedException {
        TextView text = a.findViewById(R.id.textView_result);
        text.setText("");
        a.findViewById(button).performClick();
        idleUntil(() -> result.equals(text.getText().toString()) && text.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.circular_progress).getVisibility());
    }

    @Test
    public void updateDatabaseSyncsAndSendDataSendsPendingRowsAndLogs() throws Exception {
        long id = loginAndSync();
        Activity a = ExploreProjectFragmentTest.openTab(context, id, 5);
        // Waits for any sync that opening MainActivity started, so the date read next is the one
        // from before this test's own sync.
        idleUntil(() -> !ServiceAPIDataSyncer.getInstance().isSyncing());
        String before = prefs().getString("LAST_SYNC_DATE", null);
        clickAndAwait(a, R.id.relativeLayout_UpdateDatabase, "همگام سازی با موفقیت انجام شد.");
        // before must not be null here. The test relies on the stored date string sorting later
        // after a newer sync.
        assertTrue(prefs().getString("LAST_SYNC_DATE", "").compareTo(before) > 0);

        Questioner questioner = Entity.getQuestionerDao().getById(id);
        questioner.setFullName("سارا م.");
        // Flagged as updated so that send-data picks this questioner up.
        questioner.setUpdated(true);
        Entity.getQuestionerDao().update(questioner);
        ErrorLog log = new ErrorLog();
        log.setId("LOG-1");
        // Also flagged as updated, so the log is sent along with the questioner.
        log.setUpdated(true);
        log.setTrace("java.lang.RuntimeException: x");
        Entity.getErrorLogDao().insert(log);
        // on a device in Persian, whose digits the progress is written in
        Locale locale = Locale.getDefault();
        // The finally block restores the default locale, so later tests run under the usual
        // locale.
        Locale.setDefault(new Locale("fa"));
        try {
            clickAndAwait(a, R.id.relativeLayout_SendData, "اطلاعات با موفقیت ارسال شد.");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("سارا م.", Store.str(server.getStore().get("Questioner", id), "fullName"));
        assertTrue(Entity.getQuestionerDao().getUpdated().isEmpty());
        // The error log may reach the server after the success message, so it is waited for
        // separately, together with its local flag being cleared.
        idleUntil(() -> server.getStore().get("ErrorLog", "LOG-1") != null && Entity.getErrorLogDao().getUpdated().isEmpty());

        // the screen is left before the sync's start is shown
        a.findViewById(R.id.relativeLayout_UpdateDatabase).performClick();
        ((TabLayout) a.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ((MainActivity) a).getSupportFragmentManager().executePendingTransactions();
        // Lets the sync started by the click finish after the fragment is gone. The test passes if
        // nothing is thrown.
        idleUntil(() -> !ServiceAPIDataSyncer.getInstance().isSyncing());
        settle();
    }

    @Test
    public void recreatedSettingsSyncTheirQuestioner() throws Exception {
        long id = loginAndSync();
        SettingFragment f = ExploreProjectFragmentTest.recreated(context, id, SettingFragment.newInstance(id));
        // Lets the rebuilt fragment's views settle, then waits for any running sync so the click
        // starts a fresh one.
        settle();
        idleUntil(() -> !ServiceAPIDataSyncer.getInstance().isSyncing());
        clickAndAwait(f.getActivity(), R.id.relativeLayout_UpdateDatabase, "همگام سازی با موفقیت انجام شد.");
    }

    @Test
    public void settingActivityByIntentSyncsAndSends() throws Exception {
        long id = loginAndSync();
        // Started with no intent extras, on its own rather than inside MainActivity.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = screen.get();
        clickAndAwait(a, R.id.relativeLayout_UpdateDatabase, "همگام سازی با موفقیت انجام شد.");
        Questioner questioner = Entity.getQuestionerDao().getById(id);
        // Marked so that the send below has a row to upload.
        questioner.setUpdated(true);
        Entity.getQuestionerDao().update(questioner);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // Persian digits in the upload progress
        try {
            clickAndAwait(a, R.id.relativeLayout_SendData, "اطلاعات با موفقیت ارسال شد.");
        } finally {
            Locale.setDefault(locale);
        }

        // once closed, the screen hears no later sync or send
        TextView result = a.findViewById(R.id.textView_result);
        // Cleared so that any later message written to it would show up in the final check.
        result.setText("");
        // Takes the activity through pause, stop and destroy before the sync and send below run.
        screen.pause().stop().destroy();
        ServiceAPIDataSyncer.getInstance().sync(id);
        ServiceAPIDataSender.getInstance().sendData();
        settle();
        // The text is still empty, so the closed screen showed nothing from the sync or the send.
        assertEquals("", result.getText().toString());
    }
}
