/*
 * Groups app-wide constants: integer message codes for the QR decode cycle, error and product
 * result codes, storage paths, flag strings, and nested holders for update, click, statistics and
 * popup keys. The nested classes are non-static inner classes, but their fields are compile-time
 * constants, so code reads them as Constant.Net.UPDATE_URL and the like without creating an
 * instance.
 */
package com.baidu.classroom.scaner.util;

/** 
 * @ClassName: Constant 
 * @Description: 应用常量
 *  
 */
public class Constant {

	
	public static final String STR_BLANK = "";
	/**
	 * The QRCODE_* values run 0 to 5 and must stay distinct from each other, since each names a
	 * separate step of the decode cycle.
	 */
	public static final int QRCODE_QUIT = 0;
	public static final int QRCODE_AUTO_FOCUS = 1;
	public static final int QRCODE_DECODE= 2;
	public static final int QRCODE_DECODE_FAILED= 3;
	public static final int QRCODE_DECODE_SUCCEED= 4;
	public static final int QRCODE_RESTART_PREVIEW = 5;

	
	// 错误码
	public static final int ERROR_NET_MAIN = 20;
	/**
	 * Error codes continue from 20 to 24, apart from the 10 to 12 product results below, so both
	 * sets can be told apart by value.
	 */
	public static final int ERROR_NET_SEARCH = 21;
	public static final int KEY_SEARCH_FAIL = 22;
	public static final int ERROR_UNFOUND = 23;
	public static final int ERROR_NET_SCAN = 24;
	
	/**
	 * Product lookup outcomes, kept separate from the error codes above.
	 */
	public static final int PRODUCT_NOT_FOUND = 10;
	public static final int PRODUCT_NOT_HARM = 11;
	public static final int PRODUCT_HARM_INFO = 12;
	

	public static final String KH_PATH = "/khealth/";
	/**
	 * An absolute path, unlike KH_PATH, which is a relative segment meant to be appended to some
	 * root.
	 */
	public static final String KH_LOG_PATH = "/sdcard/khealth/";
	
	/**
	 * Flags are stored as the strings "1" and "0", not as booleans.
	 */
	public static final String NEWER_1 = "1";
	public static final String NEWER_0 = "0";
	
	public static final String CLICK_EPORT_ACTIVE = "REPORT_ACTIVE";
	
	public class Net {
		/** url_param  检查升级url*/
		public static final String UPDATE_URL = "http://update.example/messenger-front-mobile/getj";
		
	}
	/**点击**/
	public class Click {
		public static final String SETTING = "SETTING";
		
		public static final String CATEGORY = "CATEGORY";
		
		public static final String TEXTVR = "TEXTVR_";
		
		public static final String IMG_CLEAN_Y = "IMG_CLEAN_Y";
		
		public static final String IMG_CLEAN_N = "IMG_CLEAN_N";
	}
	/** 更新升级 */
	public class Update {
		
		/** 通知更新对话框,不再提醒标示符*/
		public static final String NO_POP = "update_no_pop";
	}
	
	/** 统计事件名 */
	public class Statistics {
		
		public static final String CLK_AD = "CLK_AD";
		public static final String CLK_AD_CLOSE = "CLK_AD_CLOSE";
		public static final String CLK_MSG = "CLK_MSG";
		public static final String CLK_MSG_CLOSE = "CLK_MSG_CLOSE";	
		public static final String CLK_MOD_TAB_ALARM = "CLK_MOD_TAB_ALARM";	
		public static final String APP_OPEN_NOTIFI = "CLICK_OPEN_NOTIFI";
	    public static final String APP_OPEN_WIGET = "CLICK_OPEN_WIGET";
	}
	
	/** 弹窗或通知栏消息 */
	public class PopupSys {
		/**
		 * The two popup type codes are integer values, while TYPE_K_DESK_MSG and TYPE_K_UPDATE are
		 * string type names; nothing in this class links one form to the other.
		 */
		public static final int TYPE_DESK_MSG = 65539;
		public static final int TYPE_UPDATE = 65538;	
		public static final String OEM = "example_oem";
		public static final String PRODUCT = "khealth";
		public static final String OS = "Android";
		public static final String TYPE_K_DESK_MSG = "msg_mobile_client";
	    public static final String TYPE_K_UPDATE = "upgrade_mobile_client";   
	    /**
	     * File names for properties files, one each for notification messages, desk messages and
	     * version data.
	     */
	    public static final String PROPERTIES_NOTIFI_MSG = "notifi_msg.properties";
	    public static final String PROPERTIES_DESK_MSG = "desk_msg.properties";
	    public static final String PROPERTIES_UPDATE = "version.properties";
	}
	
}
