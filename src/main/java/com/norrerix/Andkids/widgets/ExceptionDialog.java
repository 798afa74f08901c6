/*
 * Builds the same centred, non-cancelable loading dialog as CustomProgressDialog, from the same
 * layout and style. It also keeps a private confirmation dialog that asks whether to give up
 * setting the SIM number.
 */
package com.norrerix.Andkids.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.ui.More_SMS_Activity;

public class ExceptionDialog extends Dialog {
	private Dialog dialog;
	private Context context;
	private boolean exitAffirm = false;

	public ExceptionDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		setCancelable(false);
		this.context = context;
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * Confirm sets More_SMS_Activity.isAbandon, closes both dialogs and clears exitAffirm; cancel
	 * closes only the tip dialog.
	 */
	private void showDialog() {
		dialog = new Dialog(context, R.style.AwakenDialog);
		dialog.setContentView(R.layout.dialog_exit_tip);
		TextView content = (TextView) dialog.findViewById(R.id.tv_content_exitDialog);
		content.setText("你确定放弃 设置SIM卡号 ？");
		Button btn_Comfirm = (Button) dialog.findViewById(R.id.btn_doComfirm_exitDialog);
		btn_Comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				More_SMS_Activity.isAbandon = true;
				dialog.dismiss();
				dismiss();
				exitAffirm = false;
			}
		});
		Button btn_Cancle = (Button) dialog.findViewById(R.id.btn_doCancle_exitDialog);
		btn_Cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
