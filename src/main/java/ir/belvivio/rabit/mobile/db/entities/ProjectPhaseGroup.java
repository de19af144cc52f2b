/*
 * A link row for the ProjectPhaseGroup table that ties a phase id to a group id, with no accessors
 * of its own.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A ProjectQuestionerGroup that may work in a ProjectPhase.
 */
@Table(name = "ProjectPhaseGroup")
public class ProjectPhaseGroup extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "PhaseId")
    private Long phaseId;
    @Column(name = "GroupId")
    private Long groupId;
    /**
     * False unless the stored row says otherwise.
     */
    @Column(name = "Deleted")
    private Boolean deleted = false;

    public ProjectPhaseGroup() {
    }
}
