/*
 * Holds one QR code value returned as a string.
 */
package com.yb315.ct.bean;

public class QrCodeBean {
    public String qr_code;
}
