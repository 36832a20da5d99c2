/*
 * Holds the team member accounts and a share link.
 */
package com.lordemex.channel.bean.entity;

import java.util.List;

/**
 * 我的团队
 */
public class Team extends BaseInfo {
    /**
     * Not initialised, so it is null until assigned.
     */
    public List<Account> data;
    public String share_url;
}
