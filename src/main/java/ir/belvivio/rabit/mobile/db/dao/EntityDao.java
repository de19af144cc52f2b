/*
 * Maps annotated entity classes to SQLite rows by reflection. The constructor reads the table name
 * from @Table and the id column from the @Column of the @Id field. getContentValue turns an
 * entity's @Column fields into ContentValues for writes, and getEntityFromCursor fills a fresh
 * instance from each cursor row on reads. The reading and writing methods are synchronized and
 * also hold this instance's lock: the write lock for changes and the read lock for queries.
 * Id-based update, delete and lookup all compare the id column with the text from getIdValue, and
 * the list writes run inside one transaction.
 */
package ir.belvivio.rabit.mobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.belvivio.rabit.mobile.db.DatabaseHelper;
import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;
import ir.belvivio.rabit.mobile.db.entities.Entity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EntityDao {
    /**
     * One lock pair per DAO instance, so two DAOs on the same table do not exclude each other. A
     * thread holding the write lock may still take the read lock, which the lookups inside
     * insertOrUpdate(list) depend on.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();
    /**
     * Passed to DatabaseHelper.getInstance each time a database handle is needed.
     */
    protected Context context;
    protected String tableName;
    protected String idKeyName;
    /**
     * Instantiated by getEntityFromCursor through newInstance, so it needs a no-argument
     * constructor that newInstance can reach.
     */
    private final Class entityClass;

    public EntityDao(Class entityClass, Context context) {
        this.entityClass = entityClass;
        this.context = context;
        if (this.entityClass.isAnnotationPresent(Table.class)) {
            Annotation annotation = this.entityClass.getAnnotation(Table.class);
            this.tableName = ((Table) annotation).name();
            for (Field mField : this.entityClass.getDeclaredFields()) {
                if (mField.isAnnotationPresent(Id.class)) {
                    this.idKeyName = mField.getAnnotation(Column.class).name();
                    break;
                }
            }
        }
    }

    /**
     * Appends the declared fields of type, then those of each superclass up to Object, so a
     * subclass's fields come before its parents'. The list passed in is filled and also returned.
     */
    public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        if (type.getSuperclass() != null) {
            getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }

    /**
     * Each call asks the shared DatabaseHelper for a handle; the DAO keeps no handle of its own.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        return DatabaseHelper.getInstance(this.context).getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return DatabaseHelper.getInstance(this.context).getReadableDatabase();
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getIdKeyName() {
        return this.idKeyName;
    }


    protected ContentValues getContentValue(Entity mEntity) throws Exception {
        ContentValues values = new ContentValues();

        Class<Entity> entityType = (Class<Entity>) mEntity.getClass();
        if (entityType.isAnnotationPresent(Table.class)) {
            List<Field> declaredFields = new ArrayList();
            getAllFields(declaredFields, entityType);
            for (Field field : declaredFields) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    Column column = field.getAnnotation(Column.class);
                    // Primitive types are tested first and read with getBoolean and similar calls,
                    // without boxing. For example, a boolean field holding true is stored as 1.
                    if (field.getType().isAssignableFrom(Boolean.TYPE)) {
                        values.put(column.name(), field.getBoolean(mEntity) ? 1 : 0);
                    } else if (field.getType().isAssignableFrom(Integer.TYPE)) {
                        values.put(column.name(), field.getInt(mEntity));
                    } else if (field.getType().isAssignableFrom(Byte.TYPE)) {
                        values.put(column.name(), field.getByte(mEntity));
                    } else if (field.getType().isAssignableFrom(Double.TYPE)) {
                        values.put(column.name(), field.getDouble(mEntity));
                    } else if (field.getType().isAssignableFrom(Float.TYPE)) {
                        values.put(column.name(), field.getFloat(mEntity));
                    } else if (field.getType().isAssignableFrom(Long.TYPE)) {
                        values.put(column.name(), field.getLong(mEntity));
                    } else if (field.getType().isAssignableFrom(Short.TYPE)) {
                        values.put(column.name(), field.getShort(mEntity));
                    } else if (field.getType().isAssignableFrom(String.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (String) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Long.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Long) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Integer.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Integer) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Boolean.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Boolean) field.get(mEntity) ? 1 : 0);
                        }
                    } else if (field.getType().isAssignableFrom(Byte.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Byte) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Double.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Double) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Float.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Float) field.get(mEntity));
                        }
                    } else if (field.getType().isAssignableFrom(Short.class)) {
                        if (field.get(mEntity) == null) {
                            values.putNull(column.name());
                        } else {
                            values.put(column.name(), (Short) field.get(mEntity));
                        }
                    }
                }
            }
            return values;
        }
        // Reached only when @Table is absent; insert and update catch this and log it.
        throw new Exception(mEntity.toString() + " dose not have @Table annotation.");
    }

    protected Entity getEntityFromCursor(Cursor mCursor) {
        Entity mEntity = null;
        try {
            mEntity = (Entity) this.entityClass.newInstance();
            if (this.entityClass.isAnnotationPresent(Table.class)) {
                List<Field> declaredFields = new ArrayList();
                getAllFields(declaredFields, this.entityClass);

                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Column.class)) {
                        String name = field.getAnnotation(Column.class).name();
                        if (field.getType().isAssignableFrom(Boolean.TYPE)) {
                            field.setBoolean(mEntity, mCursor.getInt(mCursor.getColumnIndex(name)) == 1);
                        } else if (field.getType().isAssignableFrom(Integer.TYPE)) {
                            field.setInt(mEntity, mCursor.getInt(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Byte.TYPE)) {
                            field.setByte(mEntity, (byte) mCursor.getInt(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Double.TYPE)) {
                            field.setDouble(mEntity, mCursor.getDouble(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Float.TYPE)) {
                            field.setFloat(mEntity, mCursor.getFloat(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Long.TYPE)) {
                            field.setLong(mEntity, mCursor.getLong(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Short.TYPE)) {
                            field.setShort(mEntity, mCursor.getShort(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(String.class)) {
                            field.set(mEntity, mCursor.getString(mCursor.getColumnIndex(name)));
                        } else if (field.getType().isAssignableFrom(Long.class)) {
                            // Boxed types are read as text so that a NULL column can stay null.
                            // SQLite renders a stored integer 7 as "7", which parseLong turns back
                            // into 7; a parse failure escapes to the caller.
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Long.parseLong(val));
                        } else if (field.getType().isAssignableFrom(Integer.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Integer.parseInt(val));
                        } else if (field.getType().isAssignableFrom(Boolean.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            // Only the text "1" counts as true, matching the 1 or 0 written by
                            // getContentValue.
                            field.set(mEntity, val == null ? null : val.equals("1"));
                        } else if (field.getType().isAssignableFrom(Byte.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Byte.parseByte(val));
                        } else if (field.getType().isAssignableFrom(Double.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Double.parseDouble(val));
                        } else if (field.getType().isAssignableFrom(Float.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Float.parseFloat(val));
                        } else if (field.getType().isAssignableFrom(Short.class)) {
                            String val = mCursor.getString(mCursor.getColumnIndex(name));
                            field.set(mEntity, val == null ? null : Short.parseShort(val));
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mEntity;
    }

    public String getIdValue(Entity entity) throws IllegalAccessException {
        for (Field declaredField : entity.getClass().getDeclaredFields()) {
            declaredField.setAccessible(true);
            if (declaredField.isAnnotationPresent(Id.class)) {
                Class<?> type = declaredField.getType();
                if (type.isAssignableFrom(Boolean.TYPE)) {
                    return "" + declaredField.getBoolean(entity);
                }
                if (type.isAssignableFrom(Integer.TYPE)) {
                    return "" + declaredField.getInt(entity);
                }
                if (type.isAssignableFrom(Byte.TYPE)) {
                    return "" + declaredField.getByte(entity);
                }
                if (type.isAssignableFrom(Double.TYPE)) {
                    return "" + declaredField.getDouble(entity);
                }
                if (type.isAssignableFrom(Float.TYPE)) {
                    return "" + declaredField.getFloat(entity);
                }
                if (type.isAssignableFrom(Long.TYPE)) {
                    return "" + declaredField.getLong(entity);
                }
                if (type.isAssignableFrom(Short.TYPE)) {
                    return "" + declaredField.getShort(entity);
                }
                if (type.isAssignableFrom(String.class)) {
                    return (String) declaredField.get(entity);
                }
                if (type.isAssignableFrom(Long.class)) {
                    return "" + ((Long) declaredField.get(entity)).longValue();
                }
                if (type.isAssignableFrom(Integer.class)) {
                    return "" + ((Integer) declaredField.get(entity)).intValue();
                }
                if (type.isAssignableFrom(Boolean.class)) {
                    return "" + ((Boolean) declaredField.get(entity)).booleanValue();
                }
                if (type.isAssignableFrom(Byte.class)) {
                    return "" + ((Byte) declaredField.get(entity)).byteValue();
                }
                if (type.isAssignableFrom(Double.class)) {
                    return "" + ((Double) declaredField.get(entity)).doubleValue();
                }
                if (type.isAssignableFrom(Float.class)) {
                    return "" + ((Float) declaredField.get(entity)).floatValue();
                }
                if (type.isAssignableFrom(Short.class)) {
                    return "" + ((Short) declaredField.get(entity)).shortValue();
                }
            }
        }
        return null;
    }

    public synchronized boolean insert(Entity mEntity) {
        boolean isInserted = false;
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            if (database.insert(getTableName(), null, getContentValue(mEntity)) != -1) {
                isInserted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        return isInserted;
    }

    /**
     * An existing row with the same id is updated; otherwise the entity is inserted. Returns false
     * only when getIdValue throws.
     */
    public synchronized boolean insertOrUpdate(Entity entity) {
        try {
            if (getEntityById(getIdValue(entity)) != null) {
                update(entity);
            } else {
                insert(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null or empty list does nothing. Each entity is looked up by id and then inserted or
     * updated, all in one transaction. The lookup goes through getList, which takes the read lock
     * while this thread already holds the write lock.
     */
    public synchronized boolean insertOrUpdate(List<? extends Entity> list) {
        if (list != null && !list.isEmpty()) {
            this.writeLock.lock();
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                for (Entity entity : list) {
                    if (getEntityById(getIdValue(entity)) == null) {
                        database.insert(getTableName(), null, getContentValue(entity));
                    } else {
                        database.update(getTableName(), getContentValue(entity), getIdKeyName() + " = ? ", new String[]{getIdValue(entity)});
                    }
                }
                // Skipped when any entity throws, so the endTransaction below rolls back every row
                // of the batch.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.writeLock.unlock();
            }
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts every entity in one transaction; an exception from any entity skips
     * setTransactionSuccessful, so the whole batch is rolled back. A row that SQLite refuses by
     * returning -1 does not stop the others.
     */
    public synchronized void insert(List<? extends Entity> list) {
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Entity entity : list) {
                database.insert(getTableName(), null, getContentValue(entity));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        database.endTransaction();
    }

    /**
     * Rewrites every mapped column of the row whose id column equals getIdValue's text. Returns
     * true only when at least one row changed, so an entity not yet stored gives false.
     */
    public synchronized boolean update(Entity mEntity) {
        boolean isUpdated = false;
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            if (database.update(getTableName(), getContentValue(mEntity), getIdKeyName() + " = ? ", new String[]{getIdValue(mEntity)}) > 0) {
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        return isUpdated;
    }

    /**
     * Updates each entity by id in one transaction. An entity that matches no row is passed over,
     * while an exception rolls the batch back.
     */
    public synchronized void update(List<? extends Entity> list) {
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Entity entity : list) {
                database.update(getTableName(), getContentValue(entity), getIdKeyName() + " = ? ", new String[]{getIdValue(entity)});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        database.endTransaction();
    }

    /**
     * Deletes the rows whose id column equals mId and is true when at least one was removed.
     */
    public synchronized boolean delete(String mId) {
        boolean isDeleted = false;
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            if (database.delete(getTableName(), getIdKeyName() + " = ? ", new String[]{mId}) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        return isDeleted;
    }

    /**
     * Works like delete(String) but takes the id from the entity. Only IllegalAccessException is
     * caught here; other exceptions reach the caller after the lock is released.
     */
    public synchronized boolean delete(Entity mEntity) {
        boolean isDeleted = false;
        this.writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            if (database.delete(getTableName(), getIdKeyName() + " = ? ", new String[]{getIdValue(mEntity)}) > 0) {
                isDeleted = true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            this.writeLock.unlock();
        }
        return isDeleted;
    }

    /**
     * The clause and arguments go straight to SQLiteDatabase.delete. Exceptions reach the caller,
     * and finally still releases the lock.
     */
    public synchronized boolean delete(String whereClause, String[] whereArgs) {
        writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            return database.delete(getTableName(), whereClause, whereArgs) > 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A null where clause deletes every row; the result is false when the table was already empty.
     */
    public synchronized boolean deleteAll() {
        writeLock.lock();
        SQLiteDatabase database = getWritableDatabase();
        try {
            return database.delete(getTableName(), null, null) > 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Loads the first row whose id column equals mId, or null. The cast to E is unchecked, so a
     * wrong E fails with ClassCastException only where the caller uses the result.
     */
    public synchronized <E extends Entity> E getEntityById(String mId) {
        return (E) getSingleRecord(getIdKeyName() + " = ? ", new String[]{mId});
    }

    /**
     * Counts all rows, reading the count through its alias C; a null or empty cursor gives 0.
     */
    public synchronized int getEntitiesCount() {
        int count;
        readLock.lock();
        try {
            count = 0;
            String query = "SELECT count(*) as C FROM " + getTableName();
            SQLiteDatabase database= getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("C"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            readLock.unlock();
        }
        return count;
    }

    /**
     * whereClause is appended after WHERE and its ? placeholders are bound from whereArgs, for
     * example "Deleted=?" with {"0"}.
     */
    public synchronized int getEntitiesCount(String whereClause, String[] whereArgs) {
        int count;
        readLock.lock();
        try {
            count = 0;
            String query = "SELECT count(*) as C FROM " + getTableName() + " WHERE " + whereClause;
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("C"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            readLock.unlock();
        }
        return count;
    }

    public synchronized int getCount(String sql, String[] whereArgs) {
        int count;
        this.readLock.lock();
        try {
            // A bare where clause is wrapped in a count query on this table
            String mSql = sql;
            // A full query begins with the word select, in any case; a column such as Selected in
            // a bare clause does not make it one. A full query's first column must hold the count,
            // since column 0 is read.
            if (!sql.matches("(?is)\\s*select\\s.*")) {
                mSql = "Select count(*) from " + getTableName() + " WHERE " + sql;
            }
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(mSql, whereArgs);
            // If there is no cursor or no result row, the count is 0.
            count = (cursor == null || !cursor.moveToFirst()) ? 0 : cursor.getInt(0);
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            this.readLock.unlock();
        }

        return count;
    }

    /**
     * For example, "Updated=1" becomes "Select * from <table> WHERE Updated=1". Each result row
     * becomes one entity through getEntityFromCursor; the cast to E is unchecked.
     */
    public synchronized <E extends Entity> List<E> getList(String sql, String[] whereArgs) {
        List<E> list = new LinkedList();
        this.readLock.lock();

        try {
            // A bare where clause is wrapped in a select on this table
            String mSql = sql;
            // Same test as getCount. Errors are logged and the rows read so far are returned, so an
            // empty list can mean failure as well as no match. The cursor is closed either way.
            if (!sql.matches("(?is)\\s*select\\s.*")) {
                mSql = "Select * from " + getTableName() + " WHERE " + sql;
            }

            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.rawQuery(mSql, whereArgs)) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add((E) getEntityFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.readLock.unlock();
        }

        return list;
    }

    /**
     * Reads every matching row and keeps the first, in the order SQLite returns them. An empty or
     * failed query gives null.
     */
    protected synchronized Entity getSingleRecord(String whereClause, String[] whereArgs) {
        List<Entity> mList = getList(whereClause, whereArgs);
        return mList.size() > 0 ? mList.get(0) : null;
    }

    /**
     * Loads every row of the table. Unlike the filtered getList, nothing is caught here: a mapping
     * error reaches the caller after the cursor is closed and the lock released.
     */
    public synchronized List<Entity> getList() {
        List<Entity> items = new LinkedList();
        readLock.lock();
        try {
            try (Cursor cursor = getReadableDatabase().rawQuery("Select * from " + getTableName(), null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        items.add(getEntityFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            readLock.unlock();
        }
        return items;
    }

    // Runs each line of the command as a separate statement in one transaction
    public synchronized boolean execute(String command, Object[] objects) {
        // Every line gets the same objects as bind arguments. A failing line is logged and the
        // remaining lines still run, and the transaction is still marked successful, so the lines
        // that worked are committed. For example, with "A\nB" where B fails, A is kept and the
        // result is false.
        writeLock.lock();
        boolean result = false;
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                boolean allSucceeded = true;
                // Trailing newlines add no empty statements, since split drops trailing empty
                // strings.
                String[] queries = command.split("\n");
                int length = queries.length;
                int i = 0;
                while (i < length) {
                    String query = queries[i];
                    try {
                        database.execSQL(query, objects);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        allSucceeded = false;
                    }
                    i++;
                }
                database.setTransactionSuccessful();
                result = allSucceeded;
            } catch (Exception ex) {
                // Reached when something outside the per-line handling throws, such as a null
                // command. No commit is marked and the result stays false.
                ex.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } finally {
            writeLock.unlock();
        }
        return result;
    }
}
