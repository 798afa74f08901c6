/*
 * Lists the voices stored in SBApplication.historyVioce, which must be set before this screen
 * opens; tapping a row plays it through ChatMsgViewAdapter, and back closes the screen.
 */
package com.norrerix.Andkids.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;

/**
 * 按日期查到的历史语音
 */
public class Map_Voice_History_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_voice_history);
		findViewById(R.id.ib_doBack_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_history);
		// The Handler is created here on the main thread, so playback messages arrive there.
		ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(this, SBApplication.getInstance().historyVioce, new Handler());
		listView.setAdapter(adapter);
		adapter.setListView(listView);
	}
}
