/*
 * Binds the inherited reflective DAO to City and adds no queries.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.City;

public class CityDao extends EntityDao {
    public CityDao(Context context) {
        super(City.class, context);
    }
}
