/*
 * A link row for the ProjectQuestionerGroupMembership table that ties a questioner id to a group
 * id, with no accessors.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A questioner's membership of a ProjectQuestionerGroup.
 */
@Table(name = "ProjectQuestionerGroupMembership")
public class ProjectQuestionerGroupMembership extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "GroupId")
    private Long groupId;
    @Column(name = "QuestionerId")
    private Long questionerId;
    /**
     * Starts as false on a new object.
     */
    @Column(name = "Deleted")
    private Boolean deleted = false;

    public ProjectQuestionerGroupMembership() {
    }
}
