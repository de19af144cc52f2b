/*
 * Registers a new questionee or edits an existing one through AbstractSurveyActivity's survey
 * flow. onCreate reads the intent extras and, when a guid is given, loads the stored questionee.
 * getValue then pre-fills the form from that questionee's register JSON, and getSurvey hands out
 * the passed survey with voice recording switched off. onSurveyCompleted writes the answers to the
 * local database first, then sends them to the server and stores the id the server replies with.
 */
package ir.belvivio.rabit.mobile.activities;

import android.os.Bundle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddQuestioneeActivity extends AbstractSurveyActivity {
    private String questioneeGuid;
    private long questioneeId, projectId, questioneePathId, questionerId;
    private String parentRespondGuid;
    private boolean isLastPath;
    /**
     * Survey definition passed in the intent as a serialized extra; getSurvey switches its voice
     * recording off each time it returns it.
     */
    private Survey survey;
    private Questionee questionee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        questionerId = intent.getLongExtra("questionerId", 0);
        isLastPath = intent.getBooleanExtra("isLastPath", false);
        survey = (Survey) intent.getSerializableExtra("survey");
        parentRespondGuid = intent.getStringExtra("parentRespondGuid");
        questioneePathId = intent.getLongExtra("questioneeId", 0);
        questioneeGuid = intent.getStringExtra("questioneeGuid");
        // A questionee is loaded only when a guid is passed. A null questionee means a new
        // registration, and onSurveyCompleted then inserts instead of updating.
        if (questioneeGuid != null) {
            questionee = Entity.getQuestioneeDao().getEntityById(questioneeGuid);
        }
        questioneeId = intent.getLongExtra("questioneeId", 0);
        projectId = intent.getLongExtra("projectId", 0);

        // init() is called last, once every field read by the overrides below has been set.
        init();
    }

    @Override
    public Survey getSurvey() {
        survey.setVoiceRecordingEnabled(false);
        return survey;
    }

    @Override
    public ObjectNode getValue() {
        // An empty or missing register JSON is treated like having no questionee, so the form
        // starts blank.
        if (questionee != null && questionee.getRegisterJson() != null && !questionee.getRegisterJson().isEmpty())
            return JSONUtil.getJsonFromString(questionee.getRegisterJson());
        else
            return null;
    }

    @Override
    public Object onSurveyCompleted(ObjectNode obj) {
        Questionee questionee = new Questionee();
        if (this.questionee != null) {
            questionee = new Questionee();
            questionee.setGuid(questioneeGuid);
            questionee.setDeleted(false);
            // Editing keeps the original guid and creation date; only a new registration gets a
            // random guid and the current time.
            questionee.setCreatedDate(this.questionee.getCreatedDate());
        } else {
            questionee.setGuid(UUID.randomUUID().toString());
            questionee.setCreatedDate(DateUtil.getDateTimeString());
        }
        questionee.setFullName(obj.get("pid_5").textValue());
        // The code comes from field pid_3, falling back to pid_3_1 when pid_3 has no text value,
        // such as a JSON null or a non-text node.
        if (obj.get("pid_3").textValue() != null) {
            questionee.setCode(obj.get("pid_3").textValue());
        } else {
            questionee.setCode(obj.get("pid_3_1").textValue());
        }
        questionee.setRegisterJson(obj.toString());
        questionee.setProjectId(projectId);
        questionee.setQuestionerId(questionerId);
        questionee.setDeleted(false);
        // The row is saved flagged as updated; only a server reply with a body clears that flag.
        questionee.setUpdated(true);
        if (this.questionee != null) {
            Entity.getQuestioneeDao().update(questionee);
        } else {
            Entity.getQuestioneeDao().insert(questionee);
        }
        final Questionee finalQuestionee = questionee;
        serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
            @Override
            public void onResponse(Call<Long> call, Response<Long> response) {
                // A reply without a body leaves the local row flagged as updated, as does
                // onFailure, which only logs.
                if (response.body() == null) return;
                finalQuestionee.setId(response.body());
                finalQuestionee.setUpdated(false);
                Entity.getQuestioneeDao().update(finalQuestionee);
            }

            @Override
            public void onFailure(Call<Long> call, Throwable t) {
                t.printStackTrace();
            }
        });

        // The success dialog is shown right after the local save, without waiting for the
        // asynchronous server call.
        Application.showSuccessDialog(AddQuestioneeActivity.this);
        return questionee;
    }

}
