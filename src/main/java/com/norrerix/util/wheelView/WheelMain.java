/*
 * Holds the hour and minute pickers found in a given view, limited to 0–23 and 0–59, and reads
 * them back as minutes since midnight or as HH:mm text.
 */
package com.norrerix.util.wheelView;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.norrerix.Andkids.R;

import java.util.Locale;

/**
 * 时间滑轮：view 里的小时和分钟选择器
 */
public class WheelMain {
	/** 屏幕高度，由调用者设置 */
	public int screenheight;
	private final NumberPicker hour;
	private final NumberPicker minute;

	public WheelMain(View view, Activity activity) {
		hour = (NumberPicker) view.findViewById(R.id.np_hour);
		minute = (NumberPicker) view.findViewById(R.id.np_minute);
		hour.setMinValue(0);
		hour.setMaxValue(23);
		minute.setMinValue(0);
		minute.setMaxValue(59);
	}

	public void initTimePicker2(int h, int m) {
		hour.setValue(h);
		minute.setValue(m);
	}

	/** 选中的时间是一天中的第几分钟 */
	public int getMin() {
		// For example, 7:05 gives 7 * 60 + 5 = 425.
		return hour.getValue() * 60 + minute.getValue();
	}

	/** 选中的时间，格式 HH:mm */
	public String getLocationTimeHM() {
		// Locale.US keeps the digits in ASCII whatever the device language.
		return String.format(Locale.US, "%02d:%02d", hour.getValue(), minute.getValue());
	}
}
