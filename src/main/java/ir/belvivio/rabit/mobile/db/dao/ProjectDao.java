/*
 * Reads Project rows from the local database through the query helpers inherited from EntityDao.
 * Each method builds SQL with numbered placeholders and binds its ids as strings.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Project;

import java.util.List;

public class ProjectDao extends EntityDao {

	public ProjectDao(Context context) {
		super(Project.class, context);
	}

	/**
	 * Only projects that are enabled and not deleted are returned, and each must be joined to a
	 * non-deleted membership row for the given questioner.
	 */
	public List<Project> getByQuestionerId(long questionerId) {
		String sql = "SELECT p.* " +
                "FROM Project p " +
                "INNER JOIN QuestionerProjectMembership Q ON p.Id = Q.ProjectId " +
                "WHERE Q.QuestionerId=?1 and p.Deleted=0  and p.Enabled=1 and Q.Deleted=0" ;

		return getList(sql, new String[]{"" + questionerId});
	}

	public String getLastModifiedDate() {
		// Deleted rows count too. The method returns the date string of the row with the greatest
		// ModifiedDate, or null when the table is empty.
		Project lastModified = (Project) getSingleRecord("select * from Project p order by p.ModifiedDate desc LIMIT 1 OFFSET 0", null);
		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	/**
	 * Matches by Id alone, so deleted or disabled projects are also returned.
	 */
	public Project getByProjectId(long projectId) {
		return (Project) getSingleRecord("select * from Project where Id=?1" , new String[]{"" + projectId});
	}
}
