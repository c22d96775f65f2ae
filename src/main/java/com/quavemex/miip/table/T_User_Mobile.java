/*
 * Entity describing a logged-in user and the device: ids, login name and password, IMEI and IMSI,
 * app version and package, build and OS version fields, MAC address, and screen resolution and
 * size. Only user_id has a getter; the other fields are set through setters or filled by
 * SqliteHelper's toObjects through reflection.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

/**
 * 登录用户及其终端信息
 */
@AnnotationTables
public class T_User_Mobile {

	/**
	 * No field is marked primary, so the table has no declared key and lookups such as
	 * queryByPrimary must name user_id or another column.
	 */
	@AnnotationColumns
	private long user_id;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	@AnnotationColumns
	private String user_code;

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	@AnnotationColumns
	private String loginname;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	@AnnotationColumns
	private String user_password;

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	@AnnotationColumns
	private String imei;

	public void setImei(String imei) {
		this.imei = imei;
	}

	@AnnotationColumns
	private String imsi;

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * versioncode is a String and becomes TEXT, while applicationversion below is an int and
	 * becomes INTEGER unless the annotation gives a type.
	 */
	@AnnotationColumns
	private String versioncode;

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	@AnnotationColumns
	private int applicationversion;

	public void setApplicationversion(int applicationversion) {
		this.applicationversion = applicationversion;
	}

	@AnnotationColumns
	private String packagename;

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	/**
	 * The build_ fields are plain strings, each stored in its own TEXT column.
	 */
	@AnnotationColumns
	private String build_board;

	public void setBuild_board(String build_board) {
		this.build_board = build_board;
	}

	@AnnotationColumns
	private String build_brand;

	public void setBuild_brand(String build_brand) {
		this.build_brand = build_brand;
	}

	@AnnotationColumns
	private String build_display;

	public void setBuild_display(String build_display) {
		this.build_display = build_display;
	}

	@AnnotationColumns
	private String build_id;

	public void setBuild_id(String build_id) {
		this.build_id = build_id;
	}

	@AnnotationColumns
	private String build_manufacturer;

	public void setBuild_manufacturer(String build_manufacturer) {
		this.build_manufacturer = build_manufacturer;
	}

	@AnnotationColumns
	private String build_model;

	public void setBuild_model(String build_model) {
		this.build_model = build_model;
	}

	@AnnotationColumns
	private String build_product;

	public void setBuild_product(String build_product) {
		this.build_product = build_product;
	}

	@AnnotationColumns
	private String version_incremental;

	public void setVersion_incremental(String version_incremental) {
		this.version_incremental = version_incremental;
	}

	@AnnotationColumns
	private String version_release;

	public void setVersion_release(String version_release) {
		this.version_release = version_release;
	}

	@AnnotationColumns
	private String version_sdk;

	public void setVersion_sdk(String version_sdk) {
		this.version_sdk = version_sdk;
	}

	/**
	 * Held as a String, so it is stored as TEXT like the other version fields.
	 */
	@AnnotationColumns
	private String version_sdk_int;

	public void setVersion_sdk_int(String version_sdk_int) {
		this.version_sdk_int = version_sdk_int;
	}

	@AnnotationColumns
	private String mac;

	public void setMac(String mac) {
		this.mac = mac;
	}

	@AnnotationColumns
	private String terminal_resolution;

	public void setTerminal_resolution(String terminal_resolution) {
		this.terminal_resolution = terminal_resolution;
	}

	@AnnotationColumns
	private String terminal_size;

	public void setTerminal_size(String terminal_size) {
		this.terminal_size = terminal_size;
	}

}
