/*
 * Carries one CONTACTS row: eleven stored fields, filled column by column through the full
 * constructor or the setters, plus one screen-only flag. All stored fields are object types, so
 * each can be null and maps to a NULL column.
 */
package com.green.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "CONTACTS": one address-book entry of the phone, kept per user (userId =
 * the user's mid); mId is the entry's platform account, if any, friendStatus its relation (-1..3),
 * and isInput marks an entry already imported as a customer.
 */
public class Contacts implements Serializable {

    /**
     * Null until the entity is inserted; ContactsDao then sets it from the row id SQLite assigns.
     */
    private Long id;
    private String userId;
    private String mId;
    private String userName;
    private String userNickName;
    private String userMobile;
    private String userIconPath;
    private String userNameFirst;
    private String userNameShort;
    /**
     * Boxed, so the value can be unknown (null) rather than false; it is stored as 1 or 0.
     */
    private Boolean isInput;
    /**
     * An Integer, so a missing status reads back as null, not 0.
     */
    private Integer friendStatus;

    /** Check mark in multi-select lists; not stored. */
    public boolean isCb;

    public Contacts() {
    }

    /**
     * Every field other than id starts null, and isCb starts false.
     */
    public Contacts(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order of CONTACTS, id first, which is the order in which
     * ContactsDao.readEntity passes cursor values. isCb is not among them and stays false.
     */
    public Contacts(Long id, String userId, String mId, String userName, String userNickName, String userMobile, String userIconPath, String userNameFirst, String userNameShort, Boolean isInput, Integer friendStatus) {
        this.id = id;
        this.userId = userId;
        this.mId = mId;
        this.userName = userName;
        this.userNickName = userNickName;
        this.userMobile = userMobile;
        this.userIconPath = userIconPath;
        this.userNameFirst = userNameFirst;
        this.userNameShort = userNameShort;
        this.isInput = isInput;
        this.friendStatus = friendStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    public String getUserNameFirst() {
        return userNameFirst;
    }

    public void setUserNameFirst(String userNameFirst) {
        this.userNameFirst = userNameFirst;
    }

    public String getUserNameShort() {
        return userNameShort;
    }

    public void setUserNameShort(String userNameShort) {
        this.userNameShort = userNameShort;
    }

    public Boolean getIsInput() {
        return isInput;
    }

    public void setIsInput(Boolean isInput) {
        this.isInput = isInput;
    }

    public Integer getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(Integer friendStatus) {
        this.friendStatus = friendStatus;
    }
}
