/*
 * Holds one questionee row keyed by its GUID string, with the numeric Id kept as an ordinary
 * column beside it. Besides its annotated columns it carries three fields without @Column:
 * pathRespondValue as a Jackson ObjectNode, pathRespond as a QuestioneePathRespond object, and tt
 * as text. The link to the path answer is also stored by value in PathRespondId and
 * PathRespondGUID. Every setter stores its argument as given, and nothing here derives one of
 * these fields from another.
 */
package ir.belvivio.rabit.mobile.db.entities;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * Questionee Db Entity
 */
@Table(name= "Questionee")
public class Questionee extends Entity{

    @Id
    @Column(name= "GUID")
    private String guid;
    @Column(name= "Id")
    private Long id;
    @Column(name= "FullName")
    private String fullName;
    @Column(name= "ProjectId")
    private Long projectId;
    @Column(name= "QuestionerId")
    private Long questionerId;
    private ObjectNode pathRespondValue;
    /**
     * Deleted and Updated both start as false, so a fresh instance can be unboxed safely until a
     * setter passes null.
     */
    @Column(name= "Deleted")
    private Boolean deleted = false;
    @Column(name= "Updated")
    private Boolean updated = false;
    @Column(name= "PathId")
    private Integer pathId;
    /**
     * PathRespondId and PathRespondGUID are set separately, and nothing here checks them against
     * each other or against pathRespond.
     */
    @Column(name= "PathRespondId")
    private Long pathRespondId;
    @Column(name= "PathRespondGUID")
    private String pathRespondGUID;
    private QuestioneePathRespond pathRespond;
    @Column(name= "RegisterJson")
    private String registerJson;
    @Column(name= "Code")
    private String code;
    /**
     * No initializer, so this stays null on a new Questionee, unlike deleted and updated.
     */
    @Column(name= "HasInclusionCriteria")
    private Boolean hasInclusionCriteria;
    @Column(name= "InclusionCriteriaRespond")
    private String inclusionCriteriaRespond;
    /**
     * The explicit no-argument constructor leaves every field at its declared default: false for
     * deleted and updated, null for the rest.
     */
    public Questionee() {
    }


    public String getRegisterJson() {
        return registerJson;
    }

    public void setRegisterJson(String registerJson) {
        this.registerJson = registerJson;
    }

    /**
     * The row text of the path answers ("title : answer" joined), searched by the list filter.
     * Gson sends it under this name, so the field keeps it.
     */
    public String tt;

    /**
     * The accessor names differ from the field name, but they read and write the public field tt,
     * so direct access and these methods always see the same string.
     */
    public String getPathRespondText() {
        return tt;
    }

    public void setPathRespondText(String pathRespondText) {
        this.tt = pathRespondText;
    }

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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getQuestionerId() {
        return questionerId;
    }

    public void setQuestionerId(Long questionerId) {
        this.questionerId = questionerId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getUpdated() {
        return updated;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }

    public Integer getPathId() {
        return pathId;
    }

    public void setPathId(Integer pathId) {
        this.pathId = pathId;
    }

    public Long getPathRespondId() {
        return pathRespondId;
    }

    public void setPathRespondId(Long pathRespondId) {
        this.pathRespondId = pathRespondId;
    }

    /**
     * Prints only guid, id, fullName, projectId, questionerId, deleted and updated, leaving out
     * path, register, code and inclusion data.
     */
    @Override
    public String toString() {
        return "Questionee{" +
                "guid='" + guid + '\'' +
                ", id=" + id +
                ", fullName='" + fullName + '\'' +
                ", projectId=" + projectId +
                ", questionerId=" + questionerId +
                ", deleted=" + deleted +
                ", updated=" + updated +
                '}';
    }

    public QuestioneePathRespond getPathRespond() {
        return pathRespond;
    }

    public void setPathRespond(QuestioneePathRespond pathRespond) {
        this.pathRespond = pathRespond;
    }

    public ObjectNode getPathRespondValue() {
        return pathRespondValue;
    }

    public void setPathRespondValue(ObjectNode pathRespondValue) {
        this.pathRespondValue = pathRespondValue;
    }

    public String getPathRespondGUID() {
        return pathRespondGUID;
    }

    public void setPathRespondGUID(String pathRespondGUID) {
        this.pathRespondGUID = pathRespondGUID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getHasInclusionCriteria() {
        return hasInclusionCriteria;
    }

    public void setHasInclusionCriteria(Boolean hasInclusionCriteria) {
        this.hasInclusionCriteria = hasInclusionCriteria;
    }

    public String getInclusionCriteriaRespond() {
        return inclusionCriteriaRespond;
    }

    public void setInclusionCriteriaRespond(String inclusionCriteriaRespond) {
        this.inclusionCriteriaRespond = inclusionCriteriaRespond;
    }
}
