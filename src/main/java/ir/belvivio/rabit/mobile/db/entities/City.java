package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

import java.util.Objects;

/**
 * A city of a State, from the rows the schema seeds. Equal by id, so a City(id) finds its row in
 * a spinner's adapter; toString is the name the spinner shows.
 */
@Table(name = "City")
public class City extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "Name")
    private String name;
    @Column(name = "StateId")
    private Long stateId;

    public City() {
    }

    public City(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof City && Objects.equals(id, ((City) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
