/*
 * Binds the inherited reflective DAO to ErrorLog and adds one query, run as a bare where clause
 * with no bound arguments.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.ErrorLog;

import java.util.List;

public class ErrorLogDao extends EntityDao {
    public ErrorLogDao(Context context) {
        super(ErrorLog.class, context);
    }

    /**
     * Returns only rows with Updated=1.
     */
    public List<ErrorLog> getUpdated() {
        return getList("Updated=1", new String[0]);
    }
}
