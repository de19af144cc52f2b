/*
 * Reads BaseInfoDetail rows through the inherited reflective DAO. Its one query matches a
 * BaseInfoCode, binding the code to the ?1 placeholder.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.BaseInfoDetail;

import java.util.List;

public class BaseInfoDetailDao extends EntityDao {
    public BaseInfoDetailDao(Context context) {
        super(BaseInfoDetail.class, context);
    }

    /**
     * Rows flagged Deleted=0 only.
     */
    public List<BaseInfoDetail> getByBaseInfoCode(String baseInfoCode) {
        return getList("Deleted=0 and BaseInfoCode=?1", new String[]{baseInfoCode});
    }
}
