/*
 * Entity for one uploaded segment of a file: its id, display and stored names, extension, phone
 * path, Base64 segment data, upload position and, on the last segment only, the total size.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

/**
 * 附件，断点上传时每一段连同上传位置一起提交
 */
@AnnotationTables
public class T_Attachment {

	/**
	 * SqliteHelper reads isPrimary, not isMain, so for it this is an ordinary column that
	 * toContentValues writes.
	 */
	@AnnotationColumns(isMain = true)
	private long attachment_id;

	public long getAttachment_id() {
		return attachment_id;
	}

	public void setAttachment_id(long attachment_id) {
		this.attachment_id = attachment_id;
	}

	/**
	 * 显示的文件名，带扩展名
	 */
	@AnnotationColumns
	private String displayname;

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	@AnnotationColumns
	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@AnnotationColumns
	private String fileextension;

	public void setFileextension(String fileextension) {
		this.fileextension = fileextension;
	}

	/**
	 * 手机上的文件路径
	 */
	@AnnotationColumns
	private String mobilefilepath;

	public String getMobilefilepath() {
		return mobilefilepath;
	}

	public void setMobilefilepath(String mobilefilepath) {
		this.mobilefilepath = mobilefilepath;
	}

	/**
	 * 本段内容，Base64编码
	 */
	@AnnotationColumns
	private String filedata;

	public void setFiledata(String filedata) {
		this.filedata = filedata;
	}

	/**
	 * 已上传到的位置
	 */
	@AnnotationColumns
	private int currentposition;

	public int getCurrentposition() {
		return currentposition;
	}

	public void setCurrentposition(int currentposition) {
		this.currentposition = currentposition;
	}

	/**
	 * 文件大小，只在最后一段中设置
	 */
	@AnnotationColumns
	private Integer filesize;

	/**
	 * An Integer, so segments without a size store NULL and read back as null.
	 */
	public Integer getFilesize() {
		return filesize;
	}

	public void setFileSize(Integer filesize) {
		this.filesize = filesize;
	}

}
