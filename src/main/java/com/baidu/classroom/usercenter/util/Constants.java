/*
 * Holds one shared string constant, RECEIVE_NEW_MSG, for other code to match on.
 */
package com.baidu.classroom.usercenter.util;

public class Constants {

    public static final String RECEIVE_NEW_MSG = "receive_new_msg";
}
