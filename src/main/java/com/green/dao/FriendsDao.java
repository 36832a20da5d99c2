/*
 * Maps Friends objects to and from the FRIENDS table for greenDAO's AbstractDao. Four places must
 * agree on column order: the indexes in Properties, the CREATE TABLE order, the 1-based bind slots
 * in bindValues and the offsets in readEntity. Column n is bound at slot n+1 and read at offset+n.
 * The base class fills insert and update statements through bindValues and turns query rows into
 * entities through readEntity. After an insert, the row id is written back into the entity.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIENDS" (the user's friends).
 */
public class FriendsDao extends AbstractDao<Friends, Long> {

    public static final String TABLENAME = "FRIENDS";

    /**
     * Properties of entity Friends.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key. Its column is "_id" rather than ID, and
         * index 0 is the offset that readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property MemberPosition = new Property(6, String.class, "memberPosition", false, "MEMBER_POSITION");
        public final static Property IsDel = new Property(7, Boolean.class, "isDel", false, "IS_DEL");
    }

    public FriendsDao(DaoConfig config) {
        super(config);
    }

    public FriendsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert with a
        // NULL id lets SQLite pick the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIENDS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MID\" TEXT," + // 2: mid
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"MOBILE\" TEXT," + // 5: mobile
                "\"MEMBER_POSITION\" TEXT," + // 6: memberPosition
                "\"IS_DEL\" INTEGER);"); // 7: isDel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIENDS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friends entity) {
        // Clearing is needed because a null field skips its bind call. Without the clear, that
        // slot of a reused statement would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }

        String memberPosition = entity.getMemberPosition();
        if (memberPosition != null) {
            stmt.bindString(7, memberPosition);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // Example: isDel true binds 1 and false binds 0. readEntity turns any non-zero value
            // back into true.
            stmt.bindLong(8, isDel ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Friends readEntity(Cursor cursor, int offset) {
        // offset shifts every read. With offset 3, id is read from column 3 and IS_DEL from column
        // 10.
        Friends entity = new Friends( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // memberPosition
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isDel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Friends entity, int offset) {
        // Every field is set, null included, so no value from the row the object held before
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMemberPosition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsDel(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Friends entity, long rowId) {
        // For an INTEGER PRIMARY KEY, rowId is the same value as _id, so the entity now carries
        // its key for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Friends entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class the entity has setters, so it may fill an existing object and write
        // the key into it after an insert.
        return true;
    }

}
