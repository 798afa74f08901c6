/*
 * Shows a centred, non-cancelable loading dialog with an animated image and a message. Because it
 * cannot be cancelled, onKeyDown handles the back key itself. It either closes the dialog and
 * finishes the owning activity, or, when exit confirmation is on, opens a second dialog asking
 * whether to give up setting the SIM number.
 */
package com.norrerix.Andkids.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.ui.More_SMS_Activity;

public class CustomProgressDialog extends Dialog {
	private Dialog dialog;
	private Context context;
	private boolean exitAffirm = false;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		// Not cancelable, so back never closes it through the default path; onKeyDown decides
		// instead.
		setCancelable(false);
		this.context = context;
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, and it is started again on
		// every focus change.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
	}

	public CustomProgressDialog setTitile(String strTitle) {
		return this;
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	public void setExitComfirm(boolean affirm) {
		exitAffirm = affirm;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitAffirm) {
				showDialog();
			} else {
				// context must be an Activity here, since it is cast in order to finish it.
				dismiss();
				((Activity) context).finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {
		dialog = new Dialog(context, R.style.AwakenDialog);
		dialog.setContentView(R.layout.dialog_exit_tip);
		TextView content = (TextView) dialog.findViewById(R.id.tv_content_exitDialog);
		content.setText("你确定放弃 设置SIM卡号 ？");
		Button btn_Comfirm = (Button) dialog.findViewById(R.id.btn_doComfirm_exitDialog);
		btn_Comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming sets the abandon flag, closes both dialogs and turns confirmation
				// off, so the next back press finishes the activity directly.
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
