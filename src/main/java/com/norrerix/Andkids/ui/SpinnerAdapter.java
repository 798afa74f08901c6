/*
 * Title-bar dropdown adapter that shows each string in the platform's simple spinner row layout.
 */
package com.norrerix.Andkids.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 标题栏下拉框：语音发给谁
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, List<String> data) {
		super(context, android.R.layout.simple_spinner_item, data);
	}
}
