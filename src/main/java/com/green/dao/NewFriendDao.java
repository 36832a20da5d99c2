/*
 * Maps NewFriend objects to and from the NEW_FRIEND table for greenDAO's AbstractDao. Column index
 * n in Properties is the nth column of CREATE TABLE, bind slot n+1 in bindValues and cursor
 * position offset+n in both readEntity methods. Adding or moving a field therefore means changing
 * all of these together. The base class calls bindValues to fill insert and update statements,
 * readEntity to turn query rows into objects, and updateKeyAfterInsert to store the new row id.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NEW_FRIEND" (friend requests, per user).
 */
public class NewFriendDao extends AbstractDao<NewFriend, Long> {

    public static final String TABLENAME = "NEW_FRIEND";

    /**
     * Properties of entity NewFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 and the primary-key flag make "_id" the column that readKey and getKey work
         * with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property AuthorId = new Property(2, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorName = new Property(3, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property AuthorAvatar = new Property(4, String.class, "authorAvatar", false, "AUTHOR_AVATAR");
        public final static Property AuthorDesc = new Property(5, String.class, "authorDesc", false, "AUTHOR_DESC");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property IsRead = new Property(7, Integer.class, "isRead", false, "IS_READ");
        /**
         * Read back with getLong, because a millisecond time such as 1500000000000 is larger than
         * an int can hold.
         */
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public NewFriendDao(DaoConfig config) {
        super(config);
    }

    public NewFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There are no NOT NULL or UNIQUE constraints, so the same authorId can be stored more
        // than once for a user. Only _id is unique, as the rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"AUTHOR_ID\" TEXT," + // 2: authorId
                "\"AUTHOR_NAME\" TEXT," + // 3: authorName
                "\"AUTHOR_AVATAR\" TEXT," + // 4: authorAvatar
                "\"AUTHOR_DESC\" TEXT," + // 5: authorDesc
                "\"STATUS\" INTEGER," + // 6: status
                "\"IS_READ\" INTEGER," + // 7: isRead
                "\"UPDATE_TIME\" INTEGER);"); // 8: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewFriend entity) {
        // Without the clear, a null field would leave the previous entity's value in its slot of
        // the reused statement instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(3, authorId);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(4, authorName);
        }

        String authorAvatar = entity.getAuthorAvatar();
        if (authorAvatar != null) {
            stmt.bindString(5, authorAvatar);
        }

        String authorDesc = entity.getAuthorDesc();
        if (authorDesc != null) {
            stmt.bindString(6, authorDesc);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer unboxes to a long here, so status 2 is bound as 2.
            stmt.bindLong(7, status);
        }

        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(8, isRead);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // Example: an entity with id null, userId "u1", updateTime 5000 and every other field
            // null binds only slots 2 and 9. The insert then gets NULL for _id, and SQLite assigns
            // a new row id.
            stmt.bindLong(9, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so that a NULL _id becomes a null key rather than whatever
        // getLong gives for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewFriend readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read at positions 0 to 8. With offset 4 they are read at 4
        // to 12, for cursors where other columns come first.
        NewFriend entity = new NewFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // authorName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorAvatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authorDesc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isRead
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewFriend entity, int offset) {
        // Every field is set, null included, so nothing the object held before survives the
        // refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthorId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthorAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthorDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsRead(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(NewFriend entity, long rowId) {
        // rowId equals _id because an INTEGER PRIMARY KEY column is the rowid. Storing it lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewFriend entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class write the key into the object and re-read rows into existing
        // objects.
        return true;
    }

}
