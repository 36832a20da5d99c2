/*
 * Maps Customer to the CUSTOMER table, keyed by the SQLite row id. createTable defines sixteen
 * columns, bindValues copies an entity's stored fields into a statement, readKey and the two
 * readEntity methods turn a cursor row back into an entity, and updateKeyAfterInsert writes the
 * generated id into the entity. Every field keeps one position across all of them: Property
 * ordinal i, cursor column offset+i and bind index i+1, e.g. nameFirst is ordinal 15, column
 * offset+15 and bind index 16. The unstored Customer fields never pass through this class.
 */
package com.green.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOMER" (the user's customers, synced from the server).
 */
public class CustomerDao extends AbstractDao<Customer, Long> {

    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        /**
         * These Property constants can be used in QueryBuilder conditions, e.g.
         * Properties.UserId.eq(someUserId) limits a query to one user's customers.
         */
        public final static Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(4, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Card_type = new Property(5, String.class, "card_type", false, "CARD_TYPE");
        public final static Property Id_card = new Property(6, String.class, "id_card", false, "ID_CARD");
        public final static Property Province = new Property(7, String.class, "province", false, "PROVINCE");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Img = new Property(10, String.class, "img", false, "IMG");
        public final static Property Remarks = new Property(11, String.class, "remarks", false, "REMARKS");
        public final static Property UserId = new Property(12, String.class, "userId", false, "USER_ID");
        public final static Property IsDel = new Property(13, Boolean.class, "isDel", false, "IS_DEL");
        public final static Property NameShort = new Property(14, String.class, "nameShort", false, "NAME_SHORT");
        public final static Property NameFirst = new Property(15, String.class, "nameFirst", false, "NAME_FIRST");
    }

    public CustomerDao(DaoConfig config) {
        super(config);
    }

    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is an alias of the row id, so a Customer inserted with id null
        // gets the next free id. No other column is NOT NULL, so any other field can be saved as
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MOBILE\" TEXT," + // 2: mobile
                "\"SEX\" INTEGER," + // 3: sex
                "\"BIRTHDAY\" TEXT," + // 4: birthday
                "\"CARD_TYPE\" TEXT," + // 5: card_type
                "\"ID_CARD\" TEXT," + // 6: id_card
                "\"PROVINCE\" TEXT," + // 7: province
                "\"ADDRESS\" TEXT," + // 8: address
                "\"EMAIL\" TEXT," + // 9: email
                "\"IMG\" TEXT," + // 10: img
                "\"REMARKS\" TEXT," + // 11: remarks
                "\"USER_ID\" TEXT," + // 12: userId
                "\"IS_DEL\" INTEGER," + // 13: isDel
                "\"NAME_SHORT\" TEXT," + // 14: nameShort
                "\"NAME_FIRST\" TEXT);"); // 15: nameFirst
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table discards every stored customer; with ifExists false it fails when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        // The compiled statement is reused for each entity. Without clearing, a field that is null
        // here would keep the previous customer's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id binds nothing, leaving NULL, so SQLite generates the key.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            // Numbers and booleans bind as longs; a null sex stays NULL rather than 0.
            stmt.bindLong(4, sex);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(5, birthday);
        }

        String card_type = entity.getCard_type();
        if (card_type != null) {
            stmt.bindString(6, card_type);
        }

        String id_card = entity.getId_card();
        if (id_card != null) {
            stmt.bindString(7, id_card);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(8, province);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(11, img);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(12, remarks);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(13, userId);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // Stored as 1 for true and 0 for false, since SQLite has no boolean type.
            stmt.bindLong(14, isDel ? 1L : 0L);
        }

        String nameShort = entity.getNameShort();
        if (nameShort != null) {
            stmt.bindString(15, nameShort);
        }

        String nameFirst = entity.getNameFirst();
        if (nameFirst != null) {
            // Index 16 is the last parameter, for Property 15. A new column goes after it here and
            // in createTable, readEntity and Properties.
            stmt.bindString(16, nameFirst);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL there gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        // offset is the first of this entity's columns in the row, so the same code reads a plain
        // query row (offset 0) or a row that joins other tables. Each NULL column becomes null, so
        // sex and isDel may come back null.
        Customer entity = new Customer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // card_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // id_card
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // province
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // img
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // remarks
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // userId
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isDel
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // nameShort
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // nameFirst
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        // Overwrites every stored field of an existing Customer, nulls included; the unstored
        // fields keep whatever the instance already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCard_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setId_card(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProvince(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImg(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemarks(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // getShort != 0 turns the stored number back into a Boolean: 1 gives true, 0 gives false,
        // and NULL gives null.
        entity.setIsDel(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setNameShort(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNameFirst(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(Customer entity, long rowId) {
        // Writes the row id SQLite chose back into the entity, so after insert getId() matches the
        // row. For example, inserting into a table whose highest _id is 41 normally gives 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Customer entity) {
        // Returns null for a null entity rather than failing; an entity not yet inserted also
        // gives null.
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
