/*
 * Holds one survey answer row keyed by GUID, with the answers in RespondJson. It links to a
 * survey, a project, a questioner and a questionee, the questionee both by numeric QuestioneeId
 * and by QuestioneeGUID. It also stores a sequence token, SurveyVersion and AndroidVersion
 * columns, an Updated flag that starts as false, and a persianCreatedDate that overrides the
 * supertype accessor. Every setter stores its value unchanged.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

@Table(name="SurveyRespond")
public class SurveyRespond extends Entity{

    /**
     * The key is the GUID string, and id is a separate nullable Long that may stay null while guid
     * is set.
     */
    @Id
    @Column(name="GUID")
    private String guid;
    @Column(name="Id")
    private Long id;
    /**
     * The answers are kept as raw JSON text and are never parsed here.
     */
    @Column(name="RespondJson")
    private String respondJson;
    @Column(name="UserId")
    private Integer userId;
    @Column(name="SurveyId")
    private Long surveyId;
    @Column(name="ProjectId")
    private Long projectId;
    @Column(name="QuestionerId")
    private Long questionerId;
    /**
     * QuestioneeId and QuestioneeGUID are set independently, and nothing here checks that they
     * name the same questionee.
     */
    @Column(name="QuestioneeId")
    private Long questioneeId;
    @Column(name="QuestioneeGUID")
    private String questioneeGuid;
    @Column(name="SequenceToken")
    private String sequenceToken;
    /**
     * Starts as false rather than null, so a new response can be unboxed until setUpdated(null) is
     * called.
     */
    @Column(name="Updated")
    private Boolean updated = false;
    @Column(name="SurveyVersion")
    private Integer surveyVersion;
    @Column(name="AndroidVersion")
    private String androidVersion;
    /**
     * The column name is in lower camel case, matching the same column on Project and unlike this
     * class's other columns.
     */
    @Column(name= "persianCreatedDate")
    private String persianCreatedDate;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRespondJson() {
        return respondJson;
    }

    public void setRespondJson(String respondJson) {
        this.respondJson = respondJson;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getSequenceToken() {
        return sequenceToken;
    }

    public void setSequenceToken(String sequenceToken) {
        this.sequenceToken = sequenceToken;
    }

    public Long getQuestionerId() {
        return questionerId;
    }

    public void setQuestionerId(Long questionerId) {
        this.questionerId = questionerId;
    }

    public Long getQuestioneeId() {
        return questioneeId;
    }

    public void setQuestioneeId(Long questioneeId) {
        this.questioneeId = questioneeId;
    }

    public String getQuestioneeGuid() {
        return questioneeGuid;
    }

    public void setQuestioneeGuid(String questioneeGuid) {
        this.questioneeGuid = questioneeGuid;
    }

    public Boolean getUpdated() {
        return updated;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }

    /**
     * Includes the whole respondJson, so the output grows with the answers. It leaves out
     * surveyVersion, androidVersion and persianCreatedDate.
     */
    @Override
    public String toString() {
        return "SurveyRespond{" +
                "guid='" + guid + '\'' +
                ", id=" + id +
                ", respondJson='" + respondJson + '\'' +
                ", userId=" + userId +
                ", surveyId=" + surveyId +
                ", projectId=" + projectId +
                ", sequenceToken='" + sequenceToken + '\'' +
                ", questionerId=" + questionerId +
                ", questioneeId=" + questioneeId +
                ", questioneeGuid='" + questioneeGuid + '\'' +
                ", updated=" + updated +
                '}';
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public Integer getSurveyVersion() {
        return surveyVersion;
    }

    public void setSurveyVersion(Integer surveyVersion) {
        this.surveyVersion = surveyVersion;
    }

    /**
     * Only the persianCreatedDate accessors are overridden here, so any other date accessors come
     * unchanged from the supertype.
     */
    @Override
    public String getPersianCreatedDate() {
        return persianCreatedDate;
    }

    @Override
    public void setPersianCreatedDate(String persianCreatedDate) {
        this.persianCreatedDate = persianCreatedDate;
    }
}
