/*
 * A plain data holder that is filled from the server response and read through getters only, with
 * no setters and no table mapping. It carries the project's id, name, structure, Persian creation
 * date and its surveys.
 */
package ir.belvivio.rabit.mobile.db.entities;

import java.util.ArrayList;

/**
 * A pending invitation to work in a project, as getCooperationDetails returns it. Not stored.
 */
public class CooperationDetail {

    private long projectId;
    private String projectName;
    private String projectStructure;
    private String persianCreatedDate;
    /**
     * Null if the response had no survey list.
     */
    private ArrayList<Survey> surveyList;

    public long getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectStructure() {
        return projectStructure;
    }

    public String getPersianCreatedDate() {
        return persianCreatedDate;
    }

    public ArrayList<Survey> getSurveyList() {
        return surveyList;
    }
}
