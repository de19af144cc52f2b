/*
 * A link row for the ProjectPhaseSurvey table that ties a phase id to a survey id, with no
 * accessors.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A survey of a ProjectPhase.
 */
@Table(name = "ProjectPhaseSurvey")
public class ProjectPhaseSurvey extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "PhaseId")
    private Long phaseId;
    @Column(name = "SurveyId")
    private Long surveyId;
    /**
     * Starts as false on a new object.
     */
    @Column(name = "Deleted")
    private Boolean deleted = false;

    public ProjectPhaseSurvey() {
    }
}
