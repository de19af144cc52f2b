package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.State;

/**
 * Adds no queries of its own; the base class is bound to State.
 */
public class StateDao extends EntityDao{

	public StateDao(Context context) {
		super(State.class, context);
	}
}
