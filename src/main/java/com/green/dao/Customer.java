/*
 * Holds one customer both as a CUSTOMER row and as an object built from server data. Sixteen
 * fields match the table's columns in the full constructor's order; the rest hold per-screen
 * values with no column. CustomerDao reads and writes only the sixteen stored fields, so the extra
 * fields are at their initial values on each entity it builds.
 */
package com.green.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "CUSTOMER". Gson fills it from the server's JSON, so the field names are
 * the JSON keys; userId, isDel and nameShort are kept locally only.
 */
public class Customer implements Serializable {

    /**
     * Null until inserted; CustomerDao then sets it to the row id SQLite assigns.
     */
    private Long id;
    private String name;
    private String mobile;
    private Integer sex;
    private String birthday;
    private String card_type;
    private String id_card;
    private String province;
    private String address;
    private String email;
    private String img;
    private String remarks;
    private String userId;
    /**
     * A boxed Boolean: null means not known and is stored as NULL, otherwise as 1 or 0.
     */
    private Boolean isDel;
    private String nameShort;
    /**
     * Public, unlike the other stored fields, but still a column: CustomerDao reads and writes it
     * through getNameFirst and setNameFirst.
     */
    public String nameFirst;

    // Not stored: follow-up group (1 wait, 3 attention, 4 policy), product kinds "1|2|3", the
    // check mark of multi-select lists, and the management list's counts.
    public int group;
    public String cus_type;
    /**
     * Initialised to false, so unboxing it on a new object cannot throw. Entities built by
     * CustomerDao get this false too, since it has no column.
     */
    public Boolean isCb = false;
    /**
     * There is no setter here: only code that writes the private field directly, such as
     * reflection-based JSON parsing, can give expireNum and amount a value.
     */
    private String expireNum;
    private String amount;

    public Customer() {
    }

    public Customer(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the CUSTOMER column order that CustomerDao.readEntity follows. group,
     * cus_type, isCb, expireNum and amount keep their initial values.
     */
    public Customer(Long id, String name, String mobile, Integer sex, String birthday, String card_type, String id_card, String province, String address, String email, String img, String remarks, String userId, Boolean isDel, String nameShort, String nameFirst) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.sex = sex;
        this.birthday = birthday;
        this.card_type = card_type;
        this.id_card = id_card;
        this.province = province;
        this.address = address;
        this.email = email;
        this.img = img;
        this.remarks = remarks;
        this.userId = userId;
        this.isDel = isDel;
        this.nameShort = nameShort;
        this.nameFirst = nameFirst;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getIsDel() {
        return isDel;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

    public String getNameShort() {
        return nameShort;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getExpireNum() {
        return expireNum;
    }

    public String getAmount() {
        return amount;
    }

}
