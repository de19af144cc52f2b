/*
 * Base screen for filling in a survey. init loads the survey entity and starting answers in a
 * background task, parses the survey JSON into pages and attaches a stepper adapter on the main
 * thread. Subclasses supply the entity, the answers and the completion handling through three
 * abstract methods, and must call init themselves after onCreate. As steps change, pages hidden by
 * their visibility rules are skipped in the direction of travel. When the survey enables voice, a
 * microphone recording runs from load to completion, and completion then saves answers, recording
 * and a backup before starting two upload threads.
 */
package ir.belvivio.rabit.mobile.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.NativeSurveyPageStepperAdapter;
import ir.belvivio.rabit.mobile.db.BackupUtil;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespondVoice;
import ir.belvivio.rabit.mobile.fragments.NativeSurveyPageStepperFragment;
import ir.belvivio.rabit.mobile.survey.model.Page;
import ir.belvivio.rabit.mobile.survey.model.Survey;
import ir.belvivio.rabit.mobile.utils.JSONUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;
import ir.belvivio.rabit.mobile.ws.ServiceAPIVoiceSender;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the stepper's listener in onCreate, so step selection and completion events
 * arrive here.
 */
public abstract class AbstractSurveyActivity extends AppCompatActivity implements StepperLayout.StepperListener {
    /**
     * The name strings are passed to SurveyRespondVoice.buildSurveyRespondVoice, and the lowercase
     * one also forms the voice file extension; the int values configure MediaRecorder.
     */
    public static final String VOICE_ENCODING_NAME = "AAC";
    public static final String VOICE_OUTPUT_FORMAT_NAME = "aac";
    public static final int VOICE_ENCODING = MediaRecorder.AudioEncoder.AAC;
    public static final int VOICE_OUTPUT_FORMAT = MediaRecorder.OutputFormat.AAC_ADTS;
    /**
     * Milliseconds: 7200000 ms is 120 minutes, at which point the recorder stops by itself.
     */
    public static final int VOICE_MAX_DURATION = 7200000; // 2 hour

    protected ProgressDialog pd;
    protected Intent intent;
    protected ServiceAPI serviceAPI;
    /**
     * Created with the activity on the main thread, so runnables posted from the loading task run
     * there.
     */
    protected Handler handler = new Handler();
    protected Survey surveyJsModel;
    protected NativeSurveyPageStepperAdapter pageStepperAdapter;
    protected StepperLayout page_stepperLayout;
    /**
     * Together these give the step direction: previousStepIndex < currentStepIndex means the user
     * moved forward.
     */
    private int currentStepIndex = 0;
    private int previousStepIndex = 0;

    private MediaRecorder voiceRecorder;
    private String lastVoiceFilePath;
    /**
     * One entry is added per stopped recorder; every recording uses the same path, so entries can
     * repeat.
     */
    private ArrayList<String> voiceFiles;

    /**
     * Starts false on each new activity instance, so the first startRecording of each instance
     * goes through requestPermissions.
     */
    private boolean permissionToRecordAccepted = false;
    public static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;


