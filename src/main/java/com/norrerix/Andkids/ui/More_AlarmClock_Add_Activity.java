/*
 * Lets the user add a new alarm or edit one alarm in a "|"-separated list of alarm entries, then
 * sends the whole list to the server as the "AST" parameter. onCreate reads the existing list and
 * the target position from the intent extras. When editing, showACParam loads the chosen entry
 * into the time wheel and weekday boxes and removes it from acParam, so saving appends the rebuilt
 * entry to the remaining ones. Save calls the server on a new thread, which reports the result
 * code to the UI-thread handler; on success it shows a tip and closes.
 */
package com.norrerix.Andkids.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.widgets.CustomProgressDialog;
import com.norrerix.util.wheelView.ScreenInfo;
import com.norrerix.util.wheelView.WheelMain;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 闹钟添加界面
 */
public class More_AlarmClock_Add_Activity extends BaseActivity {

	private SBApplication application;
	private Handler handler;
	private WheelMain wheelMain;
	/**
	 * Message what-code shared by the worker runnable and the handler so the handler can tell this
	 * result apart.
	 */
	private final int HANDLER_ALARMCLOCK_SET = 1;

	/** 要改变的闹钟位置,-1为添加闹钟 */
	private int changePosition;
	/**
	 * Holds the other alarms, each followed by "|", or an empty string; the save click appends the
	 * new entry from getParam to it.
	 */
	private String acParam;
	private List<String> clockList = new LinkedList<String>();

	/** 周日 */
	private CheckBox cb_Sun;
	/** 周六 */
	private CheckBox cb_Sat;
	/** 周五 */
	private CheckBox cb_Fir;
	/** 周四 */
	private CheckBox cb_Thur;
	/** 周三 */
	private CheckBox cb_Wed;
	/** 周二 */
	private CheckBox cb_Tue;
	/** 周一 */
	private CheckBox cb_Mon;

