/*
 * Fills in one survey for a questionee, or shows a survey as a demo, through
 * AbstractSurveyActivity. In normal mode onCreate loads the questionee and project by the ids in
 * the intent and copies the caller's global script context into the base activity. getSurvey
 * lazily loads the survey and its per-project voice recording setting, and getValue looks up any
 * earlier respond to pre-fill the form. Completion saves the answers as a SurveyRespond in the
 * local database; demo mode persists nothing.
 */
package ir.belvivio.rabit.mobile.activities;

import android.os.Bundle;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.ProjectSurveyMembership;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.util.HashMap;
import java.util.UUID;

public class DigitSurveyActivity extends AbstractSurveyActivity {
	/**
	 * Selects how getValue finds an earlier respond: -1, the default when the extra is absent,
	 * looks none up; 0 looks it up by the Guid extra; any other value looks it up by project,
	 * questioner, questionee and survey.
	 */
	int newSurvey;
	private long surveyId, projectId, questionerId;
	private String questioneeId;
	private boolean isDemo;
	private String surveyGuid;
	private Questionee questionee;
	private Project project;
	private Survey survey;
	private SurveyRespond surveyRespond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDemo = intent.getBooleanExtra("isDemo", false);
		if (isDemo) {
			survey = (Survey) intent.getSerializableExtra("survey");
		} else {
			questionerId = intent.getLongExtra("questionerId", 0);
			questioneeId = intent.getStringExtra("questioneeId");
			questionee = Entity.getQuestioneeDao().getEntityById(questioneeId);

			HashMap<String, Object> globalScriptContext = (HashMap<String, Object>) intent.getSerializableExtra("globalScriptContext");
			getGlobalScriptContext().putAll(globalScriptContext);

			surveyId = intent.getLongExtra("surveyId", 0);
			newSurvey = intent.getIntExtra("newSurvey", -1);
			projectId = intent.getLongExtra("projectId", 0);
			if (newSurvey == 0) {
				surveyGuid = intent.getStringExtra("Guid");
			}
			project = Entity.getProjectDao().getEntityById(String.valueOf(projectId));

		}
		init();

	}

	@Override
	public Survey getSurvey() {
		if (survey == null && !isDemo) {
			survey = Entity.getSurveyDao().getEntityById(String.valueOf(surveyId));
			ProjectSurveyMembership projectSurveyMembership = Entity.getProjectSurveyMembershipDao().getByProjectIdAndSurveyId(projectId, surveyId);
			// A null voice recording flag on the membership counts as disabled.
			survey.setVoiceRecordingEnabled(projectSurveyMembership.getVoiceRecordingEnabled() == null ? false : projectSurveyMembership.getVoiceRecordingEnabled());
		}
		return survey;
	}

	@Override
	public ObjectNode getValue() {
		if (!isDemo && newSurvey != -1) {
			if (newSurvey == 0) {

				// Only getValue sets surveyRespond, so save reuses an existing record only when
				// getValue ran before completion and found one.
				surveyRespond = Entity.getSurveyRespondDao().getByGuid(surveyGuid);

			} else {

				surveyRespond = Entity.getSurveyRespondDao().getByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(projectId, questionerId, questioneeId, surveyId);
			}
			return (surveyRespond != null) ? JSONUtil.getJsonFromString(surveyRespond.getRespondJson()) : null;
		}
		return null;
	}

	@Override
	public Object onSurveyCompleted(ObjectNode respond) {
		return save(respond);
	}

	private SurveyRespond save(ObjectNode respond) {
		if (isDemo)
			return null;
		// A new respond gets a random guid and both creation dates; a reused one keeps its guid
		// and dates and only has the fields below overwritten.
		if (surveyRespond == null) {
			surveyRespond = new SurveyRespond();
			surveyRespond.setGuid(UUID.randomUUID().toString());
			surveyRespond.setQuestioneeGuid(questionee.getGuid());
			surveyRespond.setQuestioneeId(questionee.getId());
			surveyRespond.setSurveyId(surveyId);
			surveyRespond.setProjectId(projectId);
			surveyRespond.setUserId(project.getUserId());
			surveyRespond.setQuestionerId(questionerId);
			surveyRespond.setCreatedDate(DateUtil.getDateTimeString());
			surveyRespond.setPersianCreatedDate(DateUtil.getPersianDateTimeString());
		}
		surveyRespond.setAndroidVersion(Application.getVersionName());
		surveyRespond.setSurveyVersion(survey.getVersion());
		// Each save marks the respond as updated and stamps the current app and survey versions.
		surveyRespond.setUpdated(true);
		surveyRespond.setRespondJson(respond.toString());
		Entity.getSurveyRespondDao().insertOrUpdate(surveyRespond);

		Application.showSuccessDialog(DigitSurveyActivity.this);
		return surveyRespond;
	}

}
