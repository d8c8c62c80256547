/*
 * Student record of public fields; name and class number start empty, sortKey starts null and
 * isCheck false.
 */
package com.baidu.classroom.bean;

import com.evrira.doyao.skeleton.model.BaseModel;

/**
 * 学生
 */
public class Student extends BaseModel {
	
	private static final long serialVersionUID = 4746383945165321076L;
	
	/**
	 * 名称
	 */
	public String name = "";

	/**
	 * 学号
	 */
	public String classNumber = "";

	public boolean isCheck;

	/**
	 * 索引
	 */
	public String sortKey;
}
