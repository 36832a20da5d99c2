/*
 * Holds a single QR code URL.
 */
package com.lordemex.channel.bean.entity;

public class QrCode extends BaseInfo {
    public String url;
}
