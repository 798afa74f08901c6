/*
 * Shows a page whose title and URL come from the starting intent's title and web_url extras, with
 * a back button that closes the screen.
 */
package com.norrerix.Andkids.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrerix.Andkids.R;

/**
 * 网页：标题为 title，加载 web_url
 */
public class Web_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.ib_doBack_web).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title_web)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.wv_web)).loadUrl(getIntent().getStringExtra("web_url"));
	}
}
