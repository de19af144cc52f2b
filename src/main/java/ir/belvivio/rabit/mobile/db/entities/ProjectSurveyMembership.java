/*
 * Ties a survey to a project through the ProjectSurveyMembership table. Only the visibleIf
 * condition and the voice-recording flag can be read; visibleIf can also be set.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A survey of a project, in SortOrder. VisibleIf is a condition over the path answers.
 */
@Table(name = "ProjectSurveyMembership")
public class ProjectSurveyMembership extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "SurveyId")
    private Long surveyId;
    @Column(name = "Deleted")
    private Boolean deleted = false;
    /**
     * Gives the position of the survey within its project.
     */
    @Column(name = "SortOrder")
    private Integer sortOrder;
    /**
     * Null when the survey has no condition.
     */
    @Column(name = "VisibleIf")
    private String visibleIf;
    @Column(name = "VoiceRecordingEnabled")
    private Boolean voiceRecordingEnabled;

    public ProjectSurveyMembership() {
    }

    public String getVisibleIf() {
        return visibleIf;
    }

    public void setVisibleIf(String visibleIf) {
        this.visibleIf = visibleIf;
    }

    /**
     * A boxed Boolean, so callers must handle null as well as true and false.
     */
    public Boolean getVoiceRecordingEnabled() {
        return voiceRecordingEnabled;
    }
}
