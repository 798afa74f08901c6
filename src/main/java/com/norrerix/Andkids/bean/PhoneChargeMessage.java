/*
 * Mutable record of one phone-charge SMS kept locally for a watch, holding its time text, message
 * text and a send flag.
 */
package com.norrerix.Andkids.bean;

/**
 * 本地保存的话费短信
 */
public class PhoneChargeMessage {
	private int wristbandId;
	private String smsDt;
	private String msg;
	private boolean send;

	public int getWristbandId() {
		return wristbandId;
	}

	public void setWristbandId(int wristbandId) {
		this.wristbandId = wristbandId;
	}

	public String getSmsDt() {
		return smsDt;
	}

	public void setSmsDt(String smsDt) {
		this.smsDt = smsDt;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
