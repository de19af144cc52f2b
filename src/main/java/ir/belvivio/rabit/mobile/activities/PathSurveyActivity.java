/*
 * Path-mode survey screen built on AbstractSurveyActivity. onCreate reads the path extras and
 * loads any earlier path respond before calling init(). The screen supplies the survey and the
 * earlier answers through overrides and saves the finished answer as a path respond. On the last
 * path of a chain it may also create a questionee. Saving here writes only to the local database
 * and shows a success dialog.
 */
package ir.belvivio.rabit.mobile.activities;

import android.os.Bundle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.util.UUID;

public class PathSurveyActivity extends AbstractSurveyActivity {

    private Survey survey;
    private QuestioneePathRespond pathRespond;
    private boolean isLastPath;
    private long questionerId;
    private String parentRespondGuid, pathRespondGUID;
    private String questioneeId;
    private int questioneePathId;
    private long projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // intent is a base-class field; missing numeric extras default to 0.
        questionerId = intent.getLongExtra("questionerId", 0);

        isLastPath = intent.getBooleanExtra("isLastPath", false);

        survey = (Survey) intent.getSerializableExtra("survey");
        parentRespondGuid = intent.getStringExtra("parentRespondGuid");

        questioneePathId = intent.getIntExtra("questioneePathId", 0);
        pathRespondGUID = intent.getStringExtra("questioneePathRespondId");
        if (pathRespondGUID != null) {
            // When an id is given, the earlier respond is loaded so that save() updates it instead
            // of creating a new one.
            pathRespond = Entity.getQuestioneePathRespondDao().getEntityById(pathRespondGUID);
        }

        questioneeId = intent.getStringExtra("questioneeId");
        projectId = intent.getLongExtra("projectId", 0);

        // init() is called only after every field above has been set.
        init();
    }

    @Override
    public Survey getSurvey() {
        // Voice recording is switched off on the survey object itself each time it is fetched.
        survey.setVoiceRecordingEnabled(false);
        return survey;
    }

    @Override
    public ObjectNode getValue() {
        // This returns null when there is no earlier respond, so the pages start empty.
        return pathRespond == null ? null : JSONUtil.getJsonFromString(pathRespond.getRespondJson());
    }

    @Override
    public Object onSurveyCompleted(ObjectNode respond) {
        return save(respond);
    }

    /**
     * save() creates the path respond on the first save only, then marks it updated, refreshes its
     * modified date and JSON, and returns it.
     */
    private QuestioneePathRespond save(ObjectNode respond) {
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

        pathRespond.setUpdated(true);
        pathRespond.setModifiedDate(DateUtil.getDateTimeString());
        pathRespond.setRespondJson(respond.toString());
        Entity.getQuestioneePathRespondDao().insertOrUpdate(pathRespond);

        // Only the last path with no given or already made questionee creates one. Its name and
        // code are both its GUID.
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
            Entity.getQuestioneeDao().insert(questionee);
            // A second completion on this screen keeps to the questionee made by the first.
            questioneeId = questionee.getGuid();

        }

        // The success dialog is shown after both records have been written.
        Application.showSuccessDialog(this);

        return pathRespond;
    }
}
