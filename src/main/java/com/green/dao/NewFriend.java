/*
 * Holds one row of the NEW_FRIEND table as a plain bean. NewFriendDao builds it from a cursor
 * through the nine-argument constructor and reads it back through the getters for inserts and
 * updates. Fields are boxed so that null maps to a NULL column. id is the row key, and
 * NewFriendDao writes it in after an insert.
 */
package com.green.dao;

/**
 * Entity mapped to table "NEW_FRIEND": a friend request to the user (userId) from authorId; isRead 0/1,
 * updateTime in milliseconds.
 */
public class NewFriend {

    private Long id;
    private String userId;
    private String authorId;
    private String authorName;
    private String authorAvatar;
    private String authorDesc;
    /**
     * This class defines no values for status; it is stored unchanged in the INTEGER column
     * STATUS.
     */
    private Integer status;
    /**
     * An Integer, not a Boolean, so it is stored exactly as given: 0 stays 0 and 1 stays 1. There
     * is no non-zero-is-true conversion like the one used for isDel in Friends.
     */
    private Integer isRead;
    private Long updateTime;

    public NewFriend() {
    }

    public NewFriend(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches columns 0 to 8 as NewFriendDao.readEntity reads them.
     */
    public NewFriend(Long id, String userId, String authorId, String authorName, String authorAvatar, String authorDesc, Integer status, Integer isRead, Long updateTime) {
        this.id = id;
        this.userId = userId;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorAvatar = authorAvatar;
        this.authorDesc = authorDesc;
        this.status = status;
        this.isRead = isRead;
        this.updateTime = updateTime;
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

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getAuthorDesc() {
        return authorDesc;
    }

    public void setAuthorDesc(String authorDesc) {
        this.authorDesc = authorDesc;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
