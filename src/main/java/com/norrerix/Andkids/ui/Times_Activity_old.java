/*
 * Lets the user view, add, edit and delete up to six time frames for the current wristband, which
 * the server stores as its "DST" parameter. On create, a background thread fetches the parameter
 * and splits it into a flat list of alternating start and end values. It then posts a what=0
 * message to the handler, which rebuilds the list view. Each add, edit or delete first changes
 * that flat list in place, turns the whole list back into a "start-end|start-end" string and sends
 * it on a worker thread. The what=1 reply carries a type code (0 add, 1 delete, 2 edit), which the
 * handler uses to keep or undo the local change.
 */
package com.norrerix.Andkids.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.util.StringUtils;
import com.norrerix.Andkids.widgets.CustomProgressDialog;
import com.norrerix.util.wheelView.ScreenInfo;
import com.norrerix.util.wheelView.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Times_Activity_old extends BaseActivity {
	
	//声明返回按钮
	private ImageButton back;
	//声明显示添加时间段对话框按钮
	private ImageButton showAddTimes;
	//声明时间文件列表
	private ListView timesInfo;
	/**
	 * Rows handed to the adapter; each map holds the formatted "startTime" and "endTime" of one
	 * frame, and updateList rebuilds them from timeList.
	 */
	private List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
	/**
	 * Flat list in which index 2k is the start and 2k+1 the end of row k, kept in the form
	 * time2sec produces; list rows map to index pairs by position*2, so its size must stay even.
	 */
	private List<String> timeList = new LinkedList<String>();
	//时间列表适配器
	private SimpleAdapter adapter;
	private CustomProgressDialog progressDialog;
	//消息处理器
	private Handler handler;
	/**
	 * The add or edit dialog that is open, if any; opening a new one dismisses the previous one
	 * before replacing it.
	 */
	private Dialog dialog;
	private SBApplication application;
	/**
	 * Values saved before an edit so that a failed edit (type 2) can write them back; the add
	 * confirm also assigns them.
	 */
	private static String startTimeText, endTimeText;
	/**
	 * Row being edited, used with the saved values to restore the pair at index 2*changePosition.
	 */
	private int changePosition;
	/**
	 * Picker of the most recently opened time dialog; its positive button reads the chosen time
	 * from here.
	 */
	private WheelMain wheelMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times);
		application = SBApplication.getInstance();
		// Created before the fetch thread starts, because that thread posts its result to it.
		handler = createHandler();
		progressDialog = new CustomProgressDialog(this);
		back = (ImageButton)findViewById(R.id.ib_back_times);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initAdd();
		// The adapter must exist before the fetch result arrives, because the handler calls
		// updateList, which notifies it.
		initList();
		progressDialog.setMessage(getString(R.string.times_acquireingTimes));
		progressDialog.show();
		(new Thread(getWatchParm())).start();
		
	}
	
	/**
	 * Receives worker-thread results on the main thread: what 0 is the first fetch and what 1 is a
	 * save. The bundle's "code" chooses between success, a server failure that carries a "msg"
	 * key, and a connection failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b;
				int code;
				b = msg.getData();
				code = b.getInt("code");
				switch (msg.what) {
				//点击确定获取作息时间表后处理
				case 0: 
					progressDialog.dismiss();
					if(code == SBProtocol.OK){
						// An empty schedule still counts as success: the toast tells the user, and
						// the list is refreshed to its empty view.
						if(timeList.size() == 0){
							Toast.makeText(Times_Activity_old.this, R.string.times_noTimeFrame, Toast.LENGTH_SHORT).show();
						}
						updateList();
					}else if(code == SBProtocol.FAIL){
						Toast.makeText(Times_Activity_old.this, SBProtocol.getErrorInfo(b.getString("msg"), getResources()), Toast.LENGTH_SHORT).show();
					}else if(code == SBProtocol.CON_FAIL){

						// A fresh fetch runnable is handed to the application's error dialog
						// together with the title text.
						application.showErrorDialog(Times_Activity_old.this, getWatchParm(), getString(R.string.times_timeFrame));
					}
					break;
				//设置作息时间表后处理
				case 1:
					progressDialog.dismiss();
					// Type says which change is waiting for confirmation: 0 add, 1 delete, 2 edit.
					int type = b.getInt("type");
					if(code == SBProtocol.OK){
						// Before sending, a delete appended the removed pair back onto the end of
						// timeList, so on success that last pair is dropped; adds and edits are
						// already in the list as wanted.
						if(type == 1){
							timeList.remove(timeList.size() - 1);
							timeList.remove(timeList.size() - 1);
						}
						if(dialog != null){
							dialog.dismiss();
						}
						updateList();
					}else{
						// On failure, an add is undone by dropping the pair it appended, and an
						// edit by writing back the values saved before it; for a delete, the pair
						// stays at the end of the list.
						if(type == 0){
							timeList.remove(timeList.size() - 1);
							timeList.remove(timeList.size() - 1);
						}else if(type == 2){
							timeList.set(changePosition * 2, startTimeText);
							timeList.set(changePosition * 2 + 1, endTimeText);

						}
						updateList();
						if(dialog != null){
							dialog.dismiss();
						}
						if (code == SBProtocol.FAIL) {
							Toast.makeText(Times_Activity_old.this, SBProtocol.getErrorInfo(b.getString("msg"), getResources()), Toast.LENGTH_SHORT).show();
						} else if (code == SBProtocol.CON_FAIL) {
							Toast.makeText(Times_Activity_old.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * Builds the fetch job: the result is split on "|" into frames and each frame on "-" into
	 * start and end, so "a-b|c-d" appends a, b, c, d to timeList. Nothing is posted when the
	 * response is null.
	 */
	private Runnable getWatchParm() {
		return new Runnable() {
			@Override
			public void run() {
				SResponse response;
			    response = SBHttpClient.getSyncParam(application.curWristbandId, "DST");
			    //判断是否网络连接异常，空指针情况
			    if (response != null) {
			    	Message message = new Message();
			    	Bundle bundle = new Bundle();
			    	message.what = 0;
			    	bundle.putInt("code",response.getCode());
			        //接口调用成功时返回DST字符串
			    	if(response.getCode() == SBProtocol.OK){
			    		String result = (String)response.getResult();
			    		System.out.println("result == " + result);
			    		// A null or empty result leaves timeList unchanged, and the handler then
			    		// reports no time frames.
			    		if(result != null && !result.equals("")){
			    			String[] temp = result.split("\\|");
			    			for(String s: temp){
			    				// Each frame must contain a "-"; without one, ss[1] throws.
			    				String[] ss = s.split("\\-");
			    				timeList.add(ss[0]);
			    				timeList.add(ss[1]);
			    			}
			    		}
			    	}else if(response.getCode() == SBProtocol.FAIL){
			    		//当接口调用失败时，不返回任何结果，需要调用getMsg()返回消息
			    		bundle.putString("msg", response.getMsg());
			    	}
			    	message.setData(bundle);
			    	handler.sendMessage(message);
			    }
			}
		};
	}
	
	//设置作息时间表
	private Runnable setWatchParm(final String info, final int type){
		// Sends the whole serialised schedule as the new "DST" value and replies with what 1
		// carrying the type, so the handler knows which local change to keep or undo.
		return new Runnable() {
			
			@Override
			public void run() {

				SResponse response;
			    response = SBHttpClient.setSyncParam(application.curWristbandId, "DST", info);
			    //判断是否网络连接异常，空指针情况
			    if (response != null) {
			    	Message message = new Message();
			    	Bundle bundle = new Bundle();
			    	message.what = 1;
			    	bundle.putInt("code",response.getCode());
			    	bundle.putInt("type", type);
			    	if(response.getCode() == SBProtocol.FAIL){
			    		//当接口调用失败时，不返回任何结果，需要调用getMsg()返回消息
			    		bundle.putString("msg", response.getMsg());
			    	}
			    	message.setData(bundle);
			    	handler.sendMessage(message);
			    }
			
			}
		};
	}
	
	/**
	 * Rebuilds every row from the pairs in timeList, converting each value with sec2time, then
	 * notifies the adapter, which reads this same times list object.
	 */
	private void updateList () {
		times.clear();
		for(int i = 0; i < timeList.size(); i += 2){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "");
			map.put("startTime", StringUtils.sec2time(timeList.get(i)));
			map.put("endTime", StringUtils.sec2time(timeList.get(i + 1)));
			times.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initAdd() {
		showAddTimes = (ImageButton)findViewById(R.id.ib_showAddTimes_times);
		showAddTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
				// Six rows is the limit, counted from the displayed rows.
				if(times.size() == 6){
					Toast.makeText(Times_Activity_old.this, R.string.times_atMost6Tf, Toast.LENGTH_SHORT).show();
				}else{
					dialog = new Dialog(Times_Activity_old.this, R.style.AwakenDialog);
					dialog.setContentView(R.layout.dialog_times_add);
					TextView tv = (TextView)dialog.findViewById(R.id.tv_title_timesDialog);
					tv.setText(R.string.times_addTimeFrame);
					final EditText startTime = (EditText)dialog.findViewById(R.id.et_inputStartTime_dialog);
					final EditText endTime = (EditText)dialog.findViewById(R.id.et_inputEndTime_dialog);
					// Each field's picker starts from the field's current text, which must be in
					// hours:minutes form for the picker to parse it.
					startTime.setOnClickListener(new timesListener(startTime.getText().toString()));
					endTime.setOnClickListener(new timesListener(endTime.getText().toString()));
					ImageView doConfirm = (ImageView)dialog.findViewById(R.id.btn_doComfirm_addGuardianDialog);
					doConfirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							startTimeText = startTime.getText().toString();
							endTimeText = endTime.getText().toString();
							// The new pair is appended before saving; if the save fails, the
							// handler removes the last two entries again.
							timeList.add(StringUtils.time2sec(startTime.getText().toString()));
							timeList.add(StringUtils.time2sec(endTime.getText().toString()));
							StringBuffer temp = new StringBuffer();
							// Serialises the list: even indices are followed by "-", odd ones by
							// "|" except the last, so ["a","b","c","d"] becomes "a-b|c-d" and an
							// empty list becomes an empty string.
							for(int i = 0; i < timeList.size(); i++){
								if(i % 2 == 0){
									temp.append(timeList.get(i)).append("-");
								}else if(i == timeList.size() - 1){
									temp.append(timeList.get(i));
								}else{
									temp.append(timeList.get(i)).append("|");
								}
							}
							String remainResult = temp.toString();
							
							progressDialog.setMessage(getString(R.string.times_settingTimeFrame));
							progressDialog.show();
							(new Thread(setWatchParm(remainResult, 0))).start();
						}
					});
					ImageView doCancle = (ImageView)dialog.findViewById(R.id.btn_doCancle_addGuardianDialog);
					doCancle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
	}
	
	private void initList() {
		timesInfo = (ListView) this.findViewById(R.id.lv_locationTimesList_Times);
		adapter = new SimpleAdapter(this,
				times,
				R.layout.item_times, 
				new String[]{"startTime", "endTime"},
				new int[]{R.id.startTime_times, R.id.endTime_times});
		timesInfo.setAdapter(adapter);
	    timesInfo.setEmptyView(findViewById(R.id.emptyView));
		timesInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, final int position, long id) {
				if(dialog != null){
					dialog.dismiss();
				}
				dialog = new Dialog(Times_Activity_old.this, R.style.AwakenDialog);
				dialog.setContentView(R.layout.dialog_times_add);
				TextView tv = (TextView)dialog.findViewById(R.id.tv_title_timesDialog);
				tv.setText(R.string.times_modifyTimeFrame);
				// The row text is already in hours:minutes form, so it fills both fields and seeds
				// their pickers.
				String startTimeText = (String)times.get(position).get("startTime");
				String endTimeText = (String)times.get(position).get("endTime");
				final EditText startTime = (EditText)dialog.findViewById(R.id.et_inputStartTime_dialog);
				final EditText endTime = (EditText)dialog.findViewById(R.id.et_inputEndTime_dialog);
				startTime.setText(startTimeText);
				endTime.setText(endTimeText);
				startTime.setOnClickListener(new timesListener(startTimeText));
				endTime.setOnClickListener(new timesListener(endTimeText));
				ImageView doConfirm = (ImageView)dialog.findViewById(R.id.btn_doComfirm_addGuardianDialog);
				doConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//保存修改前的值，设置失败时恢复
						Times_Activity_old.startTimeText = timeList.get(position * 2);
						Times_Activity_old.endTimeText = timeList.get(position * 2 + 1);
						changePosition = position;
						// Row position maps to indices 2*position and 2*position+1, so row 1 uses
						// indices 2 and 3; the old values were saved just above so a failed save
						// can restore them.
						timeList.set(position * 2, StringUtils.time2sec(startTime.getText().toString()));
						timeList.set(position * 2 + 1, StringUtils.time2sec(endTime.getText().toString()));
						StringBuffer temp = new StringBuffer();
						for(int i = 0; i < timeList.size(); i++){
							if(i % 2 == 0){
								temp.append(timeList.get(i)).append("-");
							}else if(i == timeList.size() - 1){
								temp.append(timeList.get(i));
							}else{
								temp.append(timeList.get(i)).append("|");
							}
						}
						String remainResult = temp.toString();
						progressDialog.setMessage(getString(R.string.times_settingTimeFrame));
						progressDialog.show();
						(new Thread(setWatchParm(remainResult, 2))).start();
					}
				});
				ImageView doCancle = (ImageView)dialog.findViewById(R.id.btn_doCancle_addGuardianDialog);
				doCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			
			}
		});
		timesInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A long press offers a single delete action; returning true keeps the same press
				// from also firing the item click.
				String[] dialogText = {getString(R.string.delete)};
				new AlertDialog.Builder(Times_Activity_old.this).setItems(dialogText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.setMessage(getString(R.string.times_settingTimeFrame));
						progressDialog.show();
						System.out.println(position);
						String endTime = timeList.get(position * 2 + 1);
						String startTime = timeList.get(position * 2);
						// Removing index 2*position twice drops both values, because after the
						// first removal the end value shifts down into that index.
						timeList.remove(position * 2);
						timeList.remove(position * 2);
						StringBuffer temp = new StringBuffer();
						for(int i = 0; i < timeList.size(); i++){
							if(i % 2 == 0){
								temp.append(timeList.get(i)).append("-");
							}else if(i == timeList.size() - 1){
								temp.append(timeList.get(i));
							}else{
								temp.append(timeList.get(i)).append("|");
							}
						}
						String remainResult = temp.toString();
						// The serialised string no longer holds this pair, but the pair goes back
						// onto the end of the list so the handler can drop the last two entries on
						// success.
						timeList.add(startTime);
						timeList.add(endTime);
						(new Thread(setWatchParm(remainResult, 1))).start();
					}
				}).show();
				return true;
			}
		});
	}

	/**
	 * Opens a wheel time picker for the clicked EditText, starting at the hours and minutes held
	 * in timeText.
	 */
	private class timesListener implements View.OnClickListener{
		
		private String timeText;
		public timesListener(String timeText){
			this.timeText = timeText;
		}
		@Override
		public void onClick(final View v) {
			LayoutInflater inflater = LayoutInflater.from(Times_Activity_old.this);
			final View timepickerview = inflater.inflate(R.layout.timepicker,null);
			ScreenInfo screenInfo = new ScreenInfo(Times_Activity_old.this);
			wheelMain = new WheelMain(timepickerview,Times_Activity_old.this);
			wheelMain.screenheight = screenInfo.getHeight();
			// timeText must be "H:M" text; a value without ":" or with non-numeric parts makes the
			// array index or parseInt throw.
			String[] s = timeText.split("\\:");
			Times_Activity_old.this.wheelMain.initTimePicker2(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			new AlertDialog.Builder(Times_Activity_old.this)
			.setTitle(getString(R.string.tip_selectDate))
			.setView(timepickerview)
			.setPositiveButton(getString(R.string.ensure), 
					new DialogInterface.OnClickListener() {
						
						// Writes the picked time into the clicked field and keeps it as the
						// picker's next starting point.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((EditText)v).setText(Times_Activity_old.this.wheelMain.getLocationTimeHM());
							// 再次点开时从刚选的时间开始
							timeText = ((EditText)v).getText().toString();
						}
					})
			.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	
	@Override
	public void finish() {
		// The progress dialog is dismissed before the activity finishes, so it is not left showing
		// over a closing window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.finish();
	}


}
