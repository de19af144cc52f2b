package ir.belvivio.rabit.mobile.survey.model;

import java.io.Serializable;

/**
 * SurveyJS choicesByUrl. Only the url's query is read (code=..., parent={...}): the choices come
 * from the local base-info table.
 */
public class ChoicesByUrl implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
