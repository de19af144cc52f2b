/*
 * Uploads recorded answer voices still marked as not uploaded, one multipart request per file, and
 * reports start, percentage progress and final counts to registered listeners. sendVoices claims
 * the sending flag, loads the pending records and hands each to sendSurveyRespondVoice, which
 * shares the uploaded and failed counters with it through one-element arrays. The record that
 * makes uploaded plus failed equal the total fires the finish event.
 */
package ir.belvivio.rabit.mobile.ws;

import android.util.Log;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespondVoice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <h1>سینکرون کردن اطلاعات با وب سرویس</h1>
 * <p>
 */

public class ServiceAPIVoiceSender {
    private static ServiceAPIVoiceSender singleton = new ServiceAPIVoiceSender();
    private List<APISendDataListener> apiSendDataListeners;

    /**
     * Volatile so isSending on another thread sees the value set inside or outside the lock.
     */
    private volatile boolean sending = false;

    private ServiceAPIVoiceSender() {
        // Copied on each change, so a screen can add or remove its listener while a send calls them.
        apiSendDataListeners = new CopyOnWriteArrayList<>();
    }

    public static ServiceAPIVoiceSender getInstance() {
        return singleton;
    }

    public void sendVoices() {

        // Calls made while a send is in progress return at once without any listener event. The
        // check and the flag are one step, so two threads started together cannot both upload.
        synchronized (this) {
            if (sending)
                return;

            fireOnBeforeStarted();
            sending = true;
        }

        try {

            // These records come from the DAO's getFileNotUploaded query; each is sent once per
            // call.
            List<SurveyRespondVoice> surveyRespondVoices =
                    Entity.getSurveyRespondVoiceDao().getFileNotUploaded();


            ServiceAPI webService = ServiceGenerator.createService(ServiceAPI.class);


            // One-element arrays let the helper increment counters the caller shares; doubles keep
            // the percentage from truncating, e.g. 2 uploaded of 3 gives 66.67.
            final double[] uploaded = {0};
            final double[] failed = {0};
            final double total = surveyRespondVoices.size();
            // With no pending records listeners still get a finish event with all counts zero, so
            // a waiting screen is released.
            if (total == 0) {
                fireOnAfterFinished(total, 0, 0);
            } else for (SurveyRespondVoice respondVoice : surveyRespondVoices) {
                sendSurveyRespondVoice(webService, respondVoice, uploaded, failed, total);
            }


        } catch (Exception ex) {
            // Reached when something other than an IOException escapes a record; the remaining
            // records are not sent and no finish event fires.
            ex.printStackTrace();
        } finally {
            // Cleared on every path so the next sendVoices call can run.
            sending = false;
        }

    }

    private void sendSurveyRespondVoice(ServiceAPI webService, SurveyRespondVoice respondVoice, double[] uploaded, double[] failed, double total) {
        try {
            // The file lives in the app's private files directory, named by the record id with an
            // .aac extension.
            File voiceFile = new File(Application.getContext().getFilesDir(), "/DIGIT/" +
                    "Voice/" + respondVoice.getId() + ".aac");

            // A missing file is not a failure: the record is still marked uploaded and counted as
            // uploaded, so it drops out of the pending list.
            if (voiceFile.exists()) {

                // create RequestBody instance from file
                RequestBody requestFile =
                        RequestBody.create(
                                MediaType.parse("multipart/form-data"),
                                voiceFile
                        );

                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", voiceFile.getName(), requestFile);

                Call<?> uploadCall = webService.UploadRespondVoice(body);

                Response<?> uploadResponse = uploadCall.execute();
                // A response without a body, as Retrofit gives for an HTTP error, counts as
                // failed; the file and the record stay unchanged for a later send.
                if (uploadResponse.body() == null) {
                    failed[0]++;
                    if (uploaded[0] + failed[0] == total) {
                        fireOnAfterFinished(total, failed[0], uploaded[0]);
                    }
                    return;
                } else {
                    // The local file is removed only after the server accepted it.
                    voiceFile.delete();
                }
            }

            respondVoice.setFileUploaded(true);
            Entity.getSurveyRespondVoiceDao().update(respondVoice);
            uploaded[0]++;
            // Progress counts uploads only, so with 3 records where the first fails and the second
            // uploads it reads 33.33 and never reaches 100 while any failed.
            fireOnProgress(uploaded[0] * 100 / total);


            if (uploaded[0] + failed[0] == total) {
                fireOnAfterFinished(total, failed[0], uploaded[0]);
            }
        } catch (IOException e) {
            // A network or file error counts as a failure, and may still be the record that
            // completes the total.
            failed[0]++;
            if (uploaded[0] + failed[0] == total) {
                fireOnAfterFinished(total, failed[0], uploaded[0]);
            }
        }

    }



    public boolean isSending() {
        return sending;
    }

    private void fireOnBeforeStarted() {
        for (APISendDataListener l : apiSendDataListeners)
            l.onBeforeSendingDataStarted();
    }

    private void fireOnAfterFinished(double total, double failed, double uploaded) {
        for (APISendDataListener l : apiSendDataListeners)
            l.onAfterSendingDataFinished(total, failed, uploaded);
    }

    private void fireOnProgress(double progress) {
        for (APISendDataListener l : apiSendDataListeners)
            l.onSendingDataProgress(progress);
    }


    public void addAPISendDataListener(APISendDataListener listener) {
        // Duplicates are allowed, so adding the same listener twice makes it receive every event
        // twice; a listener added mid-send gets the start event at once.
        apiSendDataListeners.add(listener);
        if (sending)
            listener.onBeforeSendingDataStarted();
    }

    public void removeAPISendDataListener(APISendDataListener listener) {
        apiSendDataListeners.remove(listener);
    }


    private byte[] voiceToBytes(File voiceFile) {
        byte bytes[] = new byte[(int) voiceFile.length()];
        BufferedInputStream bufferedInputStream;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(voiceFile));
            bufferedInputStream.read(bytes, 0, bytes.length);
            bufferedInputStream.close();
        } catch (Exception e) {
            Log.e("NativeSurveyActivity", "voicesToBytes error: " + e.getMessage());
        }
        return bytes;
    }

}
