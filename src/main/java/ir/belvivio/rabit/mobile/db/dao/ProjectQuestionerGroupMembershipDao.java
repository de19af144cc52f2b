/*
 * Binds ProjectQuestionerGroupMembership to the EntityDao helpers and declares no extra queries,
 * so all access goes through the inherited methods.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectQuestionerGroupMembership;

public class ProjectQuestionerGroupMembershipDao extends EntityDao{

	public ProjectQuestionerGroupMembershipDao(Context context) {
		super(ProjectQuestionerGroupMembership.class, context);
	}
}
