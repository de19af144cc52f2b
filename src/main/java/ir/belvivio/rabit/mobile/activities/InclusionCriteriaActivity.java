/*
 * Shows a project's inclusion criteria form for one questionee and records the answers on that
 * questionee. onCreate builds an in-memory Survey from the project's inclusion criteria JSON, and
 * getValue pre-fills it from the questionee's earlier respond. On completion, save stores the raw
 * respond. When the project uses randomization codes and the criteria are met, it also fetches a
 * clinical trial code from the server on a worker thread, then builds the questionee's code from
 * the name, the center and that code. The questionee row is written to the local database when the
 * respond is stored and again once the flags are set.
 */
package ir.belvivio.rabit.mobile.activities;

import android.os.Bundle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.ClinicalTrialRandomizationCode;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.JSONUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.io.IOException;

import retrofit2.Response;

public class InclusionCriteriaActivity extends AbstractSurveyActivity {
    private String questioneeId;
    private long projectId, questionerId;
    private int questioneePathId;
    private String parentRespondGuid, pathRespondGUID;
    private boolean isLastPath;
    private Project project;
    private Survey survey;
    private Questionee questionee;

    /**
     * The randomization code request's result, handed to the UI thread once the request has
     * finished; null while none has.
     */
    private Response<?>[] codeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceAPI is assigned here, before init(), and the worker thread in save uses it.
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        questioneeId = intent.getStringExtra("questioneeId");
        projectId = intent.getLongExtra("projectId", 0);
        project = Entity.getProjectDao().getEntityById(String.valueOf(projectId));
        questionee = Entity.getQuestioneeDao().getEntityById(questioneeId);
        survey = new Survey();
        survey.setJson(project.getInclusionCriteriaJson());
        survey.setVoiceRecordingEnabled(false);
        survey.setSurveyName("فرم معیار ورود");
        init();
    }

    @Override
    public Survey getSurvey() {
        return survey;
    }

    @Override
    public ObjectNode getValue() {
        if (questionee.getInclusionCriteriaRespond() == null)
            return null;
        return JSONUtil.getJsonFromString(questionee.getInclusionCriteriaRespond());
    }

    @Override
    public Object onSurveyCompleted(ObjectNode respond) {
        // Any exception from save yields null.
        Questionee questionee = null;
        try {
            questionee = save(respond);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return questionee;
    }

    private Questionee save(ObjectNode jsonObject) throws Exception {
        // All four fields must be present; otherwise nothing is stored and completion yields null.
        if (jsonObject == null || jsonObject.get("fname") == null || jsonObject.get("lname") == null || jsonObject.get("center") == null || jsonObject.get("hasInclusionCriteria") == null) {
            return null;
        }
        questionee.setInclusionCriteriaRespond(jsonObject.toString());
        Entity.getQuestioneeDao().update(questionee);
        final String center = jsonObject.get("center").textValue();
        final boolean hasInclusionCriteria;
        // Only the text value "1" counts as meeting the criteria; any other text, or a non-text
        // node whose textValue is null, counts as not meeting them.
        if (jsonObject != null && jsonObject.get("hasInclusionCriteria") != null && "1".equals(jsonObject.get("hasInclusionCriteria").textValue())) {
            hasInclusionCriteria = true;
        } else {
            hasInclusionCriteria = false;
        }
        // A null useRandomizationCode flag counts as false, so no code is requested.
        if (project.getUseRandomizationCode() != null && project.getUseRandomizationCode() && hasInclusionCriteria) {
            // The request runs on a worker thread behind the progress dialog, and this completion
            // stops here. Once it has finished, completion runs again on the UI thread with its
            // response.
            if (codeResponse == null) {
                // A one-element array lets the worker lambda hand the response back to the UI
                // thread.
                final Response<?>[] received = {null};
                Thread thread = new Thread(
                        () -> {
                            try {
                                received[0] = serviceAPI.getLastNotUsedClinicalRandomCode(project.getId(), center, questionee).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(() -> {
                                codeResponse = received;
                                onCompleted(null);
                                pd.dismiss();
                            });
                        });
                thread.start();
                // The progress dialog is shown after the thread starts and is dismissed by the
                // UI-thread callback once the request finishes.
                pd.show();
                return null;
            }
            final Response<?> response = codeResponse[0];
            // The stored response is cleared before use, so the next completion sends a fresh
            // request.
            codeResponse = null;
            // An IOException leaves the response null, which is handled the same as the server
            // having no code to assign.
            if (response == null || response.body() == null) {
                Application.showRTLSnackBar("کدی برای تخصیص وجود ندارد");
                return null;
            }
            String firstName = jsonObject.get("fname").textValue();
            String lastName = jsonObject.get("lname").textValue();
            // The code has the form first two letters of the first name plus first two of the last
            // name, then center, then randomization code, joined by slashes; Math.min handles
            // names shorter than two letters, e.g. fname "a", lname "bcd", center "7" and code 12
            // give "abc/7/12".
            questionee.setCode(String.format("%s/%s/%s", firstName.substring(0, Math.min(2, firstName.length())) + lastName.substring(0, Math.min(2, lastName.length())), center, ((ClinicalTrialRandomizationCode) response.body()).getCode()));
            // From here on the questionee's full name is the generated code, not the entered name.
            questionee.setFullName(questionee.getCode());
        }
        // Reached without a code when randomization is off or the criteria are not met; the result
        // flag and the updated marker are saved either way.
        questionee.setHasInclusionCriteria(hasInclusionCriteria);
        questionee.setUpdated(true);
        Entity.getQuestioneeDao().update(questionee);
        Application.showRTLSnackBar(page_stepperLayout, getString(R.string.register_success), null, null);
        return questionee;
    }


}
