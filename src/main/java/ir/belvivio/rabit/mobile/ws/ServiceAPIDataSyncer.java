package ir.belvivio.rabit.mobile.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.LoginPackage;
import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <h1>سینکرون کردن اطلاعات با وب سرویس</h1>
 * <p>
 */

public class ServiceAPIDataSyncer {
    private static ServiceAPIDataSyncer singleton = new ServiceAPIDataSyncer();
    private volatile boolean syncing;
    private List<APISyncListener> listeners;

    private ServiceAPIDataSyncer() {
        syncing = false;
        // Copied on each change, so a screen can add or remove its listener while a sync calls them.
        listeners = new CopyOnWriteArrayList<>();
    }

    public static ServiceAPIDataSyncer getInstance() {
        return singleton;
    }

    /**
     * <h3>دریافت و همگام سازی اطلاعات</h3>
     * <p>
     * درخواست اطلاعات از سرور
     *
     * @param questionerId شناسه حسابدار
     */
    public void sync(long questionerId) {

        // Only one sync runs at a time. A call made while one is in progress returns at once and
        // notifies no listener. The check and the flag are one step, so two threads started
        // together cannot both sync.
        synchronized (this) {
            if (syncing)
                return;

            // Listeners hear the start before the flag is set. A listener added after this point
            // gets the start replayed in addAPISyncListener.
            fireOnBeforeStarted();
            syncing = true;
        }

        try {
            ServiceAPI webService = ServiceGenerator.createService(ServiceAPI.class);

            SharedPreferences sp = Application.getContext().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
            // This is null on the first run, so the server gets no date. Later values are the
            // server's own date from the last successful sync, not the device clock.
            String lastSyncDate = sp.getString("LAST_SYNC_DATE", null);

            Call<LoginPackage> call =
                    webService.Sync(questionerId, lastSyncDate);

            // This call blocks until the response arrives, so sync must run off the main thread.
            // Listeners are called on that same thread.
            Response<LoginPackage> response =
                    call.execute();

            // A missing body counts as a failure and nothing is stored. LAST_SYNC_DATE stays as it
            // was, so the next sync asks for the same range again.
            if (response.body() == null) {
                fireOnAfterFinished(false);
                return;
            }
            for (Survey survey : response.body().getSurveyList()) {
                downloadSurveyImages(survey);
            }
            // The stored form is replaced only when the server sends one; otherwise the previous
            // form is kept.
            if (response.body().getRegistryQuestioneeForm()!=null) {
                SharedPreferences.Editor editor = MainActivity.registryQuestioneeForm.edit();
                editor.putString("registryQuestioneeForm", response.body().getRegistryQuestioneeForm());
                editor.apply();
            }

            // Each table is written separately. If one write throws, the tables already written
            // keep their new rows, but the date is not advanced, so the next sync requests the
            // same data again.
            Entity.getSurveyDao().insertOrUpdate(response.body().getSurveyList());
            Entity.getProjectDao().insertOrUpdate(response.body().getProjectList());

            Entity.getQuestioneePathDao().insertOrUpdate(response.body().getPaths());

            Entity.getProjectSurveyMembershipDao().insertOrUpdate(response.body().getProjectSurveyMembershipList());

            Entity.getQuestionerProjectMembershipDao().insertOrUpdate(response.body().getQuestionerProjectMemberships());

            Entity.getQuestioneePathRespondDao().insertOrUpdate(response.body().getPathResponds());
            Entity.getQuestioneeDao().insertOrUpdate(response.body().getQuestioneeList());
            Entity.getSurveyRespondDao().insertOrUpdate(response.body().getRespondList());
            Entity.getProjectQuestionerGroupDao().insertOrUpdate(response.body().getProjectQuestionerGroups());
            Entity.getProjectQuestionerGroupMembershipDao().insertOrUpdate(response.body().getProjectQuestionerGroupMemberships());

            Entity.getProjectPhaseDao().insertOrUpdate(response.body().getProjectPhaseList());

            Entity.getProjectPhaseGroupDao().insertOrUpdate(response.body().getProjectPhaseGroupList());

            Entity.getProjectPhaseSurveyDao().insertOrUpdate(response.body().getProjectPhaseSurveyList());

            // Only base info details are checked for null before writing.
            if (response.body().getBaseInfoDetails() != null)
                Entity.getBaseInfoDetailDao().insertOrUpdate(response.body().getBaseInfoDetails());

            // The date is saved last, after every table write has returned. A sync that fails at
            // any earlier step therefore never moves the date forward.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LAST_SYNC_DATE", response.body().getDate());
            editor.apply();


            fireOnAfterFinished(true);
        } catch (Exception ex) {
            // Network, parsing and database errors all end up here and are reported to listeners
            // as a plain failure.
            ex.printStackTrace();
            fireOnAfterFinished(false);
        } finally {
            // This runs on every path, including the early return above, so a failed sync never
            // leaves the flag stuck.
            syncing = false;
        }


    }


