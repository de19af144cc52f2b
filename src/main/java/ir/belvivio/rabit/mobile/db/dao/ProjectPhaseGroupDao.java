/*
 * Binds ProjectPhaseGroup to the EntityDao helpers and adds no queries of its own.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectPhaseGroup;

public class ProjectPhaseGroupDao extends EntityDao{

	public ProjectPhaseGroupDao(Context context) {
		super(ProjectPhaseGroup.class, context);
	}
}
