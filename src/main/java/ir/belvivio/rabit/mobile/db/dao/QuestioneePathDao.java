/*
 * Looks up a project's non-deleted paths by their level.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;

import java.util.List;

public class QuestioneePathDao extends EntityDao {

	public QuestioneePathDao(Context context) {
		super(QuestioneePath.class, context);
	}

	/**
	 * The highest level comes first here, so this returns the deepest path, or null when the
	 * project has none.
	 */
	public QuestioneePath getLastPathByProjectId(long projectId) {
		List<QuestioneePath> list = getList("ProjectId=?1 and Deleted=0 order by level desc LIMIT 1 OFFSET 0", new String[]{"" + projectId});
        return list == null || list.isEmpty() ? null: list.get(0);
	}

	public List<QuestioneePath> getPathListByProjectOrderByLevel(long projectId) {
		return getList("ProjectId=?1 and Deleted=0 order by level" , new String[]{"" + projectId});
	}

	/**
	 * The lowest level comes first here, giving the starting path, or null.
	 */
	public QuestioneePath getFirstPathByProjectId(long projectId) {
		List<QuestioneePath> list = getList("ProjectId=?1 and Deleted=0 order by level LIMIT 1 OFFSET 0", new String[]{"" + projectId});
		return list == null || list.isEmpty() ? null: list.get(0);
	}

	/**
	 * Among the non-deleted paths whose ParentId equals parentId, returns the one with the lowest
	 * level, or null.
	 */
	public QuestioneePath getByParentId(long projectId, int parentId) {
		List<QuestioneePath> list = getList("ProjectId=?1 and ParentId=?2 and Deleted=0 order by level LIMIT 1 OFFSET 0",
                new String[]{"" + projectId, String.valueOf(parentId)});
		return list == null || list.isEmpty() ? null: list.get(0);
	}
}
