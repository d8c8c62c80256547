/*
 * Holds shared string keys as public constants; nothing in this class reads or sets them.
 */
package com.baidu.classroom.scaner.util;

/** 
 * @ClassName: CommonUtils 
 * @Description: 应用此类规定了一部分公用的字段
 *  
 */
public class CommonUtils {

	public final static String SCANBC = "scanbc";
	public final static String LISTBYTYPE = "listbytype";
	public final static String TYPELIST = "typelist";
	public final static String LISTBYDATE = "listbydate";
	
	public final static String SINFO = "sinfo";
}
