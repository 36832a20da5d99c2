/*
 * Maps Areas to the AREAS table with a text primary key: createTable defines eight columns,
 * bindValues writes an entity's fields into a statement, and the two readEntity methods turn a
 * cursor row back into an entity. Each field keeps one position throughout: Property ordinal i,
 * cursor column offset+i and bind index i+1. The key is the entity's own string id rather than a
 * SQLite row id, so the caller must set id before inserting, and nothing is written back after the
 * insert.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AREAS" (provinces, cities and districts, filled from assets/dbfile/areas.sql).
 */
public class AreasDao extends AbstractDao<Areas, String> {

    public static final String TABLENAME = "AREAS";

    /**
     * Properties of entity Areas.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Level = new Property(3, int.class, "level", false, "LEVEL");
        public final static Property Orders = new Property(4, int.class, "orders", false, "ORDERS");
        public final static Property Pinyin = new Property(5, String.class, "pinyin", false, "PINYIN");
        public final static Property NameFirst = new Property(6, String.class, "nameFirst", false, "NAME_FIRST");
        public final static Property PinyinFirst = new Property(7, String.class, "pinyinFirst", false, "PINYIN_FIRST");
    }

    public AreasDao(DaoConfig config) {
        super(config);
    }

    public AreasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so it is not an alias of the row id: a plain insert
        // with a null or repeated id is rejected rather than given a generated key. LEVEL and
        // ORDERS are NOT NULL to match the int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"AREAS\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"NAME\" TEXT," + // 2: name
                "\"LEVEL\" INTEGER NOT NULL," + // 3: level
                "\"ORDERS\" INTEGER NOT NULL," + // 4: orders
                "\"PINYIN\" TEXT," + // 5: pinyin
                "\"NAME_FIRST\" TEXT," + // 6: nameFirst
                "\"PINYIN_FIRST\" TEXT);"); // 7: pinyinFirst
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREAS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Areas entity) {
        // The statement is reused for many entities, so it is cleared first. Each field skipped
        // below then binds NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // These are bound without a null check because the fields are ints. The bind index is the
        // ordinal plus one, e.g. level is Property 3, cursor column offset+3, bind index 4.
        stmt.bindLong(4, entity.getLevel());
        stmt.bindLong(5, entity.getOrders());

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }

        String nameFirst = entity.getNameFirst();
        if (nameFirst != null) {
            stmt.bindString(7, nameFirst);
        }

        String pinyinFirst = entity.getPinyinFirst();
        if (pinyinFirst != null) {
            stmt.bindString(8, pinyinFirst);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Areas readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, which lets the same code read a
        // row joined with other tables. The int columns are read without isNull because they are
        // NOT NULL.
        Areas entity = new Areas( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // level
            cursor.getInt(offset + 4), // orders
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pinyin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameFirst
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // pinyinFirst
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Areas entity, int offset) {
        // Overwrites every field of an existing instance, null text fields included, so a
        // refreshed entity holds exactly what the row holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLevel(cursor.getInt(offset + 3));
        entity.setOrders(cursor.getInt(offset + 4));
        entity.setPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameFirst(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPinyinFirst(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(Areas entity, long rowId) {
        // rowId is ignored: the key is the string id already in the entity, so there is nothing to
        // copy back.
        return entity.getId();
    }

    @Override
    public String getKey(Areas entity) {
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
