package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A phase of a project, open between its Persian start and end dates (yyyy/MM/dd, null for no
 * bound).
 */
@Table(name = "ProjectPhase")
public class ProjectPhase extends Entity {

    @Id
    @Column(name = "Id")
    private long id;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "Deleted")
    private Boolean deleted = false;
    @Column(name = "PhaseLevel")
    private Integer phaseLevel;
    @Column(name = "PhaseOrder")
    private Integer phaseOrder;
    @Column(name = "Name")
    private String name;
    @Column(name = "PersianStartDate")
    private String persianStartDate;
    @Column(name = "PersianEndDate")
    private String persianEndDate;
    /**
     * Not a column: set on the phone from today's date.
     */
    private Boolean enabled;

    public ProjectPhase() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPersianStartDate() {
        return persianStartDate;
    }

    public String getPersianEndDate() {
        return persianEndDate;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
