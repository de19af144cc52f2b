/*
 * Binds the inherited reflective DAO to Message and adds no queries.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Message;

public class MessageDao extends EntityDao {

    public MessageDao(Context context) {
        super(Message.class, context);
    }
}
