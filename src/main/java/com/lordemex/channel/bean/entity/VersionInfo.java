/*
 * Holds release data: minimum and current version codes, download URL, text, and allowed hosts.
 */
package com.lordemex.channel.bean.entity;

import java.util.List;

//新版本信息
public class VersionInfo extends BaseInfo {

    public int mincode;
    public int versioncode;
    public String url;
    public String version;
    public String title;
    public String desc;
    public String releasetime;
    public String img_url;
    /**
     * Not initialised, so it is null until assigned.
     */
    public List<String> allowedHost;

}
