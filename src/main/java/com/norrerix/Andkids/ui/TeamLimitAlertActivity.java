/*
 * Shows the application's team limit messages in a list with a header row. updateData builds the
 * list, then initView hands it to TeamLimitAlertAdapter, so updateData must run first or the
 * adapter would receive null.
 */
package com.norrerix.Andkids.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.bean.TeamMessageLimitBean;

import java.util.ArrayList;
import java.util.List;

public class TeamLimitAlertActivity extends BaseActivity{
	private SBApplication application;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_limit_alert);
		application=SBApplication.getInstance();
		updateData();
		initView();
	}
	private void initView() 
	{
		listView=(ListView) findViewById(R.id.lv_show_teamLimitAlert);
		findViewById(R.id.ib_doBack_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter=new TeamLimitAlertAdapter(this, alarmData,application);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	private List<TeamMessageLimitBean>  alarmData;
	private TeamLimitAlertAdapter adapter;
	private void updateData() {
		if(alarmData==null){
			alarmData=new ArrayList<TeamMessageLimitBean>();
		}
		alarmData.clear();
		// An empty bean fills position 0, which the adapter draws as the column header, so real
		// messages start at index 1 and an empty source still shows the header.
		alarmData.add(new TeamMessageLimitBean());
		alarmData.addAll(application.teamLimitMessages);
	}
	}
