package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.ErrorLog;

import java.util.List;

public class ErrorLogDao extends EntityDao {
    public ErrorLogDao(Context context) {
        super(ErrorLog.class, context);
    }

    /**
     * Returns only rows with Updated=1. The raw cast holds because rows are built as ErrorLog.
     */
    public List<ErrorLog> getUpdated() {
        List<Entity> list = getList("Updated=1", new String[0]);
        return (List<ErrorLog>) (List) list;
    }
}
