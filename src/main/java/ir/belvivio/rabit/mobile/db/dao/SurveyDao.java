/*
 * Lists the surveys of a project or of a phase, loads one survey by id, and reports the newest
 * modification date.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.util.List;

public class SurveyDao extends EntityDao{

	public SurveyDao(Context context) {
		super(Survey.class, context);
	}

	public List<Survey> getByProjectId(long projectId) {
		// The survey, the membership and the project must all be non-deleted, and the membership's
		// SortOrder sets the order.
		String query = "SELECT s.* from Survey s INNER JOIN ProjectSurveyMembership ps on s.Id=ps.SurveyId " +
				"INNER JOIN Project P ON ps.ProjectId = P.Id where ps.ProjectId=?1 " +
				"AND s.Deleted=0 AND P.Deleted=0 AND ps.Deleted=0 order by ps.SortOrder";

		return getList(query, new String[]{"" + projectId});
	}
	
	public Survey getById(long id) {
		return (Survey) getSingleRecord("Id=?1" , new String[]{"" + id});
	}

	public String getLastModifiedDate() {
		// Deleted rows count too, and the method returns null when the table is empty.
		Survey lastModified = (Survey) getSingleRecord("select * from Survey p order by p.ModifiedDate desc" +
				" LIMIT 1 OFFSET 0", null);

		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	public List<Survey> getByPhaseId(long phaseId) {
		// ProjectSurveyMembership is joined only to supply SortOrder, and DISTINCT collapses the
		// repeats when a survey has several membership rows. Only the phase link is checked for
		// deletion.
		String query = "SELECT DISTINCT S.*\n" +
                "FROM ProjectPhaseSurvey PPS inner join Survey S on PPS.SurveyId = S.Id\n" +
                "inner join ProjectSurveyMembership PSM on S.Id = PSM.SurveyId\n" +
                "WHERE PPS.PhaseId = ?1 and PPS.Deleted=0 order by PSM.SortOrder";

		return getList(query, new String[]{String.valueOf(phaseId)});
	}
}
