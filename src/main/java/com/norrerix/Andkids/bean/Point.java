/*
 * Immutable pair of double coordinates, x and y.
 */
package com.norrerix.Andkids.bean;

public class Point {
	private double x;
	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
