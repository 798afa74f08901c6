/*
 * Maps 1 to 10 to circled-digit characters; any other int, including 0 and negatives, falls back
 * to its decimal text, so 11 becomes "11".
 */
package com.norrerix.Andkids.util;

public class NumWithCircleTranslater {
	public static String getNumWithCircle(int num) {
		String numWithCir;
		switch (num) {
		case 1:
			numWithCir = "①";
			break;
		case 2:
			numWithCir = "②";
			break;
		case 3:
			numWithCir = "③";
			break;
		case 4:
			numWithCir = "④";
			break;
		case 5:
			numWithCir = "⑤";
			break;
		case 6:
			numWithCir = "⑥";
			break;
		case 7:
			numWithCir = "⑦";
			break;
		case 8:
			numWithCir = "⑧";
			break;
		case 9:
			numWithCir = "⑨";
			break;
		case 10:
			numWithCir = "⑩";
			break;
		default:
			numWithCir = num+"";
			break;
		}
		return numWithCir;
	}
}
