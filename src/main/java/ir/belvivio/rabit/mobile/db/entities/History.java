/*
 * A plain mutable holder for one history entry: a guid, a name, a questionee, a date string,
 * survey and questioner ids, and a map of script context values. It neither extends Entity nor
 * implements Serializable, so none of Entity's DAO, JSON or insert helpers apply to it.
 */
package ir.belvivio.rabit.mobile.db.entities;

import java.util.HashMap;

public class History
{
    String name;
    String questionee;
    String date;
    Long surveyId;
    /**
     * The constructor and the setter keep the caller's map itself, so later changes made through
     * either reference are seen by both.
     */
    HashMap<String, Object> globalScriptContext;
    Long questionerId;
    String guid;

    /**
     * The guid comes first, and name, date and questionee follow in an order unlike the fields;
     * all three are Strings, so swapping two of them still compiles.
     */
    public History(String guid, String name, String date, String questionee, Long surveyId, HashMap<String, Object> globalScriptContext, Long questionerId)
    {
        this.name = name;
        this.questionee = questionee;
        this.date = date;
        this.surveyId = surveyId;
        this.globalScriptContext = globalScriptContext;
        this.questionerId = questionerId;
        this.guid = guid;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public Long getQuestionerId()
    {
        return questionerId;
    }

    public void setQuestionerId(Long questionerId)
    {
        this.questionerId = questionerId;
    }

    public HashMap<String, Object> getGlobalScriptContext()
    {
        return globalScriptContext;
    }

    public void setGlobalScriptContext(HashMap<String, Object> globalScriptContext)
    {
        this.globalScriptContext = globalScriptContext;
    }

    public Long getSurveyId()
    {
        return surveyId;
    }

    public void setSurveyId(Long surveyId)
    {
        this.surveyId = surveyId;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getQuestionee()
    {
        return questionee;
    }

    public void setQuestionee(String questionee)
    {
        this.questionee = questionee;
    }
}
