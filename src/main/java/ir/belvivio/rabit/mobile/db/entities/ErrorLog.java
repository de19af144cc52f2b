/*
 * Maps one crash report to the ErrorLog table through the column annotations. Callers fill it
 * through setters; trace is the only field with a getter.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A crash report kept until SendLog accepts it. Id is a random UUID string.
 */
@Table(name = "ErrorLog")
public class ErrorLog extends Entity {

    /**
     * A string key, unlike the numeric ids of the other tables; it must be set with setId before
     * the row is stored.
     */
    @Id
    @Column(name = "Id")
    private String id;
    /**
     * Null until setUpdated is called, since this class gives it no default.
     */
    @Column(name = "Updated")
    private Boolean updated;
    @Column(name = "Trace")
    private String trace;
    @Column(name = "Message")
    private String message;
    /**
     * Persian date and time of the crash.
     */
    @Column(name = "DateTime")
    private String dateTime;
    @Column(name = "AndroidVersion")
    private String androidVersion;
    /**
     * A boxed Long, so the column can be null when no user is set.
     */
    @Column(name = "UserId")
    private Long userId;

    public ErrorLog() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
