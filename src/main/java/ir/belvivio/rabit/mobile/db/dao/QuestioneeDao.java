/*
 * Queries a project's Questionee rows for one questioner in pages, using three filter variants.
 * Each variant has a count that applies the same filter, so callers can show page totals. Rows
 * flagged Updated=1 are listed by getUpdated. The soft delete sets that flag along with deleted,
 * so deleted rows also show up in getUpdated.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Questionee;

import java.util.List;

public class QuestioneeDao extends EntityDao {

	public QuestioneeDao(Context context) {
		super(Questionee.class, context);
	}

	/**
	 * Rows come newest first, and limit and offset select the page. For example, limit 20 with
	 * offset 40 returns rows 41 to 60 of the filtered set.
	 */
	public List<Questionee> getByProjectIdAndQuestionerId(long projectId, long questionerId, int limit, int offset) {
		return getList("ProjectId=?1 and QuestionerId=?2 and deleted=0 " +
				"order by CreatedDate desc LIMIT ?3 OFFSET ?4", new String[]{"" + projectId, "" + questionerId,
				"" + limit, "" + offset});
	}

	/**
	 * The name is matched with LIKE exactly as passed, so the caller must supply the wildcards.
	 * "%ab%" matches any name containing ab, while "ab" alone matches only that whole name,
	 * ignoring ASCII case.
	 */
	public List<Questionee> getByProjectIdAndQuestionerId(long projectId, long questionerId, String fullName, int limit, int offset) {
		return getList("ProjectId=?1 and QuestionerId=?2 and deleted=0 and FullName like ?3 " +
				"order by CreatedDate desc LIMIT ?4 OFFSET ?5", new String[]{"" + projectId, "" + questionerId,
				fullName, "" + limit, "" + offset});
	}

	/**
	 * Keeps only questionees whose QuestioneePathRespond row, joined by PathRespondGUID, is on the
	 * given path and has a RespondJson that matches the LIKE pattern.
	 */
	public List<Questionee> getByProjectIdAndQuestionerId(long projectId, long questionerId, int pathId, String respondJson, int limit, int offset) {
		return getList(" select q.* from Questionee q " +
				"inner join QuestioneePathRespond pr on q.PathRespondGUID=pr.GUID  " +
				"where q.ProjectId=?1 and q.QuestionerId=?2 and q.deleted=0 and pr.PathId=?3 and pr.RespondJson like ?4 " +
				"order by CreatedDate desc LIMIT ?5 OFFSET ?6",
                new String[]{"" + projectId, "" + questionerId,
				"" + pathId, respondJson, "" + limit, "" + offset});
	}

	public Integer getTotalQuestioneeCount(long projectId, long questionerId) {
		String sql = "select count(*) from Questionee where ProjectId=?1 and QuestionerId=?2 and deleted=0 ";
		return getCount(sql, new String[]{"" + projectId, "" + questionerId});
	}

	public Integer getTotalQuestioneeCount(long projectId, long questionerId, String fullName) {
		String sql = "select count(*) from Questionee where ProjectId=?1 and QuestionerId=?2 and deleted=0 and FullName like ?3";
		return getCount(sql, new String[]{"" + projectId, "" + questionerId, fullName});
	}

    /**
     * Must keep the same joins and conditions as the path-filtered list above. Otherwise the page
     * totals will not match the listed rows.
     */
    public Integer getTotalQuestioneeCount(long projectId, long questionerId, int pathId, String respondJson) {
        String sql = " select count(*) from Questionee q " +
                "inner join QuestioneePathRespond pr on q.PathRespondGUID=pr.GUID  " +
                "where q.ProjectId=?1 and q.QuestionerId=?2 and q.deleted=0 and pr.PathId=?3 and pr.RespondJson like ?4";
        return getCount(sql, new String[]{"" + projectId, "" + questionerId,
                "" + pathId, respondJson});
    }

	/**
	 * Deleted rows are included, and the method returns null when the table is empty.
	 */
	public String getLastModifiedDate() {
		Questionee lastModified = (Questionee) getSingleRecord("select * from Questionee p order by p.ModifiedDate" +
				" desc LIMIT 1 OFFSET 0", null);
		if (lastModified == null){
			return null;
		} else {
			return lastModified.getModifiedDate();
		}
	}

	public List<Questionee> getUpdated(){
		return getList("Updated=1 order by CreatedDate desc", new String[]{});
	}

	/**
	 * Marks matching rows instead of removing them, so later listings that test deleted=0 skip
	 * them. The boolean comes straight from execute.
	 */
	public boolean deleteByProjectIdAndPathRespondGuid(Long projectId, String pathRespondGuid) {
		String sql="update Questionee set deleted = 1, updated = 1 " +
				"where ProjectId=?1 and PathRespondGUID=?2";
		return execute(sql, new Object[]{projectId, pathRespondGuid});
	}
}
