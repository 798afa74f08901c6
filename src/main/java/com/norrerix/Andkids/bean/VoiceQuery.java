/*
 * Immutable history entry parsed by SBHttpClient.getVoiceHistory; transToVM turns it into a
 * VoiceMessage for display.
 */
package com.norrerix.Andkids.bean;

/**
 * 服务器返回的历史语音
 */
public class VoiceQuery {
	private int id;
	private int guardId;
	private int wristbandId;
	private String sendTime;
	private int length;
	private int type;

	public VoiceQuery(int id, int guardId, int wristbandId, String sendTime, int length, int type) {
		this.id = id;
		this.guardId = guardId;
		this.wristbandId = wristbandId;
		this.sendTime = sendTime;
		this.length = length;
		this.type = type;
	}

	/** 转为界面显示用的已发送、已读语音 */
	public VoiceMessage transToVM() {
		VoiceMessage v = new VoiceMessage();
		v.setVoiceId(id);
		v.setGuardId(guardId);
		v.setWristbandId(wristbandId);
		v.setTime(sendTime);
		v.setLength(length);
		v.setType(type);
		// Status 1 and read set to true, so a history row shows neither a sending status nor an
		// unread mark.
		v.setStatus(1);
		v.setRead(true);
		return v;
	}
}
