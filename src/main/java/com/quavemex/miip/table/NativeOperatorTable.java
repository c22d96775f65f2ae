/*
 * Maps one business submission row to the built-in NativeOperatorTable table, with _id flagged
 * isPrimary. The provider routes an insert with SubmitType 1 here and later deletes rows by _id up
 * to the id saved under "NativeOperatorId". setObject copies the row into a NativeOperatorParam.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;
import com.quavemex.util.gatewaybase.submitservice.NativeOperatorParam;

/**
 * 提交数据类型
 */
@AnnotationTables
public class NativeOperatorTable {

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * objectName is stored as a column, but setObject does not copy it into the param.
	 */
	@AnnotationColumns
	private String objectName;

	@AnnotationColumns
	private String hostUrl;

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	@AnnotationColumns(isPrimary = true)
	private long _id;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	/**
	 * 单条提交数据
	 */
	@AnnotationColumns
	private int SubmitType;

	public int getSubmitType() {
		return SubmitType;
	}

	public void setSubmitType(int submitType) {
		SubmitType = submitType;
	}

	@AnnotationColumns
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@AnnotationColumns
	private int HttpType;

	public int getHttpType() {
		return HttpType;
	}

	public void setHttpType(int httpType) {
		HttpType = httpType;
	}

	@AnnotationColumns
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	@AnnotationColumns
	private boolean isResp;

	public boolean isResp() {
		return isResp;
	}

	public void setResp(boolean isResp) {
		this.isResp = isResp;
	}

	@AnnotationColumns
	private Long ObjectId;

	public Long getObjectId() {
		return ObjectId;
	}

	public void setObjectId(Long objectId) {
		ObjectId = objectId;
	}

	/**
	 * Builds a new param from eight fields: everything except objectName. Unlike
	 * NativeOperatorMedia, this class has no breakNum, so setBreadkNum is never called.
	 */
	public NativeOperatorParam setObject() {
		NativeOperatorParam nativeOperatorParam = new NativeOperatorParam();
		nativeOperatorParam.setData(Data);
		nativeOperatorParam.setHttpType(HttpType);
		nativeOperatorParam.setObjectId(ObjectId);
		nativeOperatorParam.setResp(isResp);
		nativeOperatorParam.setSubmitType(SubmitType);
		nativeOperatorParam.setUrl(url);
		nativeOperatorParam.set_id(_id);
		nativeOperatorParam.setHostUrl(hostUrl);
		return nativeOperatorParam;
	}

}
