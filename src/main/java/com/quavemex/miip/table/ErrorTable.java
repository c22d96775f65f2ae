/*
 * Entity recording a failed submission: the failed record's id and type, the error code and
 * message, the submitting user, and the request's data, HTTP type, host, url and submit type.
 * setObject turns a stored row back into a NativeOperatorParam so the request can be sent again.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;
import com.quavemex.util.gatewaybase.submitservice.NativeOperatorParam;

/**
 * 提交失败的记录，作为日志提交
 */
@AnnotationTables
public class ErrorTable {

	/**
	 * Database-assigned; setObject passes it on as the parameter's _id.
	 */
	@AnnotationColumns(isPrimary = true)
	private long _id;

	/**
	 * 提交失败记录的_id
	 */
	@AnnotationColumns
	private long Submit_id;

	public void setSubmit_id(long submit_id) {
		Submit_id = submit_id;
	}

	/**
	 * 提交失败记录的类型：1业务数据，2附件
	 */
	@AnnotationColumns
	private int originalType;

	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}

	@AnnotationColumns
	private int ErrorCode;

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	@AnnotationColumns
	private String ErrorMessage;

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	/**
	 * A Long, so an unset user is stored as NULL rather than 0.
	 */
	@AnnotationColumns
	private Long submitUserId;

	public void setSubmitUserId(Long submitUserId) {
		this.submitUserId = submitUserId;
	}

	@AnnotationColumns
	private String Data;

	public void setData(String data) {
		Data = data;
	}

	@AnnotationColumns
	private int HttpType;

	public void setHttpType(int httpType) {
		HttpType = httpType;
	}

	@AnnotationColumns
	private String hostUrl;

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	@AnnotationColumns
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@AnnotationColumns
	private int SubmitType;

	public void setSubmitType(int submitType) {
		SubmitType = submitType;
	}

	/**
	 * 用本记录生成提交参数，本记录不变
	 */
	public NativeOperatorParam setObject() {
		// Only the request fields and _id are copied; Submit_id, originalType, submitUserId and
		// the error code and message are not carried over.
		NativeOperatorParam nativeOperatorParam = new NativeOperatorParam();
		nativeOperatorParam.setData(Data);
		nativeOperatorParam.setHttpType(HttpType);
		nativeOperatorParam.setSubmitType(SubmitType);
		nativeOperatorParam.setUrl(url);
		nativeOperatorParam.set_id(_id);
		nativeOperatorParam.setHostUrl(hostUrl);
		return nativeOperatorParam;
	}

}
