/*
 * Builds a titled dialog whose body is either the caller's own view or a default panel. The
 * default panel shows a big text, big and small texts, or an input box, with one confirm button or
 * a confirm/cancel pair. Setters only store values in fields. onCreate finds the views in init and
 * applies those fields in initView on first show, and refreshLayout reapplies them later. A button
 * with no listener falls back to dismissing the dialog, except the confirm button of the
 * two-button pair.
 */
package com.norrerix.Andkids.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerix.Andkids.R;

public class CustomDialog extends Dialog {

	public final static int BUTTON_TYPE_ONE = 1; // 单个确定按钮的类型
	public final static int BUTTON_TYPE_TWO = 2; // 两个按钮的类型，确定和取消并列，在底部并排显示

	public final static int VIEW_SHOW_ONLY_BIG_CONTENT = 1; // 显示大文本内容
	public final static int VIEW_SHOW_BIG_AND_SMALL_CONTENT = 2; // 显示大文本和小文本内容
	public final static int VIEW_SHOW_ONLY_INPUT = 3; // 显示输入框

	/**
	 * Selects which default-panel widgets initView shows; an unrecognised value leaves their
	 * visibility unchanged.
	 */
	private int showWhichView = VIEW_SHOW_ONLY_BIG_CONTENT;

	private TextView mTitle, // 标题
	content_big, // 大字体文本
			content_small; // 小字体文本
	private EditText mInput; // 输入框
	private LinearLayout customContent, // 自定义的布局
			defaultContent, // 默认的提示布局，有大、小文本和输入框
			btnGroup_01, btnGroup_02; // 两组按钮

	private Button doConfirm_01, doConfirm_02, doCancle_02;
	private View.OnClickListener doConfirmListener, // 两个按钮的监听器
			doCancleListener = null;

	private String titleContent, // 标题的文本内容
			bigString, // 大文本框显示的字符串
			smallString, // 小文本框的字符串
			inputText, // 输入框的字符串
			inputHint, // 输入框中的提示
			newBtnText = null, // 按钮中的新字符串
			newBtnCancleText = null; // 取消按钮中的新字符串

	private View customView; // 自定义的视图

	private int buttonType; // 按钮的种类

	private Context context;

	/**
	 * Set by init once the views are found. refreshLayout refuses to run before then, since the
	 * view fields are still null.
	 */
	private Boolean mIsInitialized = false;

