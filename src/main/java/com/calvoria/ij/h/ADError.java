/*
 * Error value handed to the ad listeners' onError: a code and a message, set once in the
 * constructor and returned as given.
 */
package com.calvoria.ij.h;

/**
 * 广告错误：错误码与描述
 */
public class ADError {
	private int code;
	private String message;

	public ADError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMsg() {
		return message;
	}

	@Override
	public String toString() {
		return "ADError[" + code + "," + message + "]";
	}
}
