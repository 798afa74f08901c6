/*
 * Wraps a plain Dialog built on the dialog_recording layout for long-running work. The layout
 * holds a title, a waiting animation, a big text, an optional numeric input box, a progress bar
 * and a confirm/cancel pair. The dialog is built once in the constructor, and every method looks
 * its views up by id on each call. Callers can therefore set texts, listeners and visibility
 * before or while it is showing. No click listeners are set here; the caller supplies them through
 * setConfirmListener and setCancleListener.
 */
package com.norrerix.Andkids.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrerix.Andkids.R;

public class LongTimeHandleDialog {

	private Context context;
	private Dialog dialog;

	/**
	 * Starts the waiting animation at once, so it is already running on first show. The dialog can
	 * be cancelled with back until setCancleable(false) is called.
	 */
	public LongTimeHandleDialog(Context context, String title) {
		this.context = context;
		if (null == dialog) {
			dialog = new Dialog(context, R.style.AwakenDialog);
			dialog.setContentView(R.layout.dialog_recording);
			TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title_recordDialog);
			tvTitle.setText(title);
			dialog.setCancelable(true);
			ImageView waitting = (ImageView) dialog.findViewById(R.id.iv_waiting_recordDialog);
			AnimationDrawable animationDrawable = (AnimationDrawable) waitting.getBackground();
			animationDrawable.start();
		}
	}

	public LongTimeHandleDialog(Context context, int titleId) {
		this(context, context.getResources().getString(titleId));
	}

	/**
	 * 设置是否可见一个输入框
	 * 
	 * @param flag
	 */
	public void setInputShow(boolean flag) {
		if (null != dialog) {
			LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll_input_recordDialog);
			ll.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 获取输入框中的整型数字
	 * 
	 * @return
	 */
	public int getInput() {
		// Returns 0 only when there is no dialog and -1 when the box text is not an integer, such
		// as "" or "12a". Otherwise it returns the parsed value: "42" gives 42, and "-1" also
		// gives -1.
		int content = 0;
		if (null != dialog) {
			EditText et = (EditText) dialog.findViewById(R.id.et_input_recordDialog);
			content = -1;
			try {
				content = Integer.parseInt(et.getText().toString());
			} catch (Exception e) {
			}
		}
		return content;
	}

	/**
	 * 设置输入框中的文本
	 * 
	 * @param text
	 */
	public void setInput(String text) {
		if (null != dialog) {
			EditText et = (EditText) dialog.findViewById(R.id.et_input_recordDialog);
			et.setText(text);
		}
	}

	/**
	 * 更新对话框大文本的内容
	 * 
	 * @param content
	 */
	public void setDialogText(String content) {
		if (null != dialog) {
			TextView text = (TextView) dialog.findViewById(R.id.tv_content_recordDialog);
			text.setText(content);
		}
	}

	/**
	 * 设置记录对话框大文本的内容
	 * 
	 * @param contentId
	 */
	public void setDialogText(int contentId) {
		setDialogText(context.getString(contentId));
	}

	/**
	 * 设置取消按钮是否能点击
	 * 
	 * @param canClick
	 */
	public void setCancleBtnEnable(boolean canClick) {
		if (null != dialog) {
			dialog.findViewById(R.id.btn_cancle_recordDialog).setEnabled(canClick);
		}
	}

	/**
	 * 设置确定按钮是否能点击
	 * 
	 * @param canClick
	 */
	public void setConfirmBtnEnable(boolean canClick) {
		if (null != dialog) {
			dialog.findViewById(R.id.btn_ensure_recordDialog).setEnabled(canClick);
		}
	}

	/**
	 * 设置两个按钮是否展示，如果为false，只会展示取消按钮，
	 * 
	 * @param isTwoBtn
	 */
	public void showAndHideView(boolean isTwoBtn, boolean isShowWait) {
		// With isTwoBtn false, the confirm button and its divider are hidden, leaving only cancel.
		// isShowWait separately shows or hides the waiting animation image.
		if (null != dialog) {
			Button confirm = (Button) dialog.findViewById(R.id.btn_ensure_recordDialog);
			View divider = dialog.findViewById(R.id.v_buttonDivider_recordDialog);
			ImageView waitting = (ImageView) dialog.findViewById(R.id.iv_waiting_recordDialog);

			confirm.setVisibility(isTwoBtn ? View.VISIBLE : View.GONE);
			divider.setVisibility(isTwoBtn ? View.VISIBLE : View.GONE);
			waitting.setVisibility(isShowWait ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置进度条是否可见
	 * 
	 * @param isShow
	 */
	public void setProgressBarVisiable(boolean isShow) {
		ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.pb_downPercent_recordDialog);
		progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passes the value straight to the bar; the range it is measured against is the bar's max.
	 */
	public void setDownPercent(int progress) {
		ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.pb_downPercent_recordDialog);
		progressBar.setProgress(progress);
	}

	/**
	 * 更改确认按钮中的文本
	 * 
	 * @param text
	 */
	public void setConfirmText(String text) {
		((Button) dialog.findViewById(R.id.btn_ensure_recordDialog)).setText(text);
	}

	/**
	 * 更改确认按钮中的文本
	 * 
	 * @param textId
	 */
	public void setConfirmText(int textId) {
		setConfirmText(context.getString(textId));
	}

	/**
	 * 更改取消按钮中的文本
	 * 
	 * @param text
	 */
	public void setCancleText(String text) {
		((Button) dialog.findViewById(R.id.btn_cancle_recordDialog)).setText(text);
	}

	/**
	 * 更改取消按钮中的文本
	 * 
	 * @param textId
	 */
	public void setCancleText(int textId) {
		setCancleText(context.getString(textId));
	}

	/**
	 * 设置确认按钮的监听器
	 * 
	 * @param listener
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		dialog.findViewById(R.id.btn_ensure_recordDialog).setOnClickListener(listener);
	}

	public void setCancleListener(View.OnClickListener listener) {
		dialog.findViewById(R.id.btn_cancle_recordDialog).setOnClickListener(listener);
	}

	public void show() {

		dialog.show();
	}

	/**
	 * Dismisses rather than hides, so the dialog is closed, not just made invisible; show can open
	 * it again.
	 */
	public void hide() {

		dialog.dismiss();
	}

	/**
	 * Turns back-button cancelling and cancel-on-touch-outside on or off together.
	 */
	public void setCancleable(boolean flag) {
		dialog.setCancelable(flag);
		dialog.setCanceledOnTouchOutside(flag);
	}

	public boolean isTwoBtnShown() {
		// Uses View.isShown, which is true only when the button and all its ancestors are visible.
		// It therefore reports false whenever showAndHideView has hidden the confirm button.
		Button confirmBtn = (Button) dialog.findViewById(R.id.btn_ensure_recordDialog);
		return confirmBtn.isShown();
	}

	public boolean isShown() {
		// Reports whether the wrapped dialog is currently showing.
		return dialog.isShowing();
	}
}
