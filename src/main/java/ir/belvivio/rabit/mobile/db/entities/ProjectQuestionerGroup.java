/*
 * Holds one questioner group that belongs to a project through ProjectId, with a name, a Deleted
 * flag, six Boolean permission flags and a limit on new questionees. Each field carries a @Column
 * name, and Id carries @Id. Every field is a wrapper type with no initializer, so a new instance
 * reports null for all of them, including deleted. This differs from Project and Questionee, which
 * start their deleted flags at false. Getters and setters pass values through unchanged.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

@Table(name = "ProjectQuestionerGroup")
public class ProjectQuestionerGroup extends Entity {

    /**
     * A Long wrapper, so the id is null until setId is called, unlike Project's primitive id,
     * which starts at 0.
     */
    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "Name")
    private String name;
    /**
     * No default, so deleted is null on a fresh group, and any caller that unboxes it must handle
     * null first.
     */
    @Column(name = "Deleted")
    private Boolean deleted;
    /**
     * Each permission flag can hold true, false or null. A fresh group holds null, so code that
     * treats null as denied and code that unboxes directly give different results.
     */
    @Column(name="NewQuestioneePermission")
    private Boolean newQuestioneePermission;
    @Column(name="EditQuestioneePermission")
    private Boolean editQuestioneePermission;
    @Column(name="RemoveQuestioneePermission")
    private Boolean removeQuestioneePermission;
    @Column(name="ReadRespondPermission")
    private Boolean readRespondPermission;
    @Column(name="EditRespondPermission")
    private Boolean editRespondPermission;
    @Column(name="SeeAllQuestionee")
    private Boolean seeAllQuestionee;
    /**
     * No range check: null, 0 or a negative number is stored exactly as passed to
     * setNewQuestioneeLimit.
     */
    @Column(name="NewQuestioneeLimit")
    private Integer newQuestioneeLimit;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getNewQuestioneePermission() {
        return newQuestioneePermission;
    }

    public void setNewQuestioneePermission(Boolean newQuestioneePermission) {
        this.newQuestioneePermission = newQuestioneePermission;
    }

    public Boolean getEditQuestioneePermission() {
        return editQuestioneePermission;
    }

    public void setEditQuestioneePermission(Boolean editQuestioneePermission) {
        this.editQuestioneePermission = editQuestioneePermission;
    }

    public Boolean getRemoveQuestioneePermission() {
        return removeQuestioneePermission;
    }

    public void setRemoveQuestioneePermission(Boolean removeQuestioneePermission) {
        this.removeQuestioneePermission = removeQuestioneePermission;
    }

    public Boolean getReadRespondPermission() {
        return readRespondPermission;
    }

    public void setReadRespondPermission(Boolean readRespondPermission) {
        this.readRespondPermission = readRespondPermission;
    }

    public Boolean getEditRespondPermission() {
        return editRespondPermission;
    }

    public void setEditRespondPermission(Boolean editRespondPermission) {
        this.editRespondPermission = editRespondPermission;
    }

    public Boolean getSeeAllQuestionee() {
        return seeAllQuestionee;
    }

    public void setSeeAllQuestionee(Boolean seeAllQuestionee) {
        this.seeAllQuestionee = seeAllQuestionee;
    }

    public Integer getNewQuestioneeLimit() {
        return newQuestioneeLimit;
    }

    public void setNewQuestioneeLimit(Integer newQuestioneeLimit) {
        this.newQuestioneeLimit = newQuestioneeLimit;
    }
}
