/*
 * Display helpers that convert dp to pixels and crop a bitmap into a circle.
 */
package com.norrerix.Andkids.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class TbitUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 7dp at density 1.5 gives 10.5 +
		// 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 把图片缩放后裁成直径为size的圆 */
	public static Bitmap createCircleBitmap(Bitmap source, int size) {
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so a non-square source is stretched to fill the
		// square before the circle is cut.
		matrix.setScale((float) size / source.getWidth(), (float) size / source.getHeight());
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(target).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return target;
	}
}
