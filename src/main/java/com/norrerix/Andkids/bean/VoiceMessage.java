/*
 * Mutable voice message drawn by ChatMsgViewAdapter; VoiceQuery.transToVM fills one from a server
 * history entry.
 */
package com.norrerix.Andkids.bean;

/**
 * 一条语音：voiceId 为负表示未发送成功；status 0 发送中，1 已发送，2 发送失败
 */
public class VoiceMessage {
	private int voiceId;
	/**
	 * Sender guardian id; the adapter counts -1 or the current guardian id as the user's own
	 * message.
	 */
	private int guardId;
	private int wristbandId;
	private String time;
	private int length;
	/**
	 * Only the child's messages use this flag for the unread mark; the user's own messages take it
	 * from the adapter's unread id set.
	 */
	private boolean read;
	private int status;
	private int type;

	public int getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(int voiceId) {
		this.voiceId = voiceId;
	}

	public int getGuardId() {
		return guardId;
	}

	public void setGuardId(int guardId) {
		this.guardId = guardId;
	}

	public int getWristbandId() {
		return wristbandId;
	}

	public void setWristbandId(int wristbandId) {
		this.wristbandId = wristbandId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
