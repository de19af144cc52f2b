/*
 * Lists the surveys a questionee should answer within a project or phase, in two modes. In demo
 * mode, the list and the project title come ready-made in the intent and are never reloaded.
 * Otherwise, ids come from the intent and onCreate loads the project and questionee, while each
 * onResume rebuilds the list from the database. Each survey is kept only if its membership rule is
 * true when evaluated in a JavaScript engine filled with answers collected along the questionee's
 * chain of path responds. A survey is marked completed when responds exist, and then a fresh
 * adapter is installed.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.SurveyAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.ProjectSurveyMembership;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class SurveyListActivity extends ToolBarActivity {


    /**
     * Holds the most recently created instance; it is set in onCreate.
     */
    public static Activity activity;
    TextView projectName;
    TextView questioneeName;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private SurveyAdapter mAdapter;
    private long questionerId;
    private long projectId;
    private String questioneeId;
    boolean isDemo;
    private String projectTitle;
    List<Survey> surveyList = Collections.emptyList();
    /**
     * The list handed to the adapter; outside demo mode it stays empty until onResume runs
     * updateSurveyList.
     */
    List<Survey> finalSurveyList = new LinkedList<>();

    private Project project;
    private Questionee questionee;
    private long phaseId;
    ScriptEngineManager factory = new ScriptEngineManager();
    /**
     * The engine is looked up by the name "js" and prepared in onCreate by ExpressionUtil.
     * checkSurveyVisibility writes answers into its global scope without clearing them, so values
     * set while checking one survey remain when later surveys are checked.
     */
    ScriptEngine engine = factory.getEngineByName("js");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpressionUtil.initScriptEngine(engine);
        activity = this;
        setContentView(R.layout.activity_survey_list);
        // The dialog is shown and dismissed within this same onCreate call.
        ProgressDialog dialog = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);
        projectName = findViewById(R.id.txtProjectName);
        questioneeName=findViewById(R.id.questioneeName);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        Intent intent = getIntent();
        questioneeName.setSelected(true);
        isDemo = intent.getBooleanExtra("isDemo",false);

        if(!isDemo) {

            // Missing extras give 0. A phaseId of 0 makes updateSurveyList list surveys by project
            // instead of by phase.
            questionerId = intent.getLongExtra("questionerId", 0);
            projectId = intent.getLongExtra("projectId", 0);
            questioneeId = intent.getStringExtra("questioneeId");
            phaseId = intent.getLongExtra("phaseId", 0);

            project = Entity.getProjectDao().getEntityById(String.valueOf(projectId));
            projectTitle = project != null ? project.getProjectName() : null;
            // Concatenating with "" turns a null questioneeId into the string "null".
            questionee = Entity.getQuestioneeDao().getEntityById(questioneeId+"");
            if(project!=null && questionee!= null) {
                // The label always shows the project name, and adds the questionee's full name
                // only when the questionee has no path respond GUID.
                questioneeName.setText("پروژه: " + project.getProjectName() + (questionee.getPathRespondGUID()==null ? " - پرسش شونده: " +questionee.getFullName() : "" ));
            }
        }
        else {
            // In demo mode, the caller supplies the list and title; a missing title makes
            // requireNonNull throw NullPointerException.
            finalSurveyList = (ArrayList<Survey>) intent.getSerializableExtra("surveyList");
            projectTitle = intent.getStringExtra("projectTitle");
            Objects.requireNonNull(projectTitle);
        }



        // Outside demo mode, this first adapter shows an empty list; onResume, which follows
        // onCreate, replaces it with the loaded one.
        mAdapter = new SurveyAdapter(finalSurveyList, questionerId, projectId, questioneeId, phaseId, isDemo, projectTitle);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }


    private void updateSurveyList() {

        finalSurveyList = new LinkedList<>();
        // A phaseId of 0 selects all surveys of the project; any other value selects the surveys
        // of that phase.
        if (phaseId == 0)
            surveyList = Entity.getSurveyDao().getByProjectId(projectId);
        else
            surveyList = Entity.getSurveyDao().getByPhaseId(phaseId);

        for (Survey survey : surveyList) {
            // Without a stored questionee, a path or a respond GUID, every survey is shown and no
            // visibility check runs.
            if (questionee == null || questionee.getPathId() == null || questionee.getPathRespondGUID() == null)
                finalSurveyList.add(survey);
            else {
                boolean result = checkSurveyVisibility(survey, project, questionee.getPathRespondGUID());
                if (result)
                    finalSurveyList.add(survey);
            }
        }

        for (Survey s : finalSurveyList) {
            // A survey is marked completed when at least one respond exists for this project,
            // questioner, questionee and survey. Without a questionee id none is marked.
            if (questioneeId != null && Entity.getSurveyRespondDao().countByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(projectId, questionerId, questioneeId, s.getId()) > 0) {
                s.setCompleted(true);
            } else {
                s.setCompleted(false);
            }
        }

        // A new adapter is built around the new list rather than updating the old one. Called from
        // onResume, this already runs on the main thread.
        runOnUiThread(() -> {
            mAdapter = new SurveyAdapter(finalSurveyList, questionerId, projectId, questioneeId, phaseId, isDemo, projectTitle);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes completion marks after the user returns from a
        // survey; demo lists are left as received.
        if(!isDemo)
            this.updateSurveyList();
    }


    private boolean checkSurveyVisibility(Survey survey, Project project, String respondGuid) {
        // The rule comes from this survey's membership in the project; no membership or a null or
        // empty rule means the survey is shown.
        ProjectSurveyMembership psm = Entity.getProjectSurveyMembershipDao().getByProjectIdAndSurveyId(project.getId(), survey.getId());
        if (psm == null || psm.getVisibleIf() == null || psm.getVisibleIf().isEmpty()) {
            return true;
        }
        // The stored rule is replaced by ExpressionUtil's formatted form before it is evaluated.
        psm.setVisibleIf(ExpressionUtil.formatVisibleIf(psm.getVisibleIf()));
        QuestioneePathRespond questioneePathRespond;
        String GUID = respondGuid;
        // Walk up the chain of path responds, exposing every answer to the script engine
        while (GUID != null) {
            // The walk starts at the given respond and follows parent GUIDs until one has no stored
            // respond. Parents are written later, so a parent's value overwrites a child's value
            // under the same key.
            questioneePathRespond = Entity.getQuestioneePathRespondDao().getEntityById(GUID);
            String respondJson = null;
            try {
                // A GUID with no stored respond gives a null respond here; its stack trace is
                // printed, and its JSON is only read if getJsonFromString returns an object. The
                // walk then stops because the next GUID becomes null.
                respondJson = questioneePathRespond.getRespondJson();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ObjectNode object = JSONUtil.getJsonFromString(respondJson);

            if (object != null) {
                Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
                while (fields.hasNext()) {

                    Map.Entry<String, JsonNode> field = fields.next();
                    // Values are stored as JSON text with double quotes removed, so "yes" becomes
                    // yes and 3 stays 3. The same text is also copied into the survey's global
                    // script context.
                    engine.getContext().setAttribute(field.getKey(), field.getValue().toString().replace("\"", ""), ScriptContext.GLOBAL_SCOPE);
                    survey.getGlobalScriptContext().put(field.getKey(), field.getValue().toString().replace("\"", ""));
                }
            }
            GUID = questioneePathRespond != null ? questioneePathRespond.getParentGuid() : null;
        }
        boolean result = false;
        try {
            // Only a result whose text reads true, ignoring case, shows the survey. Any other
            // result, a null result, or an evaluation error leaves false, which hides it.
            result = Boolean.parseBoolean(engine.eval(psm.getVisibleIf()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
