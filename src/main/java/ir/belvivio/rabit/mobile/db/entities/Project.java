/*
 * Holds one project row as a plain bean whose fields carry @Column names and whose long id carries
 * @Id. surveyList and userFullName have no @Column and are filled only through their setters.
 * Every getter returns its field as stored and every setter stores its argument with no checks, so
 * a caller holding the list from getSurveyList shares that same instance with this object. The
 * createdDate, modifiedDate and persianCreatedDate accessors override members declared on a
 * supertype, while this class keeps the values in its own fields.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

import java.util.ArrayList;

@Table(name= "Project")
public class Project extends Entity {

    @Id
    @Column(name= "Id")
    private long id;
    @Column(name= "ProjectName")
    private String projectName;
    @Column(name= "ProjectToken")
    private String projectToken;
    @Column(name= "ProjectType")
    private String projectType;
    @Column(name= "ProjectTypeAlias")
    private String projectTypeAlias;
    /**
     * Nullable Integer, so a project with no user set returns null here rather than 0.
     */
    @Column(name= "UserId")
    private Integer userId;
    @Column(name= "SampleSize")
    private Integer sampleSize;
    /**
     * Start and end dates are plain strings with no parsing or ordering check, so an end before
     * the start is stored as given.
     */
    @Column(name= "StartDate")
    private String startDate;
    @Column(name= "EndDate")
    private String endDate;
    @Column(name= "SampleSex")
    private String sampleSex;
    @Column(name= "SampleDisease")
    private String sampleDisease;
    /**
     * No code ties SampleMinAge to SampleMaxAge: either may be null, and a minimum of 60 with a
     * maximum of 18 is kept exactly as set.
     */
    @Column(name= "SampleMaxAge")
    private Integer sampleMaxAge;
    @Column(name= "SampleMinAge")
    private Integer sampleMinAge;
    @Column(name= "SampleOtherData")
    private String sampleOtherData;
    @Column(name= "ProjectStructure")
    private String projectStructure;
    @Column(name= "Deleted")
    private Boolean deleted = false;
    private ArrayList<Survey> surveyList;
    /**
     * Defaults to true, unlike the other flags here, which start false or null.
     */
    @Column(name= "Enabled")
    private Boolean enabled =true;
    private String userFullName;
    @Column(name= "Published")
    private Boolean published = false;
    @Column(name= "UseRandomizationCode")
    private Boolean useRandomizationCode = false;

    /**
     * Has no initializer, so it is null on a new Project, and unboxing it before a setter runs
     * throws NullPointerException.
     */
    @Column(name = "HasInclusionCriteria")
    private Boolean hasInclusionCriteria ;
    @Column(name = "InclusionCriteriaJson")
    private String inclusionCriteriaJson;
    /**
     * The column name is in lower camel case, unlike the others; the annotation carries this exact
     * string.
     */
    @Column(name= "persianCreatedDate")
    private String persianCreatedDate;
    @Column(name = "CreatedDate")
    private String createdDate;
    @Column(name = "ModifiedDate")
    private String modifiedDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectToken() {
        return projectToken;
    }

    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getProjectTypeAlias() {
        return projectTypeAlias;
    }

    public void setProjectTypeAlias(String projectTypeAlias) {
        this.projectTypeAlias = projectTypeAlias;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(Integer sampleSize) {
        this.sampleSize = sampleSize;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSampleSex() {
        return sampleSex;
    }

    public void setSampleSex(String sampleSex) {
        this.sampleSex = sampleSex;
    }

    public String getSampleDisease() {
        return sampleDisease;
    }

    public void setSampleDisease(String sampleDisease) {
        this.sampleDisease = sampleDisease;
    }

    public Integer getSampleMaxAge() {
        return sampleMaxAge;
    }

    public void setSampleMaxAge(Integer sampleMaxAge) {
        this.sampleMaxAge = sampleMaxAge;
    }

    public Integer getSampleMinAge() {
        return sampleMinAge;
    }

    public void setSampleMinAge(Integer sampleMinAge) {
        this.sampleMinAge = sampleMinAge;
    }

    public String getSampleOtherData() {
        return sampleOtherData;
    }

    public void setSampleOtherData(String sampleOtherData) {
        this.sampleOtherData = sampleOtherData;
    }

    public String getProjectStructure() {
        return projectStructure;
    }

    public void setProjectStructure(String projectStructure) {
        this.projectStructure = projectStructure;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing surveys through the result
     * changes this project's list.
     */
    public ArrayList<Survey> getSurveyList() {
        return surveyList;
    }

    public void setSurveyList(ArrayList<Survey> surveyList) {
        this.surveyList = surveyList;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public Boolean getUseRandomizationCode() {
        return useRandomizationCode;
    }

    public void setUseRandomizationCode(Boolean useRandomizationCode) {
        this.useRandomizationCode = useRandomizationCode;
    }

    public Boolean getHasInclusionCriteria() {
        return hasInclusionCriteria;
    }

    public void setHasInclusionCriteria(Boolean hasInclusionCriteria) {
        this.hasInclusionCriteria = hasInclusionCriteria;
    }

    public String getInclusionCriteriaJson() {
        return inclusionCriteriaJson;
    }

    public void setInclusionCriteriaJson(String inclusionCriteriaJson) {
        this.inclusionCriteriaJson = inclusionCriteriaJson;
    }

    @Override
    public String getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String getPersianCreatedDate() {
        return persianCreatedDate;
    }

    @Override
    public void setPersianCreatedDate(String persianCreatedDate) {
        this.persianCreatedDate = persianCreatedDate;
    }
}
