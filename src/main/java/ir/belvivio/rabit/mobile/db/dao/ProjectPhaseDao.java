/*
 * Lists the phases of a project that a questioner can reach through questioner groups, and counts
 * all of a project's phases.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectPhase;

import java.util.List;

public class ProjectPhaseDao extends EntityDao{

	public ProjectPhaseDao(Context context) {
		super(ProjectPhase.class, context);
	}

	/**
	 * The chain runs from phase to ProjectPhaseGroup, then to ProjectQuestionerGroup, then to the
	 * questioner's membership row, and every link must be non-deleted. DISTINCT keeps a phase once
	 * when several groups reach it, and rows sort by PhaseLevel, then PhaseOrder.
	 */
	public List<ProjectPhase> getByProjectIdAndQuestionerId(long projectId, long questionerId) {
		String sql = "SELECT DISTINCT pp.*\n" +
                "FROM ProjectPhase pp\n" +
                "       INNER JOIN ProjectPhaseGroup Group2 ON pp.Id = Group2.PhaseId\n" +
                "       INNER JOIN ProjectQuestionerGroup Group3 ON Group2.GroupId = Group3.Id\n" +
                "       INNER JOIN ProjectQuestionerGroupMembership Membership ON Group3.Id = Membership.GroupId\n" +
                "WHERE pp.ProjectId = ?1\n" +
                "  and pp.Deleted = 0\n" +
                "  AND Group2.Deleted = 0\n" +
                "  AND Group3.Deleted = 0\n" +
                "  AND Membership.Deleted = 0\n" +
                "  AND Membership.QuestionerId = ?2\n" +
                "ORDER BY pp.PhaseLevel, pp.PhaseOrder";

		return getList(sql, new String[]{String.valueOf(projectId),
		String.valueOf(questionerId)});
	}

	/**
	 * Counts every non-deleted phase of the project without the group check, so the count can
	 * exceed the size of the list above for the same project.
	 */
	public int countByProjectId(long projectId) {
		String sql = "select count(*) from ProjectPhase where ProjectId=?1 and Deleted=0 ";
		return getCount(sql, new String[]{String.valueOf(projectId)});
	}
}
