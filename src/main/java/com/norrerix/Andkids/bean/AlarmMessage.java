/*
 * Mutable record of one alarm message for a watch, holding its local row id, time text, content
 * and an online flag, all set and read through plain accessors.
 */
package com.norrerix.Andkids.bean;

/**
 * 本地保存的报警消息
 */
public class AlarmMessage {
	/**
	 * Row id of the local record, separate from the watch id.
	 */
	private int dbId;
	private int wristbandId;
	private String time;
	private String content;
	private boolean online;

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
