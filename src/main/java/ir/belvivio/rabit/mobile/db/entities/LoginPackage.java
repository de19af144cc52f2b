/*
 * Gathers in one object a questioner, a token string, a date string, a form string, and lists of
 * projects, surveys, questionees, responses, paths, base info details, questioner groups, phases
 * and the membership records that link them. It only holds these values: each getter returns its
 * field and each setter replaces it, with no copying, checking or defaults. Every field therefore
 * stays null until it is set, and a list handed in or taken out is the same object the package
 * holds.
 */
package ir.belvivio.rabit.mobile.db.entities;

import java.util.List;

public class LoginPackage
{
    /**
     * Kept by reference, so adding to the list that getProjectList returns changes this package's
     * contents.
     */
    private List<Project>                          projectList;
    private List<ProjectSurveyMembership>          projectSurveyMembershipList;
    private List<QuestionerProjectMembership>      questionerProjectMemberships;
    private List<Survey>                           surveyList;
    private List<Questionee>                       questioneeList;
    /**
     * The only single entity here; every other entity field is a list.
     */
    private Questioner                             questioner;
    private List<SurveyRespond>                    respondList;
    /**
     * Held as plain text; nothing here parses or checks it.
     */
    private String                                 jwToken;
    private String                                 registryQuestioneeForm;
    /**
     * Kept as a string; nothing in this class turns it into a date.
     */
    private String                                 date;
    private List<QuestioneePath>                   paths;
    private List<QuestioneePathRespond>            pathResponds;
    private List<BaseInfoDetail>                   baseInfoDetails;
    private List<ProjectQuestionerGroup>           projectQuestionerGroups;
    private List<ProjectQuestionerGroupMembership> projectQuestionerGroupMemberships;

    /**
     * The three phase lists are separate fields, and nothing here checks that a phase group or
     * phase survey matches an entry in projectPhaseList.
     */
    private List<ProjectPhase>                     projectPhaseList;
    private List<ProjectPhaseGroup>                projectPhaseGroupList;
    private List<ProjectPhaseSurvey>               projectPhaseSurveyList;

    public List<Project> getProjectList()
    {
        return projectList;
    }

    /**
     * Replaces the whole list rather than merging into it; passing null clears it.
     */
    public void setProjectList(List<Project> projectList)
    {
        this.projectList = projectList;
    }

    public List<ProjectSurveyMembership> getProjectSurveyMembershipList()
    {
        return projectSurveyMembershipList;
    }

    public void setProjectSurveyMembershipList(List<ProjectSurveyMembership> projectSurveyMembershipList)
    {
        this.projectSurveyMembershipList = projectSurveyMembershipList;
    }

    public List<QuestionerProjectMembership> getQuestionerProjectMemberships()
    {
        return questionerProjectMemberships;
    }

    public void setQuestionerProjectMemberships(List<QuestionerProjectMembership> questionerProjectMemberships)
    {
        this.questionerProjectMemberships = questionerProjectMemberships;
    }

    public List<Survey> getSurveyList()
    {
        return surveyList;
    }

    public void setSurveyList(List<Survey> surveyList)
    {
        this.surveyList = surveyList;
    }

    public List<Questionee> getQuestioneeList()
    {
        return questioneeList;
    }

    public void setQuestioneeList(List<Questionee> questioneeList)
    {
        this.questioneeList = questioneeList;
    }

    public Questioner getQuestioner()
    {
        return questioner;
    }

    /**
     * Replaces the held questioner; passing null leaves the package with none.
     */
    public void setQuestioner(Questioner questioner)
    {
        this.questioner = questioner;
    }

    public List<SurveyRespond> getRespondList()
    {
        return respondList;
    }

    public void setRespondList(List<SurveyRespond> respondList)
    {
        this.respondList = respondList;
    }

    public String getJwToken()
    {
        return jwToken;
    }

    public void setJwToken(String jwToken)
    {
        this.jwToken = jwToken;
    }

    public String getRegistryQuestioneeForm()
    {
        return registryQuestioneeForm;
    }

    public void setRegistryQuestioneeForm(String registryQuestioneeForm)
    {
        this.registryQuestioneeForm = registryQuestioneeForm;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public List<QuestioneePath> getPaths()
    {
        return paths;
    }

    public void setPaths(List<QuestioneePath> paths)
    {
        this.paths = paths;
    }

    public List<QuestioneePathRespond> getPathResponds()
    {
        return pathResponds;
    }

    public void setPathResponds(List<QuestioneePathRespond> pathResponds)
    {
        this.pathResponds = pathResponds;
    }

    public List<BaseInfoDetail> getBaseInfoDetails()
    {
        return baseInfoDetails;
    }

    public void setBaseInfoDetails(List<BaseInfoDetail> baseInfoDetails)
    {
        this.baseInfoDetails = baseInfoDetails;
    }

    public List<ProjectQuestionerGroup> getProjectQuestionerGroups()
    {
        return projectQuestionerGroups;
    }

    public void setProjectQuestionerGroups(List<ProjectQuestionerGroup> projectQuestionerGroups)
    {
        this.projectQuestionerGroups = projectQuestionerGroups;
    }

    public List<ProjectQuestionerGroupMembership> getProjectQuestionerGroupMemberships()
    {
        return projectQuestionerGroupMemberships;
    }

    public void setProjectQuestionerGroupMemberships(List<ProjectQuestionerGroupMembership> projectQuestionerGroupMemberships)
    {
        this.projectQuestionerGroupMemberships = projectQuestionerGroupMemberships;
    }

    public List<ProjectPhase> getProjectPhaseList()
    {
        return projectPhaseList;
    }

    public void setProjectPhaseList(List<ProjectPhase> projectPhaseList)
    {
        this.projectPhaseList = projectPhaseList;
    }

    public List<ProjectPhaseGroup> getProjectPhaseGroupList()
    {
        return projectPhaseGroupList;
    }

    public void setProjectPhaseGroupList(List<ProjectPhaseGroup> projectPhaseGroupList)
    {
        this.projectPhaseGroupList = projectPhaseGroupList;
    }

    public List<ProjectPhaseSurvey> getProjectPhaseSurveyList()
    {
        return projectPhaseSurveyList;
    }

    public void setProjectPhaseSurveyList(List<ProjectPhaseSurvey> projectPhaseSurveyList)
    {
        this.projectPhaseSurveyList = projectPhaseSurveyList;
    }
}
