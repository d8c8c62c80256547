/*
 * Serializable base type with a fixed serialVersionUID and no fields.
 */
package com.baidu.classroom.bean;

import java.io.Serializable;

public class BaseModel implements Serializable{

	private static final long serialVersionUID = -449234165043167361L;

}
