package com.qq.e.comm.util;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the error that
 * the SDK hands to its error callbacks. The stand-in uses code 5004 for "no ad".
 */
public class AdError {
	private final int errorCode;
	private final String errorMsg;

	public AdError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
