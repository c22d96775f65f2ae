/*
 * Generic envelope holding a success flag, a payload of type T, an error message and an error
 * code, with plain getters and setters.
 */
package com.quavemex.miip.table;

/**
 * 服务器返回的数据信封：{"State","Data","ErrorMessage","ErrorCode"}
 */
public class Resp<T> {

	/**
	 * False for a new instance until it is set.
	 */
	private boolean State;

	private T Data;

	private String ErrorMessage;

	public int ErrorCode;

	public boolean getState() {
		return State;
	}

	public void setState(boolean state) {
		State = state;
	}

	public T getData() {
		return Data;
	}

	public void setData(T data) {
		Data = data;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

}