	/** 进度条 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_watchinfo_alarmclock_add);

		application = SBApplication.getInstance();
		acParam = getIntent().getExtras().getString("alarm_clock_parameter");
		// A non-empty list gets a trailing "|" so the new entry can be appended directly, e.g.
		// "30:01000001" becomes "30:01000001|"; an empty list stays empty so the result is just
		// the new entry.
		acParam = acParam.equals("") ? acParam : new StringBuilder(acParam).append("|").toString();
		changePosition = getIntent().getExtras().getInt("alarm_clock_position");
		progressDialog = new CustomProgressDialog(this);
		handler = createHandler();
		// 初始化界面布局
		initView();
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				int code = bundle.getInt("code");
				switch (msg.what) {
				case HANDLER_ALARMCLOCK_SET:
					progressDialog.dismiss();
					if (code == SBProtocol.OK) {
						showTip(R.string.tip_setSuc);
						finish();
					} else {
						// The "msg" string is only put in the bundle for FAIL codes, so for other
						// non-OK codes it is null here.
						handleConnectionNotSuc(code, bundle.getString("msg"), true);
					}
					break;
				}
			}
		};
	}

	private Runnable setWatchParm(final String info) {
		return new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; a null response is turned into CON_FAIL so the
				// handler still receives a code and dismisses the dialog.
				SResponse response = SBHttpClient.setSyncParam(application.getWristbandId(), "AST",
						info);
				// 无响应按连接失败处理
				if (response == null) {
					response = new SResponse(SBProtocol.CON_FAIL, null, null);
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = HANDLER_ALARMCLOCK_SET;
				bundle.putInt("code", response.getCode());
				if (response.getCode() == SBProtocol.FAIL) {
					bundle.putString("msg", response.getMsg());
				}
				message.setData(bundle);
				// The handler was created on the main thread in onCreate, so handleMessage runs
				// there and may touch the dialog and views.
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * 初始化界面 显示时间滑轮
	 */
	private void initView() {
		findViewById(R.id.ib_doBack_addAC).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 保存操作
		findViewById(R.id.tv_doSave_addAC).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog.setMessage(getString(R.string.tip_setting));
				progressDialog.show();
				// getParam runs here on the UI thread, so the checkboxes and wheel are read before
				// the thread starts; only the finished string is passed to it.
				Thread itemThread = new Thread(setWatchParm(new StringBuilder(acParam).append(getParam()).toString()));
				itemThread.start();
			}
		});

		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(findViewById(R.id.ll_selectTime_addAC), this);
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = new GregorianCalendar();
		// Starts the wheel at the current time; showACParam overrides this when editing.
		wheelMain.initTimePicker2(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		cb_Mon = (CheckBox) findViewById(R.id.cb_mon_addAC);
		cb_Tue = (CheckBox) findViewById(R.id.cb_tue_addAC);
		cb_Wed = (CheckBox) findViewById(R.id.cb_wed_addAC);
		cb_Thur = (CheckBox) findViewById(R.id.cb_thur_addAC);
		cb_Fir = (CheckBox) findViewById(R.id.cb_fir_addAC);
		cb_Sat = (CheckBox) findViewById(R.id.cb_sat_addAC);
		cb_Sun = (CheckBox) findViewById(R.id.cb_sun_addAC);

		if (changePosition != -1) {
			((TextView) findViewById(R.id.tv_title_addAC)).setText(getString(R.string.ws_alarmClock));
			showACParam();
		}
	}

	private void showACParam() {
		// String.split drops trailing empty strings, so "a|b|" yields just "a" and "b".
		String[] temp = acParam.split("\\|");
		for (String string : temp) {
			clockList.add(string);
		}
		// An entry is "minutes:" followed by a half-day flag digit and seven day digits;
		// clockInfo[0] holds the minutes and clockInfo[1] the flag plus days.
		String[] clockInfo = clockList.get(changePosition).split("\\:");
		int time = Integer.parseInt(clockInfo[0]);
		// Flag "1" adds 720 minutes, e.g. "105:1..." gives 825, which the wheel shows as 13:45.
		if (clockInfo[1].substring(0, 1).equals("1"))
			time += 720;
		wheelMain.initTimePicker2(time / 60, time % 60);
		// Day digits are applied only when exactly seven are present; otherwise all boxes stay
		// unchecked.
		char[] week = clockInfo[1].substring(1, clockInfo[1].length()).toCharArray();
		if (week.length == 7) {
			// 把顺序颠倒一下
			for (int i = 6; i >= 0; i--) {
				switch (i) {
				case 0:
					setCbOnByte(week[i], cb_Sun);
					break;
				case 1:
					setCbOnByte(week[i], cb_Sat);
					break;
				case 2:
					setCbOnByte(week[i], cb_Fir);
					break;
				case 3:
					setCbOnByte(week[i], cb_Thur);
					break;
				case 4:
					setCbOnByte(week[i], cb_Wed);
					break;
				case 5:
					setCbOnByte(week[i], cb_Tue);
					break;
				case 6:
					setCbOnByte(week[i], cb_Mon);
					break;
				}
			}
		}
		// Removes the edited entry so saving replaces it rather than adding a copy; the rebuilt
		// acParam keeps a trailing "|" after each entry, the same form onCreate produces.
		clockList.remove(changePosition);
		StringBuffer sb = new StringBuffer();
		for (String clock : clockList) {
			sb.append(clock).append("|");
		}
		acParam = sb.toString();
	}

	/**
	 * Only checks a box on '1'; any other character leaves its state as it is.
	 */
	private void setCbOnByte(char type, CheckBox cb) {
		if (type == '1')
			cb.setChecked(true);
	}

	/**
	 * 获得选中的时间和checkbox
	 * 
	 * @return 闹钟参数 "分钟:半天标志(0：12点及以前；1：12点以后)星期(周日到周一，1表示有效，0表示无效)"
	 */
	@SuppressWarnings("deprecation")
	private String getParam() {
		StringBuffer sb = new StringBuffer();
		int min = wheelMain.getMin();
		// Values above 720 are stored as value minus 720 with flag 1, e.g. 825 becomes "105:1";
		// exactly 720 stays "720:0", which showACParam reads back unchanged.
		if (min > 12 * 60) {
			min = min - 12 * 60;
			sb.append(min);
			sb.append(":");
			sb.append(1);
		} else {
			sb.append(min);
			sb.append(":");
			sb.append(0);
		}

		// Day digits go from Sunday down to Monday, e.g. only Monday checked gives "0000001".
		addParam(sb, cb_Sun.isChecked());
		addParam(sb, cb_Sat.isChecked());
		addParam(sb, cb_Fir.isChecked());
		addParam(sb, cb_Thur.isChecked());
		addParam(sb, cb_Wed.isChecked());
		addParam(sb, cb_Tue.isChecked());
		addParam(sb, cb_Mon.isChecked());

		return sb.toString();
	}

	private void addParam(StringBuffer sb, boolean isCheck) {
		sb.append(isCheck ? 1 : 0);
	}

	@Override
	public void finish() {
		// Dismisses any visible progress dialog so it does not outlive the activity.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.finish();
	}
}
