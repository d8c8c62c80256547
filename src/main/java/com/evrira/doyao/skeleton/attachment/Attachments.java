/*
 * Holds one attachment record: its id, name, type code, category, extra category text, download
 * URL and size. Gson fills it from JSON, reading the name from the "name" key and the type from
 * the "type" key. The object is Serializable, so it can be passed whole. Lists of attachments sort
 * by category, smallest first.
 */
package com.evrira.doyao.skeleton.attachment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attachments  implements Serializable, Comparable<Attachments> {
	private String attachmentId;

	/**
	 * The field names differ from the JSON keys, so these annotations map them. Removing one
	 * leaves that field at null or 0 after parsing.
	 */
	@SerializedName("name")
	private String attachmentName;

	@SerializedName("type")
	private int attachmentType;

	private int category;

	private String category_extend; // 扩展信息

	private String url;

	private long size;

	public Attachments(String attachmentId, String attachmentName,
			int attachmentType, int category, String category_extend, long size, String url) {

		this.attachmentId = attachmentId;
		this.attachmentName = attachmentName;
		this.attachmentType = attachmentType;
		this.category = category;
		this.category_extend = category_extend;
		this.size = size;
		this.url = url;
	}
	
	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategory_extend() {// category extend
		return category_extend;
	}

	public void setCategory_extend(String category_extend) {
		this.category_extend = category_extend;
	}

	public String getUrl() { // attachment url
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int compareTo(Attachments another) {
		// The order uses only category; `another` must not be null. Example: categories 2 and 5
		// give -1, and 5 and 5 give 0. Because equal categories return 0, a stable sort keeps
		// attachments of one category in their input order.
		int n = another.getCategory();
		return getCategory() < n ? -1 : getCategory() == n ? 0 : 1;
	}
}
