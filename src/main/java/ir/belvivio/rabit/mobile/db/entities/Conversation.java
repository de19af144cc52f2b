/*
 * Holds one conversation's data: the project and questioner it links, the user type that started
 * it, a deleted flag, and display values such as the unseen-message count, project name and user
 * name. Most setters return this so calls can be chained, but setId and setDeleted return void and
 * end a chain. None of its own fields carry a @Column annotation, so Entity's getInsertQuery never
 * writes them, while getEntityJson does include them.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.enums.UserType;

import java.io.Serializable;

public class Conversation extends Entity implements Serializable {

    /**
     * A boxed Long that stays null until setId is called, unlike projectId and questionerId, which
     * are primitives that start at 0.
     */
    private Long id;
    private long projectId;
    private int projectOwnerId;
    private long questionerId;
    private UserType startedBy;
    /**
     * Boxed and starts as false rather than null, though setDeleted accepts null.
     */
    private Boolean deleted = false;

    /**
     * Stays null until setUnseenMessagesCount is called; nothing in this class counts messages to
     * derive it.
     */
    private Integer unseenMessagesCount;

    private String projectName;
    private String userName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getProjectId() {
        return projectId;
    }

    public Conversation setProjectId(long projectId) {
        this.projectId = projectId;
        return this;
    }

    public int getProjectOwnerId() {
        return projectOwnerId;
    }

    public Conversation setProjectOwnerId(int projectOwnerId) {
        this.projectOwnerId = projectOwnerId;
        return this;
    }

    public long getQuestionerId() {
        return questionerId;
    }

    public Conversation setQuestionerId(long questionerId) {
        this.questionerId = questionerId;
        return this;
    }

    public UserType getStartedBy() {
        return startedBy;
    }

    public Conversation setStartedBy(UserType startedBy) {
        this.startedBy = startedBy;
        return this;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getUnseenMessagesCount() {
        return unseenMessagesCount;
    }

    public Conversation setUnseenMessagesCount(Integer unseenMessagesCount) {
        this.unseenMessagesCount = unseenMessagesCount;
        return this;
    }

    public String getProjectName() {
        return projectName;
    }

    public Conversation setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public Conversation setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
