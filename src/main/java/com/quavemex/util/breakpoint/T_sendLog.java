/*
 * Carries one log upload chunk: file name, user id and Base64 content. Only postData has a getter,
 * so the other two cannot be read back through this class.
 */
package com.quavemex.util.breakpoint;

/**
 * 上传日志时每次提交的数据
 */
public class T_sendLog {
	/**
	 * 日志文件名
	 */
	private String filName;
	/**
	 * 当前用户id
	 */
	private long userID;
	/**
	 * Base64编码后的日志内容
	 */
	private String postData = "";

	public void setFilName(String filName) {
		this.filName = filName;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}
