/*
 * Reads survey-to-project membership rows: the newest modification date across the table, and the
 * row that links one project to one survey.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectSurveyMembership;

import java.util.List;

public class ProjectSurveyMembershipDao extends EntityDao{

	public ProjectSurveyMembershipDao(Context context) {
		super(ProjectSurveyMembership.class, context);
	}

	/**
	 * Takes the row with the greatest ModifiedDate, deleted rows included, and returns its date
	 * string, or null when the table is empty.
	 */
	public String getLastModifiedDate() {
		ProjectSurveyMembership lastModified = (ProjectSurveyMembership) getSingleRecord("select " +
				"* from ProjectSurveyMembership p order by p.ModifiedDate desc LIMIT 1 OFFSET 0", null);

		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	/**
	 * Deleted rows are not filtered out. If several rows match, the first one returned is used,
	 * and an empty list gives null.
	 */
	public ProjectSurveyMembership getByProjectIdAndSurveyId(long projectId, long surveyId) {
		List<ProjectSurveyMembership> list = getList("ProjectId=?1 and SurveyId=?2",
                new String[]{String.valueOf(projectId), String.valueOf(surveyId)});
		return list.size() > 0 ? list.get(0) : null;
	}
}
