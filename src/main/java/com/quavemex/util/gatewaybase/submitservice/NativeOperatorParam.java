/*
 * Plain holder for one queued submission: payload, HTTP type, target and host URLs, submit type,
 * row id and related object id, plus outcome fields for error code and message, the submit result
 * and a chunk count. It has only fields and accessors, with no logic of its own.
 */
package com.quavemex.util.gatewaybase.submitservice;

import com.quavemex.util.AnnotationColumns;

public class NativeOperatorParam {

	/**
	 * Starts at -1, i.e. no chunk count has been set.
	 */
	public int breadkNum = -1;
	public String errorMsg;
	public boolean isSubmitResult;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isSubmitResult() {
		return this.isSubmitResult;
	}

	public void setSubmitResult(boolean submitResult) {
		this.isSubmitResult = submitResult;
	}

	public int getBreadkNum() {
		return breadkNum;
	}

	public void setBreadkNum(int breadkNum) {
		this.breadkNum = breadkNum;
	}

	/**
	 * Data, SubmitType, hostUrl and ObjectId share their names with keys that
	 * MiipDataProviderHelper writes into ContentValues.
	 */
	private String Data;
	private int HttpType;
	private boolean isResp;
	private String url;
	private int SubmitType;
	private String errorMessage;
	private int errorCode;
	private String hostUrl;
	private long _id;

	/**
	 * Only these two fields carry AnnotationColumns.
	 */
	@AnnotationColumns
	private Long submitUserId;
	@AnnotationColumns
	private String submitUserCompanyName;
	/**
	 * Boxed Long, so unlike _id it can be null.
	 */
	private Long ObjectId;

	public Long getSubmitUserId() {
		return submitUserId;
	}

	public void setSubmitUserId(Long submitUserId) {
		this.submitUserId = submitUserId;
	}

	public String getsubmitUserCompanyName() {
		return submitUserCompanyName;
	}

	public void setSubmitUserCompanyName(String submitUserCompanyName) {
		this.submitUserCompanyName = submitUserCompanyName;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}



	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public int getSubmitType() {
		return SubmitType;
	}

	public void setSubmitType(int submitType) {
		SubmitType = submitType;
	}

	public String getUrl() {
		return url;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	
	
	
	public void setUrl(String url) {
		this.url = url;
	}

	public int getHttpType() {
		return HttpType;
	}

	public void setHttpType(int httpType) {
		this.HttpType = httpType;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		this.Data = data;
	}

	public boolean isResp() {
		return isResp;
	}

	public void setResp(boolean isResp) {
		this.isResp = isResp;
	}

	public Long getObjectId() {
		return ObjectId;
	}

	public void setObjectId(Long objectId) {
		this.ObjectId = objectId;
	}

}
