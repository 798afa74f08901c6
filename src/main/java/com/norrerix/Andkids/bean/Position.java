/*
 * Immutable track point holding the corrected latitude and longitude, in that constructor order.
 */
package com.norrerix.Andkids.bean;

/**
 * 轨迹上的一个点（纠偏后的经纬度）
 */
public class Position {
	private double clatitude;
	private double clongitude;

	public Position(double clatitude, double clongitude) {
		this.clatitude = clatitude;
		this.clongitude = clongitude;
	}

	public double getClatitude() {
		return clatitude;
	}

	public double getClongitude() {
		return clongitude;
	}
}
