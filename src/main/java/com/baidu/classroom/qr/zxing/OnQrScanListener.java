/*
 * Callback interface through which a QR scan hands back its decoded text as a string.
 */
package com.baidu.classroom.qr.zxing;

public interface OnQrScanListener {
    public void onScanResult(String result);
}
