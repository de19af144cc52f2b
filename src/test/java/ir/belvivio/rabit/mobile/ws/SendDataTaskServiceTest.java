/*
 * Builds one flagged-as-updated row of each synced kind plus a recorded voice file, then checks
 * the upload path against the test server. In the first test, LoginActivity schedules
 * SendDataTaskService on an hourly alarm. The test starts the service with that alarm's intent,
 * waits until every queue is empty, then reads the server's store and the local files. In the
 * second test the server is stopped and the data and voice senders are called directly, so every
 * send fails and each flag and file must remain. pending() must run first, since voiceFile() and
 * the assertions read the fields it sets.
 */
package ir.belvivio.rabit.mobile.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.activities.LoginActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespondVoice;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** J28: the hourly task sends the pending rows and voices and clears their flags. */
public class SendDataTaskServiceTest extends AppTest {
    /**
     * These fields are set by pending(): the questioner id from login, and the random guids the
     * server's store is later looked up by.
     */
    private long me;
    private String questioneeGuid, respondGuid, pathRespondGuid;
    private SurveyRespondVoice voice;

    /** One pending row of each kind, as the screens leave them, and a recorded voice. */
    private void pending() throws Exception {
        me = loginAndSync();
        // The row is looked up by the id as a string, the same call that later takes a guid for a
        // questionee.
        Questioner questioner = (Questioner) Entity.getQuestionerDao().getEntityById("" + me);
        questioner.setFullName("پرسشگر یک");
        // The updated flag is what puts a row in getUpdated(), the queue the senders read and
        // nothingPending() checks.
        questioner.setUpdated(true);
        Entity.getQuestionerDao().update(questioner);

        Questionee questionee = new Questionee();
        questionee.setGuid(questioneeGuid = UUID.randomUUID().toString());
        questionee.setFullName("مینا");
        questionee.setProjectId(11L);
        questionee.setQuestionerId(me);
        questionee.setDeleted(false);
        questionee.setUpdated(true);
        Entity.getQuestioneeDao().insert(questionee);

        SurveyRespond respond = new SurveyRespond();
        respond.setGuid(respondGuid = UUID.randomUUID().toString());
        respond.setQuestioneeGuid(questioneeGuid);
        respond.setSurveyId(102L);
        respond.setProjectId(11L);
        respond.setQuestionerId(me);
        respond.setRespondJson("{\"water\":\"6\"}");
        respond.setUpdated(true);
        Entity.getSurveyRespondDao().insertOrUpdate(respond);

        QuestioneePathRespond pathRespond = new QuestioneePathRespond();
        pathRespond.setGuid(pathRespondGuid = UUID.randomUUID().toString());
        pathRespond.setPathId(131);
        pathRespond.setProjectId(13L);
        pathRespond.setQuestionerId(me);
        pathRespond.setDeleted(false);
        pathRespond.setRespondJson("{\"region\":\"south\"}");
        pathRespond.setUpdated(true);
        Entity.getQuestioneePathRespondDao().insertOrUpdate(pathRespond);

        // The 64-byte array is not what the upload test expects on the server; it compares against
        // the bytes written to the file below.
        voice = SurveyRespondVoice.buildSurveyRespondVoice(respond, "aac", "AAC", new byte[64]);
        Entity.getSurveyRespondVoiceDao().insertOrUpdate(voice);
        File file = voiceFile();
        // DIGIT/Voice may not exist yet in the files directory, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "ADTS voice bytes of a recording".getBytes());
    }

    private File voiceFile() {
        return new File(context.getFilesDir(), "DIGIT/Voice/" + voice.getId() + ".aac");
    }

    /**
     * True once the four row queues and the voices not yet uploaded are all empty; used as the
     * wait condition after the service starts.
     */
    private static boolean nothingPending() {
        return Entity.getQuestionerDao().getUpdated().isEmpty() && Entity.getQuestioneeDao().getUpdated().isEmpty()
                && Entity.getSurveyRespondDao().getUpdated().isEmpty() && Entity.getQuestioneePathRespondDao().getUpdated().isEmpty()
                && Entity.getSurveyRespondVoiceDao().getFileNotUploaded().isEmpty();
    }

    @Test
    public void hourlyTaskSendsPendingRowsAndVoices() throws Exception {
        pending();
        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent task = null;
        // Of all scheduled alarms, keeps the intent aimed at SendDataTaskService and checks that
        // it repeats every hour.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(SendDataTaskService.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
                task = i;
            }
        }
        Robolectric.buildService(SendDataTaskService.class, task).create().startCommand(0, 1);

        idleUntil(SendDataTaskServiceTest::nothingPending);
        assertEquals("پرسشگر یک", server.getStore().get("Questioner", me).get("fullName").getAsString());
        assertEquals("مینا", server.getStore().get("Questionee", questioneeGuid).get("fullName").getAsString());
        // The server assigns the questionee an id, and the local row must end up with the same
        // one.
        assertEquals(server.getStore().get("Questionee", questioneeGuid).get("id").getAsLong(),
                ((Questionee) Entity.getQuestioneeDao().getEntityById(questioneeGuid)).getId().longValue());
        assertEquals("{\"water\":\"6\"}", server.getStore().get("SurveyRespond", respondGuid).get("respondJson").getAsString());
        assertTrue(server.getStore().get("QuestioneePathRespond", pathRespondGuid) != null);
        assertArrayEquals("ADTS voice bytes of a recording".getBytes(), server.getStore().getVoice(voice.getId() + ".aac"));
        // Once uploaded, the voice file is deleted from the device.
        assertFalse(voiceFile().exists());
    }

    @Test
    public void failedSendsKeepTheirFlagsForTheNextRun() throws Exception {
        pending();
        // With the server stopped every request fails, and the flags and file below must survive
        // that.
        server.stop();
        double[] finished = new double[3];
        ServiceAPIDataSender.getInstance().addAPISendDataListener(new APISendDataListener() {
            @Override
            public void onBeforeSendingDataStarted() {
            }

            @Override
            public void onAfterSendingDataFinished(double total, double failed, double success) {
                finished[0] = total;
                finished[1] = failed;
                finished[2] = success;
            }

            @Override
            public void onSendingDataProgress(double percentage) {
            }
        });
        // The assertions follow with no idleUntil, so this test relies on both senders finishing
        // before they return.
        ServiceAPIDataSender.getInstance().sendData();
        ServiceAPIVoiceSender.getInstance().sendVoices();
        // The totals are total, failed and succeeded: four attempted, all four failed, none
        // succeeded.
        assertArrayEquals(new double[]{4, 4, 0}, finished, 0);
        assertEquals(1, Entity.getQuestioneeDao().getUpdated().size());
        assertEquals(1, Entity.getSurveyRespondDao().getUpdated().size());
        assertEquals(1, Entity.getSurveyRespondVoiceDao().getFileNotUploaded().size());
        assertTrue(voiceFile().exists());
    }
}
