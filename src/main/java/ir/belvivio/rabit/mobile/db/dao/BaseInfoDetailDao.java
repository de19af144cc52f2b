package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.BaseInfoDetail;
import ir.belvivio.rabit.mobile.db.entities.Entity;

import java.util.List;

public class BaseInfoDetailDao extends EntityDao {
    public BaseInfoDetailDao(Context context) {
        super(BaseInfoDetail.class, context);
    }

    /**
     * Rows flagged Deleted=0 only. The raw cast holds because every row is built as
     * BaseInfoDetail.
     */
    public List<BaseInfoDetail> getByBaseInfoCode(String baseInfoCode) {
        List<Entity> list = getList("Deleted=0 and BaseInfoCode=?1", new String[]{baseInfoCode});
        return (List<BaseInfoDetail>) (List) list;
    }
}