    /**
     * Created lazily by getGlobalScriptContext and handed to every page, so all pages share one
     * map.
     */
    private Map<String, Object> globalScriptContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_survey);

        intent = this.getIntent();

        // This dialog is dismissed when the load ends, also when the survey entity or its JSON
        // parse comes back null.
        pd = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);

        this.serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        page_stepperLayout = findViewById(R.id.page_stepperLayout);
        page_stepperLayout.setListener(this);

    }

    /**
     * onCreate does not call this. A subclass calls it once it can answer getSurvey and getValue,
     * which then run on the background thread.
     */
    protected void init() {
        new LoadDataForActivity().execute();

    }

    @Override
    public void onCompleted(View completeButton) {

        //get value
        ObjectNode value = new ObjectNode(JsonNodeFactory.instance);
        // Merges every page's answers into one object; when pages carry the same field name, the
        // later page wins because setAll overwrites existing fields.
        for (Page page : surveyJsModel.getPages()) {
            if (page.getValue() != null) {
                value.setAll(page.getValue());
            }
        }

        // A null result from the subclass stops completion here: recording keeps running and
        // nothing is saved, backed up or sent.
        Object result = onSurveyCompleted(value);
        if(result == null)
            return;

        // Stopping first closes the recorder's file and adds its path to voiceFiles, which
        // saveVoiceRecordings reads. A result that is not a SurveyRespond still stops the
        // recording but stores no voice.
        stopRecording();
        if(result != null && result instanceof SurveyRespond){
            //save any recording
            saveVoiceRecordings((SurveyRespond) result);
        }

        // The backup and both senders run on their own threads, so onCompleted returns without
        // waiting and does not finish the activity.
        BackupUtil.backUpInThread(this);

        new Thread(() -> ServiceAPIDataSender.getInstance().sendData()).start();
        new Thread(() -> ServiceAPIVoiceSender.getInstance().sendVoices()).start();
    }


    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    public void onStepSelected(int newStepPosition) {

        // Forward over a hidden page, proceed() moves on to the next step. Backward, e.g. from
        // step 3 to a hidden step 2: previous becomes 2, current 1, and the stepper is set to step
        // 1. If that selection is reported here again, previous and current are both 1. Equal
        // indices fail the forward test, so skipping keeps going backward. A hidden first page
        // reached going back opens the leave dialog instead.
        previousStepIndex = currentStepIndex;
        currentStepIndex = newStepPosition;

        // The page comes from the adapter's step at this index; a step without a page is never
        // skipped.
        NativeSurveyPageStepperFragment pageStepperFragment = (NativeSurveyPageStepperFragment) pageStepperAdapter.createStep(currentStepIndex);
        if (pageStepperFragment.getPage() != null) {
            // Visibility is re-evaluated against the whole page list on every selection, not
            // cached.
            pageStepperFragment.getPage().checkPageVisibility(pageStepperAdapter.getPageList());

            if (!pageStepperFragment.getPage().isVisible()) {
                if (previousStepIndex < currentStepIndex) {
                    page_stepperLayout.proceed();
                } else {

                    if (currentStepIndex == 0) {
                        onBackPressed();
                    } else {

                        previousStepIndex = currentStepIndex;
                        --currentStepIndex;
                        page_stepperLayout.setCurrentStepPosition(currentStepIndex);
                    }
                }
            }
        }

    }

    @Override
    public void onReturn() {
    }

    /**
     * Runs getSurvey and getValue off the main thread; all view work is posted back through
     * handler.
     */
    private class LoadDataForActivity extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ir.belvivio.rabit.mobile.db.entities.Survey surveyEntity = getSurvey();
            ObjectNode value = getValue();

            if (surveyEntity != null) {

                // A JSON that does not parse leaves surveyJsModel null, which the check below
                // handles.
                surveyJsModel = JSONUtil.getObjectFromJsonString(surveyEntity.getJson(), Survey.class);
                if (surveyJsModel != null) {

                    for (Page page : surveyJsModel.getPages()) {
                        // Every page is given the same value object from getValue and the same
                        // script context map.
                        page.setValue(value);
                        page.setGlobalScriptContext(getGlobalScriptContext());
                    }

                    surveyJsModel.setTitle(surveyEntity.getSurveyName());

                    // Built on the background thread, but attached to the stepper only inside the
                    // posted runnable.
                    pageStepperAdapter = new NativeSurveyPageStepperAdapter(getSupportFragmentManager(),
                            AbstractSurveyActivity.this,
                            surveyJsModel.getPages(),
                            surveyJsModel,
                            page_stepperLayout);

                    // Attaching the adapter, dismissing the dialog and starting the recorder
                    // happen together on the main thread, so recording starts only once the pages
                    // are in place.
                    handler.post(() -> {
                        page_stepperLayout.setAdapter(pageStepperAdapter);
                        pd.dismiss();

                        //start voice recording if enabled
                        startRecording();
                    });
                }
            }
            if (surveyJsModel == null)
                handler.post(() -> pd.dismiss());

            return null;
        }
    }


    /**
     * A LinkedHashMap keeps keys in the order they were first put.
     */
    protected Map<String, Object> getGlobalScriptContext() {
        if (globalScriptContext == null)
            globalScriptContext = new LinkedHashMap<>();
        return  globalScriptContext;
    }

    public abstract ir.belvivio.rabit.mobile.db.entities.Survey getSurvey();

    public abstract ObjectNode getValue();

    public abstract Object onSurveyCompleted(ObjectNode value);

    /**
     * Calls the subclass's getSurvey each time; here that happens on the main thread, from
     * startRecording.
     */
    protected boolean isVoiceRecordingEnabled(){
       return getSurvey().getVoiceRecordingEnabled();
    }

    /**
     * Only the first recording's bytes go into the stored record. After the insert, the file at
     * lastVoiceFilePath is renamed to the record's id plus the "aac" extension in the same
     * directory, which frees the fixed recording name again.
     */
    private void saveVoiceRecordings(SurveyRespond surveyRespond){
        List<byte[]> voices = voicesToBytes();
        if(voices != null && voices.size() > 0){

            SurveyRespondVoice voice = SurveyRespondVoice.buildSurveyRespondVoice(surveyRespond,  VOICE_OUTPUT_FORMAT_NAME, VOICE_ENCODING_NAME, voices.get(0));
            if(voice != null) {
                Entity.getSurveyRespondVoiceDao().insertOrUpdate(voice);

                File file = new File(lastVoiceFilePath);
                File newFile = new File(file.getParentFile(), voice.getId()+ "." + VOICE_OUTPUT_FORMAT_NAME);
                file.renameTo(newFile);
            }

        }else{
            Log.d("NativeSurveyActivity", "saveVoiceRecordings skipped because there is nothing recroded");
        }
    }

    /**
     * Each listed file is read whole into an array sized by its length. A file that cannot be
     * opened or read is logged and left out, so the list can be shorter than voiceFiles or empty;
     * a missing file has length 0 and fails on open.
     */
    private List<byte[]> voicesToBytes(){
        List<byte[]> result = new ArrayList<>();
        if(voiceFiles != null){
            for (String file : voiceFiles) {
                File audioFile = new File(file);
                byte[] bytes = new byte[(int) audioFile.length()];
                try {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(audioFile));
                    bis.read(bytes, 0, bytes.length);
                    bis.close();
                    result.add(bytes);
                }catch (Exception ex){
                    Log.e("NativeSurveyActivity", "voicesToBytes error: " + ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when the survey disables voice. A call while a recorder is already running
     * stops it, which records its path, and then starts a new one.
     */
    private void startRecording() {
        if(!isVoiceRecordingEnabled())
            return;

        // Without permission, this call only requests it and returns. onRequestPermissionsResult
        // calls startRecording again once it is granted. Before API 23 the permission is treated
        // as already granted.
        if(!permissionToRecordAccepted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
            }else{
                permissionToRecordAccepted = true;
                startRecording();
            }
            return;
        }

        if (voiceRecorder == null) {
            try {
                // The file name is fixed, so a new recording overwrites the previous file unless
                // saveVoiceRecordings has already renamed it.
                String fileName = getFilesDir() + "/DIGIT/Voice/"  + "SurveyRespond_voice." + VOICE_OUTPUT_FORMAT_NAME;
                File file = new File(fileName);
                //create directory
                file.getParentFile().mkdirs();
                lastVoiceFilePath = file.getAbsolutePath();
                Log.d("NativeSurveyActivity", "lastVoiceFilePath: " + lastVoiceFilePath);

                voiceRecorder = new MediaRecorder();
                // MediaRecorder needs the audio source first and the output format before the
                // encoder, and prepare() must come before start().
                voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                voiceRecorder.setOutputFile(lastVoiceFilePath);

                voiceRecorder.setOutputFormat(VOICE_OUTPUT_FORMAT);
                voiceRecorder.setMaxDuration(VOICE_MAX_DURATION);
                voiceRecorder.setAudioEncoder(VOICE_ENCODING);

                voiceRecorder.prepare();
                voiceRecorder.start();
            } catch (Exception e) {
                Log.e("NativeSurveyActivity", "startRecording error: " + e.getMessage());
                e.printStackTrace();
                // On failure the recorder is released and cleared, so stopRecording skips it and
                // adds no path, and a later call starts from scratch.
                voiceRecorder.release();
                voiceRecorder = null;
            }
        }else{
            stopRecording();

            //restart with a fresh recorder
            startRecording();
        }

    }

    private void stopRecording(){
        if(voiceRecorder != null){
            // Only a recorder that actually existed adds its path to voiceFiles. stop() throws when
            // nothing was recorded yet or the maximum duration already stopped it.
            try {
                voiceRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("NativeSurveyActivity", "stopRecording error: " + e.getMessage());
            }
            // Released even when stop() threw, so the microphone is freed; clearing the field lets
            // startRecording build a new recorder.
            voiceRecorder.release();
            voiceRecorder = null;

            if(voiceFiles == null)
                voiceFiles = new ArrayList<>();
            voiceFiles.add(lastVoiceFilePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // The result of the request is stored, and startRecording is retried only on a grant.
            // An interrupted request delivers no results and counts as denied.
            permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionToRecordAccepted)
                startRecording();
        }
    }

    @Override
    protected void onDestroy() {
        // A recorder still running when the screen goes, as on rotation, releases the microphone.
        stopRecording();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Shows the request code as a short toast, then lets the base class pass the result on to
        // fragments.
        Toast.makeText(this, "" + requestCode, Toast.LENGTH_SHORT).show();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. The positive button stops the recording and
        // finishes without saving anything, and the negative button only dismisses the dialog.
        // onStepSelected also lands here when a hidden first page is reached going back.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setIcon(R.drawable.logo)
                .setTitle("بستن پرسشنامه")
                .setMessage("آیا برای بازگشت مطمئن هستید؟ پرسشنامه تکمیل نشده و در صورت بازگشت اطلاعاتی که تاکنون وارد کرده اید ثبت نخواهد شد.")
                .setPositiveButton("بازگشت", (DialogInterface dialog, int which) -> {
                    stopRecording();
                    finish();
                })
                .setNegativeButton("تکمیل پرسشنامه", null).show();
    }
}
