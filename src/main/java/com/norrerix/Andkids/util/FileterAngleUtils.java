/*
 * Thins a track of Position points in place by removing each middle point where the path doubles
 * back sharply, judged from the cosine of the angle between its two legs.
 */
package com.norrerix.Andkids.util;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.norrerix.Andkids.bean.Position;

import java.util.List;

/**
 * 过滤一些拐角很锐的路段<br>
 * 降噪点算法
 *
 */

public class FileterAngleUtils {

	public static void filterAngle(List<Position> pas) {

		if(null == pas || pas.size() < 3)
			return;

		int i = 0;
		while (i < pas.size() - 2) {
			Position p_A = pas.get(i); //0,1,2
			Position p_B = pas.get(i + 1);
			Position p_C = pas.get(i + 2);

			LatLng pStart =new LatLng(p_A.getClongitude()-p_B.getClongitude(), p_A.getClatitude()-p_B.getClatitude());
			LatLng pEnd = new LatLng(p_C.getClongitude()-p_B.getClongitude(), p_C.getClatitude()-p_B.getClatitude());

			double angle = getAngle(pStart, pEnd);
			Log.d("asd", ";;;;;;;;;;;;;;;;;" + angle);

			// Both vectors start at B, so a cosine above 0.707 means the legs are less than 45°
			// apart, which is a spike. After a removal i stays put so the new triple is checked; a
			// point equal to a neighbour gives 0/0 = NaN and is kept.
			if (angle > 0.707) { // 0.707 = cos 45°
				pas.remove(p_B);
				Log.d("asd", "过滤锐角");
			} else {
				i++;
			}
		}
	}


	private static double getAngle(LatLng pStart, LatLng pEnd) {
		double x1 = pStart.latitude;
		double y1 = pStart.longitude;

		double x2 = pEnd.latitude;
		double y2 = pEnd.longitude;

		double step1 = x1 * x2 + y1 * y2;
		double step2 = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2))
				* Math.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2));

		return step1 / step2; // 两向量夹角的余弦值
	}

}
