/*
 * Pages through a questioner's path responses in a project. The results can be narrowed to one
 * parent response and to a RespondJson pattern, and a count method repeats each list's filter.
 * Rows with Updated=1 are listed by getUpdated, and a single response can be found by its parent
 * GUID.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;

import java.util.List;

public class QuestioneePathRespondDao extends EntityDao {

	public QuestioneePathRespondDao(Context context) {
		super(QuestioneePathRespond.class, context);
	}

	// A null parentGuid is passed as '-9', which disables the ParentGuid filter
	public List<QuestioneePathRespond> getByProjectIdAndQuestionerIdAndPathId(long projectId, long questionerId, int pathId, String parentGuid, int limit, int offset) {
		// For example, parentGuid "g1" binds ?4 to "g1", so only children of g1 pass. A null binds
		// "-9", which makes the first test true for every row. A ParentGuid that is literally "-9"
		// also acts as no filter.
		return getList("ProjectId=?1 and QuestionerId=?2 " +
				"and PathId=?3 and deleted=0 and (?4 = '-9' or ParentGuid=?4) " +
				"order by CreatedDate desc LIMIT ?5 OFFSET ?6", new String[]{"" + projectId, "" + questionerId,
				String.valueOf(pathId), parentGuid == null ? "-9": parentGuid,
				"" + limit, "" + offset});
	}

	public List<QuestioneePathRespond> getByProjectIdAndQuestionerIdAndPathId(long projectId,
																			 long questionerId,
																			 int pathId,
																			 String parentGuid,
																			 String respondJson,
																			 int limit,
																			 int offset) {
		// Applies the same parent rule as above, plus RespondJson LIKE ?5, with the wildcards
		// supplied by the caller.
		return getList(" ProjectId=?1 " +
				"and QuestionerId=?2 and deleted=0 and PathId=?3 " +
						"and (?4 = '-9' or ParentGuid=?4) " +
						"and RespondJson like ?5 order by CreatedDate desc" +
				" LIMIT ?6 OFFSET ?7",
                new String[]{"" + projectId, "" + questionerId,
				"" + pathId, parentGuid == null ? "-9": parentGuid, respondJson, "" + limit, "" + offset});
	}

	public Integer getTotalPathRespondCount(long projectId, long questionerId, int pathId, String parentGuid) {
		// The filter matches the first list method, so this count serves as that list's page
		// total.
		String sql = "select count(*) from QuestioneePathRespond where " +
				"ProjectId=?1 and QuestionerId=?2 and PathId=?3 and deleted=0 " +
				"and (?4 = '-9' or ParentGuid=?4)";
		return getCount(sql, new String[]{"" + projectId, "" + questionerId, String.valueOf(pathId),
				parentGuid == null ? "-9": parentGuid});
	}

	public Integer getTotalPathRespondCount(long projectId, long questionerId, int pathId, String parentGuid, String respondJson) {
		// The filter matches the RespondJson list method, so this count serves as that list's page
		// total.
		String sql = " select count(*) from QuestioneePathRespond  " +
				" where ProjectId=?1 and QuestionerId=?2 and deleted=0 and PathId=?3 " +
				"and (?4 = '-9' or ParentGuid=?4) and RespondJson like ?5";
		return getCount(sql, new String[]{"" + projectId, "" + questionerId,
				"" + pathId, parentGuid == null ? "-9": parentGuid, respondJson});
	}

	public List<QuestioneePathRespond> getUpdated(){
		return getList("Updated=1 order by CreatedDate desc", new String[]{});
	}

	public QuestioneePathRespond getByParentGuid(String parentGuid) {
		// Returns the newest response with that parent, deleted rows included, or null if there is
		// none.
		List<QuestioneePathRespond> list = getList("ParentGuid=?1 order by CreatedDate desc", new String[]{parentGuid});
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
