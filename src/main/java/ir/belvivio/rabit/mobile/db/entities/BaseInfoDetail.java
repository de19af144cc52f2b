package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * One entry (code and title) of a base-info list, the choices of a question with choicesByUrl.
 */
@Table(name = "BaseInfoDetail")
public class BaseInfoDetail extends Entity {

    @Id
    @Column(name = "Id")
    private Long id;
    @Column(name = "BaseInfoCode")
    private String baseInfoCode;
    @Column(name = "Code")
    private String code;
    @Column(name = "Title")
    private String title;
    @Column(name = "Deleted")
    private Boolean deleted = false;

    public BaseInfoDetail() {
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
