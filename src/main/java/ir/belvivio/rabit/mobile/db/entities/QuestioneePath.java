package ir.belvivio.rabit.mobile.db.entities;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

/**
 * One level of a project's multi-level path. Each level has a survey form (SurveyJson) whose
 * answers make a QuestioneePathRespond; ParentId points at the level above.
 */
@Table(name = "QuestioneePath")
public class QuestioneePath extends Entity {

    @Id
    @Column(name = "Id")
    private int id;
    @Column(name = "ProjectId")
    private long projectId;
    /**
     * Null on the first level.
     */
    @Column(name = "ParentId")
    private Integer parentId;
    @Column(name = "Deleted")
    private Boolean deleted = false;
    @Column(name = "level")
    private Integer level;
    @Column(name = "Title")
    private String title;
    @Column(name = "SurveyJson")
    private String surveyJson;

    public QuestioneePath() {
    }

    public int getId() {
        return id;
    }

    public long getProjectId() {
        return projectId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getSurveyJson() {
        return surveyJson;
    }

    /**
     * The survey JSON parsed on each call; null when there is none.
     */
    public ObjectNode getObjectNode() {
        return JSONUtil.getJsonFromString(surveyJson);
    }
}
