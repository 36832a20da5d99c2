/*
 * Holds one row of the FRIENDS table as a plain bean. FriendsDao builds it from a cursor through
 * the eight-argument constructor and reads it back through the getters when binding SQL. Every
 * field is a boxed type, so null stands for a NULL column. id is the row key, and FriendsDao
 * writes the new row id into it after an insert.
 */
package com.green.dao;

/**
 * Entity mapped to table "FRIENDS": one friend (mid, from an Account) of the user (userId).
 */
public class Friends {

    private Long id;
    private String userId;
    private String mid;
    private String nickName;
    private String avatar;
    private String mobile;
    private String memberPosition;
    /**
     * Stored as 1 or 0 in the INTEGER column IS_DEL, and null stays NULL, so there are three
     * possible states.
     */
    private Boolean isDel;

    public Friends() {
    }

    public Friends(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches columns 0 to 7 as FriendsDao.readEntity reads them.
     */
    public Friends(Long id, String userId, String mid, String nickName, String avatar, String mobile, String memberPosition, Boolean isDel) {
        this.id = id;
        this.userId = userId;
        this.mid = mid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.mobile = mobile;
        this.memberPosition = memberPosition;
        this.isDel = isDel;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMemberPosition() {
        return memberPosition;
    }

    public void setMemberPosition(String memberPosition) {
        this.memberPosition = memberPosition;
    }

    public Boolean getIsDel() {
        return isDel;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }
}
