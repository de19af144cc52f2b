/*
 * Uploads locally changed records to the server and reports the run to a listener. sendData
 * collects four kinds of records from their DAOs' getUpdated lists and sends each one with a
 * blocking Retrofit call. On a non-null reply it copies server values where needed, clears the
 * updated flag and saves the record back. Two one-element counters track successes and failures
 * across the helpers, and the record that brings their sum to the total fires the finish callback.
 * Because execute() blocks, sendData must run off the main thread, as SendDataTaskService does.
 */
package ir.belvivio.rabit.mobile.ws;

import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceAPIDataSender {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ServiceAPIDataSender singleton = new ServiceAPIDataSender();

    public static ServiceAPIDataSender getInstance() {
        return singleton;
    }

    /**
     * Volatile, so isSending and addAPISendDataListener on other threads see the value the sending
     * thread last wrote.
     */
    private volatile boolean sending = false;

    // Copied on each change, so a screen can add or remove its listener while a run calls them.
    private List<APISendDataListener> apiSendDataListeners = new CopyOnWriteArrayList<APISendDataListener>();

    private ServiceAPIDataSender() {
    }

    public void sendData() {
        // A second call while sending returns quietly with no callbacks. The check and the flag
        // are one step, so two threads started together cannot both send.
        synchronized (this) {
            if (sending)
                return;
            fireOnBeforeStarted();
            sending = true;
        }
        try {
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
            List<Questioner> updatedQuestionerList = Entity.getQuestionerDao().getUpdated();
            List<QuestioneePathRespond> updatedQuestioneePathRespondList = Entity.getQuestioneePathRespondDao().getUpdated();
            List<SurveyRespond> updatedSurveyRespondList = Entity.getSurveyRespondDao().getUpdated();
            List<Questionee> updatedQuestioneeList = Entity.getQuestioneeDao().getUpdated();
            // Kept as a double so progress divides without truncation: with 3 records, one success
            // reports 100 * 1 / 3 = 33.3.
            final double total = updatedQuestionerList.size() +
                    updatedQuestioneePathRespondList.size() +
                    updatedSurveyRespondList.size() +
                    updatedQuestioneeList.size();

            // One-element arrays let the helper methods increment counters owned by this run; the
            // helpers all run one after another on this thread.
            final double[] success = {0.0};
            final double[] failed = {0.0};
            // With nothing to send, the finish callback fires at once with zeros, and no progress
            // is reported.
            if (total == 0) {
                fireOnAfterFinished(total, 0.0, 0.0);
            } else {
                // Records are sent one at a time, and a failed record is counted while the loop
                // carries on with the next one.
                for (final Questioner questioner : updatedQuestionerList) {
                    sendQuestioner(service, questioner, success, failed, total);
                }
                for (final QuestioneePathRespond questioneePathRespond : updatedQuestioneePathRespondList) {
                    sendQuestioneePathRespond(service, questioneePathRespond, success, failed, total);
                }
                for (final Questionee questionee : updatedQuestioneeList) {
                    sendQuestionee(service, questionee, success, failed, total);
                }
                for (final SurveyRespond surveyRespond : updatedSurveyRespondList) {
                    sendSurveyRespond(service, surveyRespond, success, failed, total);
                }
            }
        } catch (Exception e) {
            // An exception other than IOException inside a helper, such as a DAO error, ends the
            // run here and skips the remaining records along with any finish callback not yet
            // fired.
            e.printStackTrace();
        } finally {
            // Reset on every exit path so that the next call can start a run.
            sending = false;
        }
    }

    private void sendSurveyRespond(ServiceAPI service, final SurveyRespond surveyRespond, final double[] success, final double[] failed, final double total) {
        Call<Long> call = service.SaveRespond(surveyRespond);
        try {
            Response<Long> response = call.execute();
            // Retrofit's body() is null for non-2xx responses, so those count as failures and the
            // record keeps its updated flag.
            if (response.body() == null) {
                failed[0]++;
                if (success[0] + failed[0] == total)
                    fireOnAfterFinished(total, failed[0], success[0]);
                return;
            }
            // An existing local id is kept; only a record without an id takes the server's.
            if (surveyRespond.getId() == null)
                surveyRespond.setId(response.body());
            surveyRespond.setUpdated(false);
            Entity.getSurveyRespondDao().update(surveyRespond);

            success[0]++;
            // Progress counts successes only: with a total of 4, one failure and then one success
            // reports 25, not 50.
            fireOnProgress(100 * success[0] / total);
            // Each record adds exactly one to a counter, so this becomes true only at the last
            // record, whatever its outcome.
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        } catch (IOException e) {
            // An IOException from execute() counts the same as a null reply.
            failed[0]++;
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        }
    }

    private void sendQuestionee(ServiceAPI service, final Questionee questionee, final double[] success, final double[] failed, final double total) {
        Call<Long> call = service.SaveQuestionee(questionee);
        try {
            Response<Long> response = call.execute();
            if (response.body() == null) {
                failed[0]++;
                if (success[0] + failed[0] == total)
                    fireOnAfterFinished(total, failed[0], success[0]);
                return;
            }
            // Unlike survey responds, the server's id always replaces the local one.
            questionee.setId(response.body());
            questionee.setUpdated(false);
            Entity.getQuestioneeDao().update(questionee);

            success[0]++;
            fireOnProgress(100 * success[0] / total);
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        } catch (IOException e) {
            failed[0]++;
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        }
    }

    private void sendQuestioneePathRespond(ServiceAPI service, final QuestioneePathRespond questioneePathRespond, final double[] success, final double[] failed, final double total) {
        Call<QuestioneePathRespond> call = service.SaveQuestioneePathRespond(questioneePathRespond);
        try {
            Response<QuestioneePathRespond> response = call.execute();
            if (response.body() == null) {
                failed[0]++;
                if (success[0] + failed[0] == total)
                    fireOnAfterFinished(total, failed[0], success[0]);
                return;
            }
            questioneePathRespond.setId(response.body().getId());
            questioneePathRespond.setParentId(response.body().getParentId());
            questioneePathRespond.setUpdated(false);
            Entity.getQuestioneePathRespondDao().update(questioneePathRespond);

            success[0]++;
            fireOnProgress(100 * success[0] / total);
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        } catch (IOException e) {
            failed[0]++;
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        }
    }

    private void sendQuestioner(ServiceAPI service, final Questioner questioner, final double[] success, final double[] failed, final double total) {
        Call<Boolean> call = service.UpdateQuestioner(questioner);
        try {
            Response<Boolean> response = call.execute();
            if (response.body() == null) {
                failed[0]++;
                if (success[0] + failed[0] == total)
                    fireOnAfterFinished(total, failed[0], success[0]);
                return;
            }
            // Only the updated flag changes; the questioner keeps its local fields.
            questioner.setUpdated(false);
            Entity.getQuestionerDao().update(questioner);

            success[0]++;
            fireOnProgress(100 * success[0] / total);
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        } catch (IOException e) {
            failed[0]++;
            if (success[0] + failed[0] == total)
                fireOnAfterFinished(total, failed[0], success[0]);
        }
    }

    public boolean isSending() {
        return sending;
    }

    private void fireOnBeforeStarted() {
        for (APISendDataListener listener : apiSendDataListeners)
            listener.onBeforeSendingDataStarted();
    }

    /**
     * The argument order matches the listener interface: total, failed, then succeeded.
     */
    private void fireOnAfterFinished(double total, double failed, double success) {
        for (APISendDataListener listener : apiSendDataListeners)
            listener.onAfterSendingDataFinished(total, failed, success);
    }

    private void fireOnProgress(double percentage) {
        for (APISendDataListener listener : apiSendDataListeners)
            listener.onSendingDataProgress(percentage);
    }

    /**
     * Clears the list first, so at most one listener is registered and a new one replaces the old.
     * A listener added mid-run gets the start callback at once, then later progress and the
     * finish.
     */
    public void addAPISendDataListener(APISendDataListener apiSendDataListener) {
        apiSendDataListeners.clear();
        apiSendDataListeners.add(apiSendDataListener);
        if (sending) {
            apiSendDataListener.onBeforeSendingDataStarted();
        }
    }

    /**
     * Does nothing if another listener has already replaced this one.
     */
    public void removeAPISendDataListener(APISendDataListener apiSendDataListener) {
        apiSendDataListeners.remove(apiSendDataListener);
    }
}
