/*
 * Plain holder pairing a table name with a last-modified date kept as text; the no-argument
 * constructor leaves both null for the setters to fill.
 */
package ir.belvivio.rabit.mobile.db.entities;

public class SyncObject {

    private String tableName;
    /**
     * Stored as a String; nothing here parses or checks it.
     */
    private String lastModifiedDate;

    public SyncObject() {
        super();
    }

    public SyncObject(String tableName, String lastModifiedDate) {
        this.tableName = tableName;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

}
