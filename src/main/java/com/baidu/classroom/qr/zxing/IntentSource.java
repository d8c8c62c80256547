package com.baidu.classroom.qr.zxing;

// All source codes this app got^^
enum IntentSource {

  /**
   * Names where a scan request came from; NONE covers any caller not listed here.
   */
  NATIVE_APP_INTENT,    // From ZXing application
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE                  // From an unknown source, like a web browser

}
