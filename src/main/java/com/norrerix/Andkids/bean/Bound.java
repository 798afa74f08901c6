/*
 * Mutable holder for the remark text of a watch bound to a guardian.
 */
package com.norrerix.Andkids.bean;

/**
 * 监护人绑定的手表
 */
public class Bound {
	private String wristbandRemark;

	public String getWristbandRemark() {
		return wristbandRemark;
	}

	public void setWristbandRemark(String wristbandRemark) {
		this.wristbandRemark = wristbandRemark;
	}
}
