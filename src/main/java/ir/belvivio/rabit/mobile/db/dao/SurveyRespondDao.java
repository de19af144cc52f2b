/*
 * Finds survey responses either by project, questioner, questionee GUID and survey, or by GUID
 * alone. It also counts matching rows, lists rows flagged Updated=1 and reports the newest
 * ModifiedDate.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;

import java.util.List;

public class SurveyRespondDao extends EntityDao {

	public SurveyRespondDao(Context context) {
		super(SurveyRespond.class, context);
	}

	public SurveyRespond getByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(long projectId, long questionerId, String questioneeGuid, long surveyId) {
		// The arguments bind in the order project, questioner, questionee GUID, survey, and no
		// Deleted filter applies.
		return (SurveyRespond) getSingleRecord("ProjectId=?1 AND QuestionerId=?2 AND QuestioneeGUID=?3 AND SurveyId=?4" ,
                new String[]{"" + projectId, "" + questionerId , questioneeGuid, "" + surveyId});
	}

	public SurveyRespond getByGuid(String guid) {
		return (SurveyRespond) getSingleRecord("GUID=?1" , new String[]{guid});
	}

	public List<SurveyRespond> getByProjectIdAndQuestioneeId(long projectId, String questioneeGuid) {
		// String concatenation turns a null questioneeGuid into the text "null". All matching rows
		// are returned, deleted ones included.
		return getList("select * from SurveyRespond where ProjectId=?1  AND QuestioneeGUID=?2" ,
                new String[]{"" + projectId, "" + questioneeGuid});
	}

	public int countByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(long projectId, long questionerId, String questioneeGuid, long surveyId) {
		// Uses the same four conditions as the single-row lookup above, so it shows whether that
		// lookup has no rows, one row or several rows to choose from.
		return getCount("ProjectId=?1 AND QuestionerId=?2 " +
                        "AND QuestioneeGUID=?3 AND SurveyId=?4",
                new String[]{"" + projectId, "" + questionerId , questioneeGuid, "" + surveyId});
	}

	public String getLastModifiedDate() {
		// Deleted rows count too, and the method returns null when the table is empty.
		SurveyRespond lastModified = (SurveyRespond) getSingleRecord("select * from SurveyRespond p order by " +
				"p.ModifiedDate desc LIMIT 1 OFFSET 0", null);

		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	public List<SurveyRespond> getUpdated(){
		return getList("Updated=1 order by CreatedDate desc", new String[]{});
	}
}
