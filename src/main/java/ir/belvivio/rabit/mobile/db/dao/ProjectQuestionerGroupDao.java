/*
 * Finds a single questioner group for a project that a questioner is a member of.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectQuestionerGroup;

import java.util.List;

public class ProjectQuestionerGroupDao extends EntityDao{

	public ProjectQuestionerGroupDao(Context context) {
		super(ProjectQuestionerGroup.class, context);
	}

	/**
	 * The questioner's project membership, the project, the group and at least one group
	 * membership row must all be non-deleted. The arguments follow placeholder order, questioner
	 * first and then project.
	 */
	public ProjectQuestionerGroup getByQuestionerIdAndProjectId(long questionerId, long projectId) {
		String sql = "select distinct G.* " +
                "FROM Project P " +
                "INNER JOIN QuestionerProjectMembership Q ON P.Id = Q.ProjectId " +
				"inner join ProjectQuestionerGroup G on P.Id=G.ProjectId " +
				"inner join ProjectQuestionerGroupMembership PQGM on G.Id = PQGM.GroupId " +
                "where Q.QuestionerId=?1 and P.Deleted=0 and Q.Deleted=0 and G.Deleted=0 and " +
				"PQGM.Deleted=0 and P.Id=?2";

		List<ProjectQuestionerGroup> list = getList(sql, new String[]{String.valueOf(questionerId),
				String.valueOf(projectId)});
		// There is no ORDER BY, so SQLite decides which group comes first when several match. An
		// empty result gives null.
		return list.isEmpty() ? null : list.get(0);
	}
}
