/*
 * Reads questioner-project membership rows: the newest modification date, and the row for one
 * questioner in one project.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.QuestionerProjectMembership;

public class QuestionerProjectMembershipDao extends EntityDao{

	public QuestionerProjectMembershipDao(Context context) {
		super(QuestionerProjectMembership.class, context);
	}

	public String getLastModifiedDate() {
		// Deleted rows count too, and the method returns null when the table is empty.
		QuestionerProjectMembership lastModified = (QuestionerProjectMembership) getSingleRecord("select * from " +
				"QuestionerProjectMembership p order by p.ModifiedDate desc LIMIT 1 OFFSET 0", null);
		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	public QuestionerProjectMembership getWithQuestionerId(long questionerId, long projectId) {
		String sql = "select * from QuestionerProjectMembership " +
				"where ProjectId=?1 " +
				" AND QuestionerId=?2";
		// The arguments follow placeholder order, so projectId comes first even though the method
		// takes questionerId first. Deleted rows are not excluded.
		return (QuestionerProjectMembership) getSingleRecord(sql
				, new String[]{"" + projectId, "" + questionerId});
	}
}
