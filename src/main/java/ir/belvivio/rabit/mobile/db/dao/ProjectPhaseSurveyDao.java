/*
 * Binds ProjectPhaseSurvey to the EntityDao helpers and adds no queries of its own.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ProjectPhaseSurvey;

public class ProjectPhaseSurveyDao extends EntityDao{

	public ProjectPhaseSurveyDao(Context context) {
		super(ProjectPhaseSurvey.class, context);
	}
}
