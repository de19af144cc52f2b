/*
 * A link row for the QuestionerProjectMembership table that ties a questioner id to a project id,
 * with no accessors.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A questioner's membership of a project; the sync brings the accepted ones.
 */
@Table(name = "QuestionerProjectMembership")
public class QuestionerProjectMembership extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "QuestionerId")
    private Long questionerId;
    /**
     * Starts as false on a new object.
     */
    @Column(name = "Deleted")
    private Boolean deleted = false;

    public QuestionerProjectMembership() {
    }
}
