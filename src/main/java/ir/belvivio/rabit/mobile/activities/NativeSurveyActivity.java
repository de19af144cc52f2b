/*
 * Activity that runs a survey as a stepper of pages in one of three modes read from the intent:
 * demo, path, or a regular survey for a known project, questionee and survey. onCreate reads the
 * extras and starts a background task that loads the survey definition and any earlier answer,
 * fills every page with them, and posts the adapter binding back to the main thread. While the
 * user moves between steps, onStepSelected skips pages whose visibility rules hide them. On
 * completion the answers of all pages are merged into one JSON object, stored locally with an
 * updated flag, and sent to the server. The flag is cleared only when the server replies with a
 * body, and then a backup runs and the screen closes.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.NativeSurveyPageStepperAdapter;
import ir.belvivio.rabit.mobile.db.BackupUtil;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;
import ir.belvivio.rabit.mobile.fragments.NativeSurveyPageStepperFragment;
import ir.belvivio.rabit.mobile.survey.model.Page;
import ir.belvivio.rabit.mobile.survey.model.Survey;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeSurveyActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    /**
     * Monotonic nanosecond reading taken in onCreate, good only for measuring elapsed time and not
     * usable as a date.
     */
    long startTime;

    private ir.belvivio.rabit.mobile.db.entities.Survey survey;
    private QuestioneePathRespond pathRespond;
    /**
     * isPath selects path mode; isLastPath is read from the intent only in path mode and stays
     * false otherwise.
     */
    private boolean isPath, isLastPath;
    private boolean isDemo;
    private long questionerId, surveyId, projectId;
    private Questionee questionee;
    private Project project;
    /**
     * parentRespondGuid links a new path respond to its parent, and pathRespondGUID names an
     * earlier path respond to reopen.
     */
    private String parentRespondGuid, pathRespondGUID;
    private String questioneeId;
    private int questioneePathId;
    /**
     * In path mode this object is built only to carry the earlier path answer into the pages and
     * is never saved.
     */
    private SurveyRespond surveyRespond;
    public ProgressDialog pd;
    private Intent intent;

    private ServiceAPI serviceAPI;
    /**
     * Created while the activity is constructed on the main thread, so the runnables the load task
     * posts run there and may touch views.
     */
    private Handler handler = new Handler();
    Survey modelSurvey;
    NativeSurveyPageStepperAdapter pageStepperAdapter;
    public StepperLayout page_stepperLayout;
    /**
     * The current and previous step positions let onStepSelected tell a forward move from a
     * backward one.
     */
    private int currentStepIndex = 0;
    private int previousStepIndex = 0;

    /**
     * Entries copied into each page's script context; it stays null in demo mode, so nothing is
     * copied.
     */
    HashMap<String, Object> globalScriptContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_survey);

        intent = getIntent();
        startTime = System.nanoTime();

        // Dismissed by the load task after the adapter has been bound on the main thread, or when
        // no survey could be loaded.
        pd = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);

        getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        page_stepperLayout = findViewById(R.id.page_stepperLayout);

        isDemo = intent.getBooleanExtra("isDemo", false);
        isPath = intent.getBooleanExtra("isPath", false);

        // Missing extras default to 0 for the ids and null for questioneeId.
        questionerId = intent.getLongExtra("questionerId", 0);
        projectId = intent.getLongExtra("projectId", 0);
        questioneeId = intent.getStringExtra("questioneeId");

        if (!isDemo) {
            // The extra is cast to a HashMap and read only outside demo mode.
            globalScriptContext = (HashMap<String, Object>) intent.getSerializableExtra("globalScriptContext");
        }

        page_stepperLayout.setListener(this);
        // Loading runs off the main thread, and the progress dialog stays up until it ends.
        new LoadDataForActivity().execute();
    }

    /**
     * Loads the survey and any earlier respond in the background, then binds the pages to the stepper.
     */
    private class LoadDataForActivity extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Demo mode takes the survey straight from the intent and loads no earlier answer.
            if (isDemo) {
                survey = (ir.belvivio.rabit.mobile.db.entities.Survey) intent.getSerializableExtra("survey");
            } else if (isPath) {

                isLastPath = intent.getBooleanExtra("isLastPath", false);

                survey = (ir.belvivio.rabit.mobile.db.entities.Survey) intent.getSerializableExtra("survey");
                parentRespondGuid = intent.getStringExtra("parentRespondGuid");

                questioneePathId = intent.getIntExtra("questioneePathId", 0);
                pathRespondGUID = intent.getStringExtra("questioneePathRespondId");
                // With no earlier path respond, surveyRespond stays null and the pages start
                // empty.
                if (pathRespondGUID != null) {
                    pathRespond = Entity.getQuestioneePathRespondDao().getEntityById(pathRespondGUID);
                    surveyRespond = new SurveyRespond();
                    // The earlier path JSON is wrapped in a throwaway SurveyRespond so the shared
                    // code below can read it like a regular answer.
                    surveyRespond.setRespondJson(pathRespond.getRespondJson());
                }
            } else {
                surveyId = intent.getLongExtra("surveyId", 0);

                // The DAOs look entities up by string id, so the numeric ids are concatenated with
                // an empty string.
                project = Entity.getProjectDao().getEntityById(projectId + "");
                questionee = Entity.getQuestioneeDao().getEntityById(questioneeId + "");
                survey = Entity.getSurveyDao().getEntityById(surveyId + "");
                surveyRespond = Entity.getSurveyRespondDao().getByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(projectId, questionerId, questioneeId, surveyId);
            }

            if (survey != null) {
                modelSurvey = JSONUtil.getObjectFromJsonString(survey.getJson(), Survey.class);
                if (modelSurvey != null) {
                    modelSurvey.setTitle(survey.getSurveyName());
                    modelSurvey.setId(survey.getId());

                    // Every page receives the same whole earlier answer object, not a slice of it.
                    ObjectNode oldRespond = surveyRespond != null ? JSONUtil.getJsonFromString(surveyRespond.getRespondJson()) : null;

                    for (Page page : modelSurvey.getPages()) {
                        page.setSurveyId(survey.getId());
                        page.setValue(oldRespond);

                        if (globalScriptContext != null) {
                            page.getGlobalScriptContext().putAll(globalScriptContext);
                        }
                    }

                    // The adapter is built on the background thread, but setAdapter is posted to
                    // the main thread because it changes the view hierarchy.
                    pageStepperAdapter = new NativeSurveyPageStepperAdapter(getSupportFragmentManager(), NativeSurveyActivity.this, modelSurvey.getPages(), modelSurvey, page_stepperLayout);

                    handler.post(() -> {
                        page_stepperLayout.setAdapter(pageStepperAdapter);
                        pd.dismiss();
                    });
                }
            }
            // This covers both a missing survey and JSON that failed to parse, so the dialog is
            // dismissed either way.
            if (modelSurvey == null)
                handler.post(() -> pd.dismiss());
            return null;
        }
    }

    @Override
    public void onCompleted(View completeButton) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        if (isDemo) {
            finish();
            return;
        }
        if (isPath) {
            // setAll copies each page's fields into one object, and a later page overwrites a key
            // an earlier page also set; for example, pages {a:1} and {a:2,b:3} merge into
            // {a:2,b:3}.
            ObjectNode respond = new ObjectNode(JsonNodeFactory.instance);
            for (Page page : modelSurvey.getPages()) {
                if (page.getValue() != null) {
                    respond.setAll(page.getValue());
                }
            }

            // The respond is created only on the first save, so a reopened respond keeps its GUID
            // and created date.
            if (pathRespond == null) {
                pathRespond = new QuestioneePathRespond();
                pathRespond.setGuid(UUID.randomUUID().toString());
                pathRespond.setDeleted(false);
                pathRespond.setPathId(questioneePathId);
                pathRespond.setParentGuid(parentRespondGuid);
                pathRespond.setQuestionerId(questionerId);
                pathRespond.setProjectId(projectId);
                pathRespond.setCreatedDate(DateUtil.getDateTimeString());
            }

            // The updated flag marks the record as not yet synced, and only a non-null server
            // reply clears it.
            pathRespond.setUpdated(true);
            pathRespond.setModifiedDate(DateUtil.getDateTimeString());
            pathRespond.setRespondJson(respond.toString());
            Entity.getQuestioneePathRespondDao().insertOrUpdate(pathRespond);

            // The call is queued asynchronously, and finish() below does not wait for the reply.
            serviceAPI.SaveQuestioneePathRespond(pathRespond).enqueue(new Callback<QuestioneePathRespond>() {
                @Override
                public void onResponse(Call<QuestioneePathRespond> call, Response<QuestioneePathRespond> response) {
                    if (response.body() == null) return;
                    // The server id and parent id are taken only when the local record has no id
                    // yet.
                    if (pathRespond.getId() == null) {
                        pathRespond.setId(response.body().getId());
                        pathRespond.setParentId(response.body().getParentId());
                    }
                    pathRespond.setUpdated(false);
                    Entity.getQuestioneePathRespondDao().update(pathRespond);
                }

                @Override
                public void onFailure(Call<QuestioneePathRespond> call, Throwable t) {
                    t.printStackTrace();
                }
            });

            // Only the last path of a chain with no questionee given creates one, with its name
            // and code both set to its GUID.
            if (isLastPath && questioneeId == null) {

                final Questionee questionee = new Questionee();
                questionee.setGuid(UUID.randomUUID().toString());
                questionee.setFullName(questionee.getGuid());
                questionee.setCode(questionee.getGuid());
                questionee.setPathId(questioneePathId);
                questionee.setPathRespondGUID(pathRespond.getGuid());
                questionee.setUpdated(true);
                questionee.setProjectId(projectId);
                questionee.setQuestionerId(questionerId);
                questionee.setDeleted(false);
                questionee.setCreatedDate(DateUtil.getDateTimeString());
                questionee.setModifiedDate(DateUtil.getDateTimeString());
                // The questionee is stored locally first, so it exists even if the network call
                // fails.
                Entity.getQuestioneeDao().insert(questionee);

                serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
                    @Override
                    public void onResponse(Call<Long> call, Response<Long> response) {
                        if (response.body() == null) return;
                        questionee.setId(response.body());
                        questionee.setUpdated(false);
                        Entity.getQuestioneeDao().update(questionee);
                    }

                    @Override
                    public void onFailure(Call<Long> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } else {
            ObjectNode respond = new ObjectNode(JsonNodeFactory.instance);
            for (Page page : modelSurvey.getPages()) {
                if (page.getValue() != null) {
                    respond.setAll(page.getValue());
                }
            }

            // A new respond takes the user id from the loaded project and both ids from the loaded
            // questionee.
            if (surveyRespond == null) {
                surveyRespond = new SurveyRespond();
                surveyRespond.setCreatedDate(DateUtil.getDateTimeString());
                surveyRespond.setGuid(UUID.randomUUID().toString());
                surveyRespond.setProjectId(projectId);
                surveyRespond.setUserId(project.getUserId());
                surveyRespond.setQuestionerId(questionerId);
                surveyRespond.setQuestioneeGuid(questionee.getGuid());
                surveyRespond.setQuestioneeId(questionee.getId());
                surveyRespond.setSurveyId(surveyId);
            }

            // The app and survey versions are rewritten on every save, so they reflect the latest
            // submission.
            surveyRespond.setAndroidVersion(Application.getVersionName());
            surveyRespond.setSurveyVersion(survey.getVersion());
            surveyRespond.setUpdated(true);
            surveyRespond.setRespondJson(respond.toString());
            Entity.getSurveyRespondDao().insertOrUpdate(surveyRespond);

            serviceAPI.SaveRespond(surveyRespond).enqueue(new Callback<Long>() {
                @Override
                public void onResponse(Call<Long> call, Response<Long> response) {
                    if (response.body() == null) return;
                    if (surveyRespond.getId() == null)
                        surveyRespond.setId(response.body());
                    surveyRespond.setUpdated(false);
                    Entity.getSurveyRespondDao().update(surveyRespond);
                }

                @Override
                public void onFailure(Call<Long> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        // The backup is started and the screen closes at once, while the queued network calls may
        // still be running.
        BackupUtil.backUpInThread(this);
        finish();
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    public void onReturn() {
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // The previous position is kept so the code can tell whether the user moved forward or
        // back.
        previousStepIndex = currentStepIndex;
        currentStepIndex = newStepPosition;
        NativeSurveyPageStepperFragment fragment = (NativeSurveyPageStepperFragment) pageStepperAdapter.createStep(currentStepIndex);
        if (fragment.getPage() != null) {
            // Visibility is computed against the whole page list, so a page's rules can depend on
            // answers given on other pages.
            fragment.getPage().checkPageVisibility(pageStepperAdapter.getPageList());
            if (!fragment.getPage().isVisible()) {
                // Moving forward onto a hidden page proceeds past it to the next step.
                if (previousStepIndex < currentStepIndex)
                    page_stepperLayout.proceed();
                else {
                    // Moving back onto a hidden first page leaves no earlier step, so the exit
                    // prompt is shown.
                    if (currentStepIndex == 0)
                        onBackPressed();
                    else {
                        previousStepIndex = currentStepIndex;
                        // Moving back onto a hidden page steps one position lower; for example,
                        // going from 3 to hidden page 2 sets the position to 1.
                        currentStepIndex = currentStepIndex - 1;
                        page_stepperLayout.setCurrentStepPosition(currentStepIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming finishes without saving anything, while the negative button only closes the
        // dialog and keeps the survey open.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIcon(R.drawable.logo)
                .setTitle("بستن پرسشنامه")
                .setMessage("آیا برای بازگشت مطمئن هستید؟ پرسشنامه تکمیل نشده و در صورت بازگشت اطلاعاتی که تاکنون وارد کرده اید ثبت نخواهد شد.")
                .setPositiveButton("بازگشت", (di, i) -> finish())
                .setNegativeButton("تکمیل پرسشنامه", null).show();
    }
}
