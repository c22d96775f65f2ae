/*
 * Serializable holder for the result of a resumable attachment transfer: the attachment id, the
 * length already submitted, the length not yet submitted, whether submission finished, and an
 * error message, exposed through plain getters and setters with no further logic.
 */
package com.quavemex.util.breakpoint;

import java.io.Serializable;

/**
 * 
 * @description (类描述) 附件文件断点传输返回结果
 */
public class AttachmentResultData implements Serializable{
	/**
	 * 附件id
	 */
	private java.lang.Long attachmentId;
	/**
	 * 断点开始位置 、已提交长度(上传成功的大小)
	 */
	private long breakNum;
	/**
	 * 未提交长度(未上传成功的大小
	 */
	private long unSubmitNum;
	/**
	 * 是否提交完毕
	 */
	private boolean submitResult;
	/**
	 * 错误信息
	 */
	private String errorMsg;
	
	
	/**
	 * attachmentId is a boxed Long and can be null when unset, while the primitive counters
	 * default to 0 and submitResult to false.
	 */
	public java.lang.Long getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(java.lang.Long attachmentId) {
		this.attachmentId = attachmentId;
	}
	public long getBreakNum() {
		return breakNum;
	}
	public void setBreakNum(long breakNum) {
		this.breakNum = breakNum;
	}
	public long getUnSubmitNum() {
		return unSubmitNum;
	}
	public void setUnSubmitNum(long unSubmitNum) {
		this.unSubmitNum = unSubmitNum;
	}
	public boolean isSubmitResult() {
		return submitResult;
	}
	public void setSubmitResult(boolean submitResult) {
		this.submitResult = submitResult;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
