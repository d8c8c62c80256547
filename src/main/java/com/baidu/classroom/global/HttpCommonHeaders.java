/*
 * Declares a class with no fields or methods.
 */
package com.baidu.classroom.global;

public class HttpCommonHeaders {
}
