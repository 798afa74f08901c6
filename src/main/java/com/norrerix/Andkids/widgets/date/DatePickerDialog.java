/*
 * Date-picking dialog fragment built in code. newInstance stores the listener and the starting
 * date, and setYearRange may narrow the selectable years before the dialog is shown. The ensure
 * button reports the picked date without dismissing the dialog.
 */
package com.norrerix.Andkids.widgets.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.norrerix.Andkids.R;

import java.util.GregorianCalendar;

/**
 * 选日期的对话框；确定后交给监听器，由调用者决定何时关闭
 */
public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year, month, day;
	/**
	 * The range defaults to 1900 through 2100; setYearRange only takes effect if it is called
	 * before onCreateView builds the picker.
	 */
	private int minYear = 1900, maxYear = 2100;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = month;
		dialog.day = day;
		return dialog;
	}

	public void setYearRange(int minYear, int maxYear) {
		this.minYear = minYear;
		this.maxYear = maxYear;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker picker = new DatePicker(getActivity());
		// The bounds run from 1 January of minYear to 31 December of maxYear; months are
		// zero-based, so 11 is December.
		picker.setMinDate(new GregorianCalendar(minYear, 0, 1).getTimeInMillis());
		picker.setMaxDate(new GregorianCalendar(maxYear, 11, 31).getTimeInMillis());
		// month is zero-based like Calendar, so 0 means January.
		picker.init(year, month, day, null);
		Button ensure = new Button(getActivity());
		ensure.setText(R.string.ensure);
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				year = picker.getYear();
				month = picker.getMonth();
				day = picker.getDayOfMonth();
				// The fields keep the confirmed date, so a rebuilt view reopens on it.
				listener.onDateSet(DatePickerDialog.this, year, month, day);
			}
		});
		layout.addView(picker);
		layout.addView(ensure);
		return layout;
	}
}
