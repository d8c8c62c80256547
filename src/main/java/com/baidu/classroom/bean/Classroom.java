/*
 * Classroom record of public mutable fields; id, student count and status start at zero, name and
 * subject at null.
 */
package com.baidu.classroom.bean;

import com.evrira.doyao.skeleton.model.BaseModel;

/**
 * 教室
 */
public class Classroom extends BaseModel {

	private static final long serialVersionUID = 6037953731402035859L;

	/**
	 * 教室编号
	 */
	public int id = 0;

	/**
	 * 教室名称
	 */
	public String name;
	
	/**
	 * 科目
	 */
	public String subject;

	/**
	 * 学生数量
	 */
	public int stuNum = 0;

	
	public int status=0;
}
