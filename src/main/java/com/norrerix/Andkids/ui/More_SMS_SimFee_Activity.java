/*
 * Fetches the SIM balance and three months of fee and data-use figures for the current wristband
 * as soon as the screen opens, showing a progress dialog meanwhile. A worker thread stores the
 * result in mSimFee and sends a code to the UI-thread handler. On OK with data, the handler fills
 * the text views; on FAIL it toasts the server error. Otherwise it shows a dialog whose only
 * visible button closes the screen.
 */
package com.norrerix.Andkids.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.bean.SimFee;
import com.norrerix.Andkids.widgets.CustomProgressDialog;

/**
 * 短信--余额查询
 */
public class More_SMS_SimFee_Activity extends BaseActivity {

	/** 话费剩余 */
	private TextView simFee;
	/** 3个月的话费 */
	private TextView threeMonthFee01, threeMonthFee02, threeMonthFee03;
	/** 3个月的流量值 */
	private TextView threeMonthGprs01, threeMonthGprs02, threeMonthGprs03;

	private SBApplication application;
	/**
	 * Written by the worker thread before it sends its message, and read by the handler after
	 * receiving it.
	 */
	private SimFee mSimFee;
	private Handler handler;

	private final int HANDLER_SIM_FEE_GET = 1;

	private CustomProgressDialog progressDialog;

	/**
	 * Selects the unit suffix in getStringNotNull: TYPE_YUAN adds " 元", any other type adds " M".
	 */
	private final int TYPE_YUAN = 1;
	private final int TYPE_GPRS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sim_fee);

		application = SBApplication.getInstance();
		handler = createHandler();
		// 初始化界面布局
		initView();
		// Created after initView and shown before the worker starts, so the handler always has a
		// dialog to dismiss.
		progressDialog = new CustomProgressDialog(this);

		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		Thread itemThread = new Thread(getSimFee());
		itemThread.start();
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
				case HANDLER_SIM_FEE_GET:
					progressDialog.dismiss();
					// OK with a null mSimFee is not treated as success and falls through to the
					// error dialog.
					if (code == SBProtocol.OK && mSimFee != null) {
						setSimFeeInfo();
					} else if (code == SBProtocol.FAIL) {
						Toast.makeText(More_SMS_SimFee_Activity.this, SBProtocol.getErrorInfo(bundle.getString("msg"), getResources()),
								Toast.LENGTH_SHORT).show();
					} else {
						// Each call builds a new runnable for the dialog's retry action.
						showErrorDialog(getSimFee(), getString(R.string.sim_fee));
					}
					break;
				}
			}
		};
	}

	/**
	 * The dialog cannot be cancelled, so the user leaves it through the visible button, which
	 * dismisses it and finishes the activity.
	 */
	public void showErrorDialog(final Runnable doAgain, String showInfo) {
		final Dialog dialog = new Dialog(this, R.style.AwakenDialog);
		dialog.setContentView(R.layout.dialog_custom);
		// 标题
		((TextView) dialog.findViewById(R.id.tv_title_dialog)).setText(showInfo);
		// 不可取消
		dialog.setCancelable(false);
		// 取消
		Button doCancle = (Button) dialog.findViewById(R.id.btn_doCancle_dialog);
		doCancle.setText(getString(R.string.ensure));
		doCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		// 确定
		Button doEnsure = (Button) dialog.findViewById(R.id.btn_doEnsure_diglog);
		doEnsure.setText(getString(R.string.retry));
		doEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Thread itemThread = new Thread(doAgain);
				itemThread.start();
			}
		});
		// The retry button is hidden, so only the button that closes the screen is shown.
		doEnsure.setVisibility(View.GONE);

		((TextView) dialog.findViewById(R.id.tv_contentBig_dialog)).setText(String.format(
				getResources().getString(R.string.getInfo_error), showInfo));

		// If showing the dialog throws, the exception is printed and the screen stays as it was.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.ib_doBack_sim).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 余额
		simFee = (TextView) findViewById(R.id.tv_residueFee_sim);
		threeMonthFee01 = (TextView) findViewById(R.id.tv_threeMonthFee01_sim);
		threeMonthFee02 = (TextView) findViewById(R.id.tv_threeMonthFee02_sim);
		threeMonthFee03 = (TextView) findViewById(R.id.tv_threeMonthFee03_sim);
		threeMonthGprs01 = (TextView) findViewById(R.id.tv_threeMonthGprs01_sim);
		threeMonthGprs02 = (TextView) findViewById(R.id.tv_threeMonthGprs02_sim);
		threeMonthGprs03 = (TextView) findViewById(R.id.tv_threeMonthGprs03_sim);

	}

	private void setSimFeeInfo() {
		simFee.setText(mSimFee.getBalance() + "");
		// Expects exactly three comma-separated values, e.g. "12.5,null,30" gives "12.5 元", "0 元",
		// "30 元"; any other count leaves the three views unchanged.
		String[] threeMonthFee = mSimFee.getThreeMonthsBalance().split(",");
		if (threeMonthFee.length == 3) {
			threeMonthFee01.setText(getStringNotNull(threeMonthFee[0], TYPE_YUAN));
			threeMonthFee02.setText(getStringNotNull(threeMonthFee[1], TYPE_YUAN));
			threeMonthFee03.setText(getStringNotNull(threeMonthFee[2], TYPE_YUAN));
		}
		String[] threeMonthGprs = mSimFee.getThreeMonthsGPRS().split(",");
		if (threeMonthGprs.length == 3) {
			threeMonthGprs01.setText(getStringNotNull(threeMonthGprs[0], TYPE_GPRS));
			threeMonthGprs02.setText(getStringNotNull(threeMonthGprs[1], TYPE_GPRS));
			threeMonthGprs03.setText(getStringNotNull(threeMonthGprs[2], TYPE_GPRS));
		}
	}

	private String getStringNotNull(String str, int type) {
		String postfix;
		if (type == TYPE_YUAN)
			postfix = " 元";
		else
			postfix = " M";
		// The literal text "null" is shown as "0" with the suffix.
		if (str.equals("null"))
			return "0" + postfix;
		else
			return str + postfix;
	}

	private Runnable getSimFee() {
		return new Runnable() {

			@Override
			public void run() {
				// The wristband id is turned into a string by concatenation before the request.
				SResponse response = SBHttpClient.getSimFeeInfo(application.curWristbandId + "");
				// 无响应按连接失败处理
				if (response == null) {
					response = new SResponse(SBProtocol.CON_FAIL, null, null);
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = HANDLER_SIM_FEE_GET;
				bundle.putInt("code", response.getCode());
				if (response.getCode() == SBProtocol.OK) {
					// The result is cast to SimFee only for an OK code; for other codes mSimFee
					// keeps its earlier value.
					mSimFee = (SimFee) response.getResult();
				} else if (response.getCode() == SBProtocol.FAIL) {
					bundle.putString("msg", response.getMsg());
				}
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
	}
}
