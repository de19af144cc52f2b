/*
 * Holds one path answer row keyed by GUID. Its answers are stored as a RespondJson string, with
 * links to a project, a questioner and a parent both by ParentGuid and by numeric ParentId. Every
 * setter stores its argument unchanged, with no checks.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

@Table(name= "QuestioneePathRespond")
public class QuestioneePathRespond extends Entity {

    /**
     * The key is the GUID string, and id is a separate nullable Long that may stay null while guid
     * is set.
     */
    @Id
    @Column(name= "GUID")
    private String guid;
    @Column(name= "Id")
    private Long id;
    /**
     * The answers are kept as raw JSON text and are never parsed or validated here.
     */
    @Column(name= "RespondJson")
    private String respondJson;
    @Column(name= "PathId")
    private Integer pathId;
    @Column(name= "ProjectId")
    private Long projectId;
    /**
     * ParentGuid and ParentId are independent fields, and no code in this class keeps them in
     * step.
     */
    @Column(name= "ParentGuid")
    private String parentGuid;
    @Column(name= "ParentId")
    private Long parentId;
    @Column(name= "QuestionerId")
    private Long questionerId;
    /**
     * Updated and Deleted start as false, so a new instance unboxes safely until a setter stores
     * null.
     */
    @Column(name= "Updated")
    private Boolean updated = false;
    @Column(name= "Deleted")
    private Boolean deleted = false;
    private QuestioneePath questioneePath;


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

    public Integer getPathId() {
        return pathId;
    }

    public void setPathId(Integer pathId) {
        this.pathId = pathId;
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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Boolean getUpdated() {
        return updated;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }
}
