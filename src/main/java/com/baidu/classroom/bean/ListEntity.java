/*
 * Serializable contract for types exposing a list of unknown element type.
 */
package com.baidu.classroom.bean;

import java.io.Serializable;
import java.util.List;

public interface ListEntity extends Serializable {
	public List<?> getList();
}
