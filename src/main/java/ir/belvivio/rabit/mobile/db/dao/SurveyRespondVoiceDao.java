/*
 * Lists voice records flagged Updated=1 and those with FileUploaded=0. Neither list excludes
 * deleted rows or applies an order.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.Context;

import ir.belvivio.rabit.mobile.db.entities.SurveyRespondVoice;

import java.util.List;

public class SurveyRespondVoiceDao extends EntityDao {

	public SurveyRespondVoiceDao(Context context) {
		super(SurveyRespondVoice.class, context);
	}

	public List<SurveyRespondVoice> getUpdated(){
		return getList("Updated=1", new String[]{});
	}

	public List<SurveyRespondVoice> getFileNotUploaded(){
		return getList("FileUploaded=0", new String[]{});
	}
}
