/*
 * Immutable notice that a watch's group reached its voice limit; the no-argument constructor
 * leaves every field at 0 or null.
 */
package com.norrerix.Andkids.bean;

/**
 * 群组语音条数达到上限的提醒
 */
public class TeamMessageLimitBean {
	private int wristbandId;
	private String teamName;
	private int maxRouteCnt;

	public TeamMessageLimitBean() {
	}

	public TeamMessageLimitBean(int wristbandId, String teamName, int maxRouteCnt) {
		this.wristbandId = wristbandId;
		this.teamName = teamName;
		this.maxRouteCnt = maxRouteCnt;
	}

	public int getWristbandId() {
		return wristbandId;
	}

	public String getTeamName() {
		return teamName;
	}

	public int getMaxRouteCnt() {
		return maxRouteCnt;
	}
}
