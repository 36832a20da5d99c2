/*
 * Public fields hold a page call's callback name, action, arguments, message and code.
 */
package com.lordemex.channel.html;

import com.lordemex.channel.bean.entity.BaseInfo;

/**
 * H5的回调对象
 */

public class HtmlMethod extends BaseInfo {
     public String callback;
     public String action;
     public Object args;
     public String msg;
     public int code;
}
