/*
 * An activity laid out as a dialog that shows the group_tip_up_to_limit message with an ignore
 * button and a go-check button. Both buttons finish the activity. Go-check first opens
 * TeamLimitAlertActivity, but only when the application instance and its teamLimitMessages are
 * present.
 */
package com.norrerix.Andkids.widgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.ui.BaseActivity;
import com.norrerix.Andkids.ui.TeamLimitAlertActivity;

public class DialogActivity extends BaseActivity {

	private String title = "title";
	private String content = "content";
	private String confirmText = "confirm";
	private String cancelText = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recording);

		((TextView) findViewById(R.id.tv_content_recordDialog)).setText(R.string.group_tip_up_to_limit);
		((TextView) findViewById(R.id.tv_title_recordDialog)).setText(R.string.message);
		// Forces the confirm button and its divider visible so both buttons show. These are the
		// same views that LongTimeHandleDialog.showAndHideView hides for a single-button layout.
		findViewById(R.id.btn_ensure_recordDialog).setVisibility(View.VISIBLE);
		findViewById(R.id.v_buttonDivider_recordDialog).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.btn_cancle_recordDialog)).setText(R.string.ignore);

		((Button) findViewById(R.id.btn_ensure_recordDialog)).setText(R.string.go_check);

		((Button) findViewById(R.id.btn_cancle_recordDialog)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		((Button) findViewById(R.id.btn_ensure_recordDialog)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When there are no limit messages it skips the alert screen and just closes.
				if (SBApplication.getInstance() != null && SBApplication.getInstance().teamLimitMessages != null) {
					startActivity(new Intent(DialogActivity.this, TeamLimitAlertActivity.class));
				}
				finish();
			}
		});

	}

}
