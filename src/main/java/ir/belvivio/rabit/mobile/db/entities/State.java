package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

import java.util.Objects;

/**
 * A province, from the rows the schema seeds. Equal by id, so a State(id) finds its row in a
 * spinner's adapter; toString is the name the spinner shows.
 */
@Table(name = "State")
public class State extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "StateName")
    private String stateName;

    public State() {
    }

    public State(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof State && Objects.equals(id, ((State) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return stateName;
    }
}
