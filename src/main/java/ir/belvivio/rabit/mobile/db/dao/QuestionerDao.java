/*
 * Loads questioners by mobile number or by id, and lists those flagged Updated=1.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.Questioner;

import java.util.List;

public class QuestionerDao extends EntityDao{

    public QuestionerDao(Context context) {
        super(Questioner.class, context);
    }

	/**
	 * String concatenation turns a null mobile into the text "null". When several rows match, the
	 * first one returned is used.
	 */
	public Questioner getByMobile(String mobile) {
		String sql = "SELECT p.* FROM Questioner p " +
                "WHERE P.Mobile=?1";
		List<Questioner> list = getList(sql, new String[]{"" + mobile});
		return list.isEmpty() ? null : list.get(0);
	}

	public Questioner getById(long id) {
		// Passes only a condition, while getByMobile passes a full SELECT.
		return (Questioner) getSingleRecord("Id=?1" , new String[]{"" + id});
	}

	public List<Questioner> getUpdated(){
		return getList(" Updated=1 ", new String[]{});
	}
}