    private void downloadSurveyImages(Survey survey) {


        String html = survey.getJson();
        String patternString = "<img?(.+)?\\s*\\/>";

        // Create a Pattern object
        Pattern pattern = Pattern.compile(patternString);

        // Now create matcher object.
        Matcher matcher = pattern.matcher(html);
        File surveyImageDirectory = new File(Environment.getExternalStorageDirectory(), "/DIGIT/" +
                "SURVEY/" + survey.getId() + "/");

        surveyImageDirectory.mkdirs();
        if (surveyImageDirectory.listFiles() != null) {
            File files[] = surveyImageDirectory.listFiles();
            for (File file : files)
                file.delete();
        }

        // Find all matches
        while (matcher.find()) {
            String imgAttributes = matcher.group(1);
            String imgAddress = imgAttributes.replace("src=\\\"", "").replace("\\\"", "").trim();

            String fileName = UUID.randomUUID().toString();
            if (imgAddress.contains("png") || imgAddress.contains("PNG")) fileName += ".png";
            else fileName += ".jpg";

            try {
                if (imgAddress.contains("http")) {
                    downloadHttpImage(survey, imgAddress, surveyImageDirectory, fileName);
                } else if (imgAddress.contains("base64")) {
                    saveBase64Image(survey, imgAddress, surveyImageDirectory, fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                html = html.replace(imgAddress, "UUID:" + fileName);
            }


        }

        survey.setJson(html);

    }

    private void saveBase64Image(Survey survey, String content, File surveyImageDirectory, String fileName) throws IOException {


        File file = new File(surveyImageDirectory, fileName);

        int startIndex = content.indexOf("base64");
        String base64 = content.substring(startIndex + 7);
        byte[] pictureAsBytes = Base64.decode(base64, Base64.DEFAULT);

        try (OutputStream stream = new FileOutputStream(file)) {
            stream.write(pictureAsBytes);
        }

    }


    /**
     * The file is created as fileName inside surveyImageDirectory, which must already exist. The
     * body is copied in 1024-byte chunks.
     */
    public void downloadHttpImage(Survey survey, String imgAddress, File surveyImageDirectory, String fileName) throws Exception {

        File file = new File(surveyImageDirectory, fileName);

        URL url = URI.create(imgAddress).toURL();
        URLConnection urlConn = url.openConnection();
        // Both streams are closed when the copy ends, also when a read or write throws.
        try (InputStream inputStream = urlConn.getInputStream();
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int bLength;
            while ((bLength = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bLength);
            }
            outputStream.flush();
        }
        Log.e("Kian", "downloadHttpImage:" + file.getAbsolutePath());
    }


    /**
     * <h3>آیا در حال همگام سازی اطلاعات با وب سرویس می باشد؟</h3>
     *
     * @return آیا در حال همگام سازی اطلاعات با وب سرویس می باشد؟
     */
    public boolean isSyncing() {
        return syncing;
    }

    /**
     * <h3>فراخوانی لیسنرهای ثبت شده قبل از شروع همگام سازی</h3>
     * <p>
     */
    private void fireOnBeforeStarted() {
        for (APISyncListener l : listeners)
            l.beforeSyncStarted();
    }

    /**
     * <h3>فراخوانی لیسنرهای ثبت شده پس از پایان همگام سازی</h3>
     * <p>
     * پس از پایان عملیات همگام سازی، عملیاتی که بعد از این مرحله بایستی انجام شوند، در پیاده سازی لیسنرهای ثبت شده، انجام می شوند
     *
     * @param success آیا عملیات موفق بوده است؟
     */
    private void fireOnAfterFinished(boolean success) {
        for (APISyncListener l : listeners)
            l.afterSyncFinished(success);
    }

    /**
     * <h3>اضافه کردن لیسنر</h3>
     *
     * @param listener لیسنر
     */
    public void addAPISyncListener(APISyncListener listener) {

        // Only the most recently added listener is kept
        listeners.clear();
        listeners.add(listener);
        // A listener added in the middle of a sync gets beforeSyncStarted now, so it sees a start
        // before the finish.
        if (syncing)
            listener.beforeSyncStarted();
    }

    /**
     * <h3>حذف لیسنر</h3>
     *
     * @param listener لیسنر
     */
    public void removeAPISyncListener(APISyncListener listener) {
        listeners.remove(listener);
    }


}
