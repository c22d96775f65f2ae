/*
 * Checked exception that carries a user-facing message and an optional status code.
 */
package com.quavemex.util.exception;

/**
 * 请求和数据处理中抛出的业务异常，带有错误提示和状态码（HTTP状态码或自定义错误码）
 */
public class ApplicationException extends Exception {

    /**
     * 状态码，没有指定时为0
     */
    private int statusCode;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * This constructor leaves statusCode at 0. Per Throwable, the message becomes
     * cause.toString(), or null when cause is null, and getExceptionErrorMsg returns that.
     */
    public ApplicationException(Throwable cause) {
        super(cause);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 返回给用户看的错误提示
     */
    public String getExceptionErrorMsg() {
        return getMessage();
    }
}
