/*
 * Maps Contacts to the CONTACTS table, whose key is the SQLite row id. createTable defines eleven
 * columns, bindValues copies an entity into a statement, readKey and the two readEntity methods
 * read a cursor row back, and updateKeyAfterInsert stores the generated id in the entity. Each
 * field keeps one position throughout: Property ordinal i, cursor column offset+i and bind index
 * i+1. Adding a column therefore means changing all of these together, with createTable, in the
 * same order.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACTS" (the phone's address book, per user).
 */
public class ContactsDao extends AbstractDao<Contacts, Long> {

    public static final String TABLENAME = "CONTACTS";

    /**
     * Properties of entity Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MId = new Property(2, String.class, "mId", false, "M_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property UserNickName = new Property(4, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property UserMobile = new Property(5, String.class, "userMobile", false, "USER_MOBILE");
        public final static Property UserIconPath = new Property(6, String.class, "userIconPath", false, "USER_ICON_PATH");
        public final static Property UserNameFirst = new Property(7, String.class, "userNameFirst", false, "USER_NAME_FIRST");
        public final static Property UserNameShort = new Property(8, String.class, "userNameShort", false, "USER_NAME_SHORT");
        public final static Property IsInput = new Property(9, Boolean.class, "isInput", false, "IS_INPUT");
        public final static Property FriendStatus = new Property(10, Integer.class, "friendStatus", false, "FRIEND_STATUS");
    }

    public ContactsDao(DaoConfig config) {
        super(config);
    }

    public ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the column an alias of SQLite's row id, so inserting with
        // id null lets SQLite pick the next id. No column other than the key is NOT NULL, so every
        // other field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"M_ID\" TEXT," + // 2: mId
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"USER_NICK_NAME\" TEXT," + // 4: userNickName
                "\"USER_MOBILE\" TEXT," + // 5: userMobile
                "\"USER_ICON_PATH\" TEXT," + // 6: userIconPath
                "\"USER_NAME_FIRST\" TEXT," + // 7: userNameFirst
                "\"USER_NAME_SHORT\" TEXT," + // 8: userNameShort
                "\"IS_INPUT\" INTEGER," + // 9: isInput
                "\"FRIEND_STATUS\" INTEGER);"); // 10: friendStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contacts entity) {
        // The statement is reused between entities. Clearing it makes each null field skipped
        // below bind NULL, not the value left from the last entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, i.e. NULL, which is how a new entity gets a
            // generated row id.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(5, userNickName);
        }

        String userMobile = entity.getUserMobile();
        if (userMobile != null) {
            stmt.bindString(6, userMobile);
        }

        String userIconPath = entity.getUserIconPath();
        if (userIconPath != null) {
            stmt.bindString(7, userIconPath);
        }

        String userNameFirst = entity.getUserNameFirst();
        if (userNameFirst != null) {
            stmt.bindString(8, userNameFirst);
        }

        String userNameShort = entity.getUserNameShort();
        if (userNameShort != null) {
            stmt.bindString(9, userNameShort);
        }

        Boolean isInput = entity.getIsInput();
        if (isInput != null) {
            // SQLite has no boolean type: true is stored as 1 and false as 0, and a null isInput
            // stays NULL.
            stmt.bindLong(10, isInput ? 1L : 0L);
        }

        Integer friendStatus = entity.getFriendStatus();
        if (friendStatus != null) {
            // Bind index 11 is Property ordinal 10 plus one, the last column.
            stmt.bindLong(11, friendStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's part of the row; NULL reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contacts readEntity(Cursor cursor, int offset) {
        // Column values are passed in constructor order. offset is the first column of this entity
        // in the row, so the same code works on a row that joins other tables.
        Contacts entity = new Contacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userNickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userMobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userIconPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userNameFirst
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userNameShort
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isInput
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // friendStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contacts entity, int offset) {
        // Updates an existing instance in place, overwriting each field, nulls included. isCb is
        // not a column and keeps its current value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserIconPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserNameFirst(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserNameShort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero stored value reads as true, e.g. 1 gives true and 0 gives false; NULL gives
        // null, not false.
        entity.setIsInput(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setFriendStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Contacts entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so the caller's object holds its
        // key after insert. For example, an entity inserted with id null into an empty table gets
        // id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contacts entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