	/**
	 * Uses the default dialog theme and leaves buttonType at 0. That value matches neither button
	 * case, so both button groups keep the layout's visibility until setButtonType is called.
	 */
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The title is only stored here; it reaches the view in onCreate.
	 */
	public CustomDialog(Context context, String title, int buttonType) {
		super(context, R.style.AwakenDialog);
		this.context = context;
		titleContent = title;
		this.buttonType = buttonType;
		System.out.println("constructor");
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param titleID
	 *            {@code R.string.id}标题资源的编号
	 * @param buttonType
	 *            按钮的类型，
	 *            {@link CustomDialog#BUTTON_TYPE_ONE} or
	 *            {@link CustomDialog#BUTTON_TYPE_TWO}
	 */
	public CustomDialog(Context context, int titleID, int buttonType) {
		this(context, context.getResources().getString(titleID), buttonType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		init(buttonType);
		initView(buttonType);
		mTitle.setText(titleContent);
		System.out.println("on create");
	}

	private void init(int buttonType) {
		mTitle = (TextView) findViewById(R.id.tv_title_dialog);
		customContent = (LinearLayout) findViewById(R.id.ll_customContent_dialog);
		defaultContent = (LinearLayout) findViewById(R.id.ll_defaultContent_dialog);
		content_big = (TextView) findViewById(R.id.tv_contentBig_dialog);
		content_small = (TextView) findViewById(R.id.tv_contentSmall_dialog);
		mInput = (EditText) findViewById(R.id.et_input_dialog);
		btnGroup_01 = (LinearLayout) findViewById(R.id.ll_buttonGroup1_dialog);
		btnGroup_02 = (LinearLayout) findViewById(R.id.ll_buttonGroup2_dialog);
		System.out.println("init : " + buttonType);
		doConfirm_01 = (Button) findViewById(R.id.btn_doComfirm_dialog);
		doConfirm_02 = (Button) findViewById(R.id.btn_doEnsure_diglog);
		doCancle_02 = (Button) findViewById(R.id.btn_doCancle_dialog);
		mIsInitialized = true;

	}

	/**
	 * Only stores the text; an open dialog shows it after refreshLayout.
	 */
	@Override
	public void setTitle(int resID) {
		titleContent = context.getString(resID);
	}

	public void setTitle(String title) {
		titleContent = title;
	}

	private void initView(int buttonType) {
		mTitle.setText(titleContent);
		// Clearing first lets refreshLayout add the same custom view again, since adding a view
		// that still has a parent would throw.
		customContent.removeAllViews();
		if (customView != null) {
			defaultContent.setVisibility(View.GONE);
			customContent.setVisibility(View.VISIBLE);
			customContent.addView(customView);
		} else {
			defaultContent.setVisibility(View.VISIBLE);
			customContent.setVisibility(View.GONE);
		}

		switch (buttonType) {
		case CustomDialog.BUTTON_TYPE_ONE: // 单个确定按钮的类型
			btnGroup_02.setVisibility(View.GONE);
			btnGroup_01.setVisibility(View.VISIBLE);
			// With no listener, the single button just dismisses. A supplied listener replaces
			// that behaviour, so it must dismiss the dialog itself if needed.
			if (null == doConfirmListener) {
				doConfirm_01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomDialog.this.dismiss();
					}
				});
			} else {
				doConfirm_01.setOnClickListener(doConfirmListener);
			}
			break;
		case CustomDialog.BUTTON_TYPE_TWO:
			btnGroup_01.setVisibility(View.GONE);
			btnGroup_02.setVisibility(View.VISIBLE);
			// The confirm button takes the stored listener as is, with no dismiss fallback. Custom
			// button texts are applied only in this two-button case.
			doConfirm_02.setOnClickListener(doConfirmListener);
			if (null != newBtnText) {
				doConfirm_02.setText(newBtnText);
			}
			if (null != newBtnCancleText) {
				doCancle_02.setText(newBtnCancleText);
			}
			if (null != doCancleListener) {
				doCancle_02.setOnClickListener(doCancleListener);
			} else {
				doCancle_02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomDialog.this.dismiss();
					}
				});
			}
			break;
		default:
			break;

		}
		switch (showWhichView) {
		case VIEW_SHOW_ONLY_BIG_CONTENT:
			content_big.setVisibility(View.VISIBLE);
			content_small.setVisibility(View.GONE);
			mInput.setVisibility(View.GONE);
			content_big.setText(bigString);
			break;

		case VIEW_SHOW_BIG_AND_SMALL_CONTENT:
			content_big.setVisibility(View.VISIBLE);
			content_small.setVisibility(View.VISIBLE);
			mInput.setVisibility(View.GONE);
			content_big.setText(bigString);
			content_small.setText(smallString);
			break;
		case VIEW_SHOW_ONLY_INPUT:
			content_big.setVisibility(View.GONE);
			content_small.setVisibility(View.GONE);
			mInput.setVisibility(View.VISIBLE);
			mInput.setHint(inputHint);
			mInput.setText(inputText);
			// Puts the cursor after any preset text. inputText must not be null here; the int and
			// String varargs setters ensure this by setting it to empty.
			mInput.setSelection(inputText.length());
			break;
		default:
			break;
		}
	}

	/**
	 * 更改按钮的样式
	 * 
	 * @param newType
	 *            新的按钮样式
	 */
	public void setButtonType(int newType) {
		buttonType = newType;
	}

	/**
	 * 设置展示哪一种控件样式
	 * 
	 * @param which
	 *            选择展示哪一种控件样式，有{@code CustomDialog.VIEW_SHOW_ONLY_BIG_CONTENT}
	 *            (显示大文本内容),
	 *            {@code CustomDialog.VIEW_SHOW_BIG_AND_SMALL_CONTENT}(
	 *            显示大文本和小文本内容)，{@code CustomDialog.VIEW_SHOW_ONLY_INPUT}
	 *            (显示输入框)
	 * @param resId
	 *            新文本所在的字符串ID数组
	 */
	public void setWhichViewShow(int which, int... resId) {
		// Needs one resource id per shown text. BIG_AND_SMALL reads resId[0] and resId[1], so
		// passing a single id throws ArrayIndexOutOfBoundsException. Choosing the input view
		// clears any previous input text.
		showWhichView = which;
		switch (which) {
		case VIEW_SHOW_ONLY_BIG_CONTENT:
			bigString = context.getString(resId[0]);
			break;
		case VIEW_SHOW_BIG_AND_SMALL_CONTENT:
			bigString = context.getString(resId[0]);
			smallString = context.getString(resId[1]);
			break;
		case VIEW_SHOW_ONLY_INPUT:
			inputHint = context.getString(resId[0]);
			inputText = "";
			break;
		default:
			break;
		}
	}

	/**
	 * 更新那两个可能用来显示信息的控件的布局，请慎用
	 */
	public void refreshLayout() {
		// Only works after onCreate. Before that it just logs an error, and the stored values wait
		// for the first show.
		if (mIsInitialized) {
			initView(buttonType);
		} else {
			Log.e("custom dialog", "no initialized");
		}
	}

	/**
	 * 设置哪种视图需要显示
	 * 
	 * @param which
	 * @param big
	 * @param small
	 * @param hint
	 * @param text
	 */
	public void setWhichViewShow(int which, String big, String small, String hint, String text) {
		// Stores all four values whatever which is. A call with exactly four strings picks this
		// method over the String varargs one, so setWhichViewShow(VIEW_SHOW_ONLY_INPUT, null,
		// null, "hint", "abc") keeps "abc" as the input text.
		showWhichView = which;
		bigString = big;
		smallString = small;
		inputHint = hint;
		inputText = text;
	}

	/**
	 * 设置控件内显示的内容
	 * 
	 * @param which
	 *            选择展示哪一种控件样式，有{@code CustomDialog.VIEW_SHOW_ONLY_BIG_CONTENT}
	 *            (显示大文本内容),
	 *            {@code CustomDialog.VIEW_SHOW_BIG_AND_SMALL_CONTENT}(
	 *            显示大文本和小文本内容)，{@code CustomDialog.VIEW_SHOW_ONLY_INPUT}
	 *            (显示输入框)
	 * @param res
	 *            新的文本
	 */
	public void setWhichViewShow(int which, String... res) {
		// Follows the same rules as the resource-id version: res must hold two strings for
		// BIG_AND_SMALL, and the input case resets the text to empty.
		showWhichView = which;
		switch (which) {
		case VIEW_SHOW_ONLY_BIG_CONTENT:
			bigString = res[0];
			break;
		case VIEW_SHOW_BIG_AND_SMALL_CONTENT:
			bigString = res[0];
			smallString = res[1];
			break;
		case VIEW_SHOW_ONLY_INPUT:
			inputHint = res[0];
			inputText = "";
			break;
		default:
			break;
		}
	}

	/**
	 * 设置更换按钮的文本
	 * 
	 * @param text
	 *            新的按钮文本
	 */
	public void setBtnText(int text) {
		// Applied only to the confirm button of the two-button group.
		newBtnText = context.getString(text);
	}

	/**
	 * 设置取消按钮的文本
	 * 
	 * @param text
	 *            新的按钮文本
	 */
	public void setCancleText(int text) {
		newBtnCancleText = context.getString(text);
	}

	/**
	 * 设置确认按钮的监听器
	 * 
	 * @param listener
	 */
	public void setConfirmBtnListener(View.OnClickListener listener) {
		doConfirmListener = listener;
	}

	/**
	 * 设置取消按钮的监听器
	 * 
	 * @param listener
	 */
	public void setCancleBtnListener(View.OnClickListener listener) {
		doCancleListener = listener;
	}

	/**
	 * 设置自定义的布局，如果有自定义布局，则默认布局将不可见
	 * 
	 * @param view
	 *            自定义的布局
	 */
	public void setCustomView(View view) {
		customView = view;
	}

	/**
	 * 获取输入框的内容
	 */
	public String getInputString() {
		// Returns an empty string until onCreate has found the input box. After that it reads
		// whatever is in the box, even while the box is hidden.
		String text = "";
		if (null != mInput) {
			text = mInput.getText().toString();
		} else {
			Log.e("custom dialog", "the input view is null");
		}
		return text;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Dismisses on an unknown key code, then still passes the event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
			this.dismiss();
		return super.onKeyDown(keyCode, event);

	}

	
}
