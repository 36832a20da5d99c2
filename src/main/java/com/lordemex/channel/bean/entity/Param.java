/*
 * Holds a name and id pair; it does not extend BaseInfo.
 */
package com.lordemex.channel.bean.entity;

public class Param {
    public String name;
    public String id;
}
