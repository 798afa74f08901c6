/*
 * Immutable SIM fee summary built from the sim/fee.do reply: a numeric balance plus two strings
 * covering the last three months of charges and data use.
 */
package com.norrerix.Andkids.bean;

/**
 * SIM卡余额、近三个月话费与流量（逗号分隔）
 */
public class SimFee {
	private double balance;
	private String threeMonthsBalance;
	private String threeMonthsGPRS;

	public SimFee(double balance, String threeMonthsBalance, String threeMonthsGPRS) {
		this.balance = balance;
		this.threeMonthsBalance = threeMonthsBalance;
		this.threeMonthsGPRS = threeMonthsGPRS;
	}

	public double getBalance() {
		return balance;
	}

	public String getThreeMonthsBalance() {
		return threeMonthsBalance;
	}

	public String getThreeMonthsGPRS() {
		return threeMonthsGPRS;
	}
}
