/*
 * Holds a list of any element type and returns it through ListEntity.
 */
package com.baidu.classroom.bean;

import java.util.List;

public class BaseEntity implements ListEntity {

	private List<?> courseList;

	public List<?> getList() {
		return courseList;
	}
	
	public void setList(List<?> list){
		courseList=list;
	}

}
