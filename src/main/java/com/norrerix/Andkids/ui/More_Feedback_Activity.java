/*
 * Collects a contact and a feedback text, checks them, and sends them to the server on a
 * background thread. When a response arrives, a runnable posted through the main-thread handler
 * clears both fields and shows a result tip.
 */
package com.norrerix.Andkids.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.util.StringUtils;
import com.norrerix.Andkids.widgets.CustomProgressDialog;

public class More_Feedback_Activity extends BaseActivity {

	private EditText contact;
	private EditText content;
	private Handler handler;
	private LinearLayout doSend;
	/** 进度条 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_feedback);
		// Created on the main thread, so runnables posted to it from the worker thread run where
		// views may be changed.
		handler = new Handler();
		findAndInitView();
	}

	private void findAndInitView() {
		findViewById(R.id.ib_doBack_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		doSend = (LinearLayout) findViewById(R.id.ll_doSend_feedback);
		contact = (EditText) findViewById(R.id.et_contact_feedback);
		content = (EditText) findViewById(R.id.et_content_feedback);

		doSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verify()) {
					sendFeedback();
				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, which shows its own tip: contact not
	 * empty, contact length at most 40 by StringUtils.calculateTextLength, content not empty.
	 */
	private boolean verify() {
		if (contact.getText().length() <= 0) {
			showTip(R.string.feedback_inputContact);
			return false;
		}
		if (StringUtils.calculateTextLength(contact.getText().toString()) > 40) {
			showTip(String.format(getString(R.string.tip_tooMany), getString(R.string.feedback_contact)));
			return false;
		}
		if (content.getText().length() <= 0) {
			showTip(R.string.feedback_inputContent);
			return false;
		}
		return true;
	}

	private void sendFeedback() {
		Thread itemThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The field text is read on the worker thread while the call runs.
				SResponse response = SBHttpClient.sendFeedback(contact.getText().toString(), content.getText().toString());
				// A null response shows nothing and keeps both fields filled.
				if (response != null) {
					// Codes other than OK and FAIL keep the connection-failure text; a FAIL
					// appends the server message to the send-failure text.
					String contentSrc = getString(R.string.connectFail);
					if (response.getCode() == SBProtocol.OK) { 
						contentSrc = getString(R.string.tip_sendSuc);
					} else if (response.getCode() == SBProtocol.FAIL) { 
						contentSrc = getString(R.string.tip_sendFail) + response.getMsg();
					}
					final String toastContent = contentSrc;
					handler.post(new Runnable() {
						@Override
						public void run() { 
							// The fields are cleared for any non-null response, including a failed
							// one.
							content.setText("");
							contact.setText("");
							showTip(toastContent);
						}
					});
				}
			}
		});
		itemThread.start();
	}

	@Override
	public void finish() {
		if (progressDialog != null)
			progressDialog.dismiss();
		super.finish();
	}
}
