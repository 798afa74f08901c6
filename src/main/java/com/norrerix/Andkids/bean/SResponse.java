/*
 * Immutable result of one backend call: result is null unless code is OK, and msg is null on OK.
 */
package com.norrerix.Andkids.bean;

/**
 * 一次后台请求的结果：code 为 SBProtocol 的 OK、FAIL 或 CON_FAIL
 */
public class SResponse {
	private int code;
	private String msg;
	private Object result;

	public SResponse(int code, String msg, Object result) {
		this.code = code;
		this.msg = msg;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getResult() {
		return result;
	}
}
