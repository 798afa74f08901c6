/*
 * Runs a push-to-talk voice chat screen for one wristband. Pressing anywhere the activity receives
 * touches starts recording, and releasing ends it. A valid clip is shown at once as a pending list
 * item with a negative id, stored in the local database and uploaded on a SendThread. Background
 * threads post results to the main-thread handler as message codes 0–4, and it refreshes the list.
 * A HandlerThread polls unread voice ids every 10 seconds until onDestroy sets isStop. Picking a
 * date queries that day's history, stores it on the application object and opens the history
 * screen. The recording flags and voiceList are shared between touch handling, the timer thread
 * and the send thread.
 */
package com.norrerix.Andkids.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerix.Andkids.AppManager;
import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.Bound;
import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.bean.VoiceQuery;
import com.norrerix.Andkids.util.DateTimeUtil;
import com.norrerix.Andkids.util.FileUtil;
import com.norrerix.Andkids.util.MyDatabaseHelper;
import com.norrerix.Andkids.util.SoundMeter;
import com.norrerix.Andkids.util.TbitUtil;
import com.norrerix.Andkids.util.VoiceUtil;
import com.norrerix.Andkids.widgets.CustomDialog;
import com.norrerix.Andkids.widgets.CustomProgressDialog;
import com.norrerix.Andkids.widgets.RecorderView;
import com.norrerix.Andkids.widgets.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 语音对讲主页面
 *
 */
public class Map_Voice_Activity extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
	/**
	 * Seconds counted by RecordingTimer in 0.1 steps; reaching 15 forces the clip to be sent, and
	 * it is reset to 0 after every timer run.
	 */
	private double hasTime = 0;
	/**
	 * First visible row, saved when scrolling goes idle; message 4 restores it, and while it is
	 * still -1 that message only refreshes the adapter.
	 */
	private int position = -1;
	// 录音是否超时,true 超时，false没有超时
	private boolean isOverTime = false;
	// 是否正在录音
	private boolean isRecording = false;
	/**
	 * Set during ACTION_MOVE while the finger is above the record button's top edge; ACTION_UP
	 * then discards the recording instead of sending it.
	 */
	private boolean isCancleRecord = false;
	/**
	 * Read by the unread-voice poll before it reschedules itself; onDestroy sets it so polling
	 * ends.
	 */
	private boolean isStop = false;	//是否停止线程
	private Handler handler = null;
	/**
	 * Runs on the HandlerThread created in onCreate, so network polling stays off the main thread.
	 */
	private Handler threadHandler = null;
	/**
	 * Preference key; the switch-mode guide is shown while this stays true and is cleared when the
	 * guide is dismissed.
	 */
	private String SP_GUIDE_SWITCH_SENDTO = "switchSendtoGuide";

	//语音发送类型：0-广播  105-只发给孩子
	private int sendVoiceType = 0; 
	
	/**
	 * Index 0 is broadcast and index 1 is child-only; the selection listener maps them to
	 * sendVoiceType 0 and 105.
	 */
	private List<String> spinnerData = new ArrayList<String>();
	private Spinner titleSpinner;
	private SpinnerAdapter spinnerAdapter;
	
	private ListView mListView;
	private TextView mBtnRcd;
	private RelativeLayout rlTitle;
	private TextView tvTitle;
	private RecorderView mRecorderView;
	
	private BroadcastReceiver voiceReceiver;
	/**
	 * Millisecond timestamps; their difference divided by 1000 truncates, so 1900 ms counts as 1
	 * second.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * Name of the clip being recorded, built from the next negative voice id, so a last id of 7
	 * gives "-8.amr".
	 */
	private String voiceName;
	private ChatMsgViewAdapter mAdapter;
	// 数据库对象
	private MyDatabaseHelper dbHelper;
	private SoundMeter mSensor;
	/**
	 * The same list object the adapter displays; getVoice2List refills it in place, and unsent
	 * local items carry negative ids.
	 */
	private ArrayList<VoiceMessage> voiceList = new ArrayList<VoiceMessage>();
	private static final int POLL_INTERVAL = 300;
	
	private DatePickerDialog datePickerDialog;
	
	//呼叫模式对话框
	private CustomDialog callModeDialog;
	
	private CustomProgressDialog progressDialog;
	// 全局
	private SBApplication application;
	// title上的条
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Creates the handler before registering the receiver, because the receiver posts to it;
		// the adapter is created before getVoice2List and holds the same list that method fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_voice);
		application = SBApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		dbHelper = new MyDatabaseHelper(this, MyDatabaseHelper.DB_NAME, MyDatabaseHelper.DB_VERSION);

		// 先注册广播
		handler = createHandler();
		initBroadcast();
		initView();
		getVoice2List();

		// Background looper for the unread-id poll; the first poll runs immediately and each run
		// schedules the next.
		HandlerThread handlerThread = new HandlerThread("threadTag");
		handlerThread.start();
		threadHandler = new Handler(handlerThread.getLooper());
		threadHandler.post(unreadVoiceRunnable());

	}

	/**
	 * Message codes: 0 refreshes and scrolls to the bottom, 1 refreshes only, 2 is a send result,
	 * 3 is a history query result, and 4 is a send-status update.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 发送消息
				if (msg.what == 0) {
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				} else if (msg.what == 1) {
					mAdapter.notifyDataSetChanged();

				}
				// 网络请求返回消息
				else if (msg.what == 2) {
					Bundle b = msg.getData();
					int code = b.getInt("code");
					if(code != SBProtocol.OK){
						if(code == SBProtocol.FAIL){
							// A FAIL whose message is "-29" records the call-mode flag and shows a
							// dialog whose button closes the screen; the error tip is still shown
							// after it.
							if(b.getString("msg").equals("-29")){
								application.putOnWatch("WatchMap_CallMode", true);
								showCallModeDialog();
							}
							showTip(SBProtocol.getErrorInfo(b.getString("msg"), getResources()));
						}else if(code == SBProtocol.CON_FAIL){
							showTip(R.string.connectFail);
						}
					}
					// Reloads from the database so a replaced server id and time appear, whether
					// the send succeeded or not.
					getVoice2List();
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				} 
				// 查询历史语音
				else if (msg.what == 3) {
					// Result of getHistoryVoice; historyVioce stays null when the day had no
					// messages, so a success can still end in the no-voice tip.
					progressDialog.dismiss();
					Bundle b = msg.getData();
					int code = b.getInt("code");
					if(code == SBProtocol.OK){
						if(application.historyVioce != null){
							datePickerDialog.dismiss();
							Intent i = new Intent(Map_Voice_Activity.this, Map_Voice_History_Activity.class);
							startActivity(i);
							// Stops any playing clip before the history screen opens.
							VoiceUtil.stopVoice();
						}else{
							showTip(R.string.voice_noVoice);
						}
					}else if(code == SBProtocol.FAIL){
						showTip(R.string.voice_queryVoiceFail);
					}else if(code == SBProtocol.CON_FAIL){
						showTip(R.string.connectFail);
					}
				} else if (msg.what == 4) {
					//更新发送状态
					try {
						if (position != -1) {
							mListView.setSelection(position);

						} else {
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcast() {
		// On a new-voice broadcast, reloads the list, clears the new-voice counter and asks the
		// handler to refresh.
		voiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgType = intent.getAction();
				if (msgType.equals("tbit.hasNewVoice")) {
					getVoice2List();
					// 收到语音，清零新语音计数
					application.putOnWatch("WatchMap_Voice_hasNew", 0);
					handler.sendEmptyMessage(1);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("tbit.hasNewVoice");
		// Registered not exported, so only broadcasts from within this app reach the receiver.
		registerReceiver(voiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		application.putOnWatch("WatchMap_Voice_hasNew", 0);
		progressDialog = new CustomProgressDialog(this);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_p2p_title);
		tvTitle = ((TextView) findViewById(R.id.tv_title_voice));
		String childNickName = "";
		// A missing bound object throws here, and the generic child label is used instead.
		try {
			 childNickName = ((Bound) application.getOnWatch("WatchMap_Bound")).getWristbandRemark();
		} catch (NullPointerException e) {
			childNickName = getString(R.string.child);
			e.printStackTrace();
		}
		// The P2P support flag is stored per wristband id.
		String key = application.getWristbandId() + "sp_supportP2PVOICE";
		boolean isP2PSupport = application.sp.getBoolean(key, false);
		//手表支持语音呼叫
		if (isP2PSupport) {
			if (application.sp.getBoolean(SP_GUIDE_SWITCH_SENDTO, true)) {
				showSwitchGuideDialog();
			}
			// 添加模式：广播或只给孩子
			sendVoiceType = application.sp.getInt("chatroom_sendtype" + application.getWristbandId(), 0);
			rlTitle.setVisibility(View.VISIBLE);
			titleSpinner = (Spinner) findViewById(R.id.spinner_title_voice);
			spinnerData.add(getString(R.string.title_spinner_broadcast));
			spinnerData.add(getString(R.string.title_spinner_toChildOnly) + childNickName);
			spinnerAdapter = new SpinnerAdapter(this, spinnerData);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			titleSpinner.setAdapter(spinnerAdapter);
			// Any stored value other than 0 or 105 leaves the spinner at its default selection.
			if (sendVoiceType == 0) {
				titleSpinner.setSelection(0);
			}else if (sendVoiceType == 105) {
				titleSpinner.setSelection(1);
			}
			titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						sendVoiceType = 0;
					}else if (position == 1) {
						sendVoiceType = 105;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else {	//手表不支持语音呼叫
			tvTitle.setVisibility(View.VISIBLE);
			// Consumes every touch on the title; touches no view consumes reach onTouchEvent,
			// which would start a recording.
			tvTitle.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			tvTitle.setText(childNickName);
		}
		
		
		findViewById(R.id.ib_doBack_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map_Voice_Activity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_dateList_voice);
		// Automatic scrolling is off; the code scrolls explicitly with setSelection after sends
		// and reloads.
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		mAdapter = new ChatMsgViewAdapter(this, voiceList, handler);
		mListView.setAdapter(mAdapter);
		mAdapter.setListView(mListView);
		mAdapter.setDBHelper(dbHelper);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					position = mListView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mBtnRcd = (TextView) findViewById(R.id.tv_doRecording_voice);
		mRecorderView = (RecorderView) findViewById(R.id.rv_recorder_voice);
		mSensor = new SoundMeter();

		// 日期查询对话框
		findViewById(R.id.ib_showSearchDialog_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isAdded check keeps a second tap from showing the fragment twice.
				if(!datePickerDialog.isAdded()) {
					datePickerDialog.show(getSupportFragmentManager(), "select date");
				}
			}
		});
		// 初始化datePicker
		Calendar calendar = new GregorianCalendar();
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Only last year and the current year can be picked.
		datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.YEAR));
	}

	/**
	 * 显示呼叫模式对话框
	 */
	private void showCallModeDialog(){
		// Created once on first use and reused afterwards.
		if(callModeDialog == null){
			callModeDialog = new CustomDialog(this, R.string.tip, CustomDialog.BUTTON_TYPE_ONE);
			callModeDialog.setWhichViewShow(CustomDialog.VIEW_SHOW_ONLY_BIG_CONTENT, R.string.voice_cannotRecording);
			callModeDialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callModeDialog.dismiss();
					finish();
				}
			});
		}
		callModeDialog.show();
	}
	

	// 发语音的逻辑
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Window Y of the record button's top edge; a move above it marks the recording for
		// cancelling.
		int[] location = new int[2];
		mBtnRcd.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOverTime = false;
			mBtnRcd.setBackgroundResource(R.drawable.btn_circle_pressed);
			mRecorderView.start();
			
			// Uses the same scheme as stop(), so the file name matches the list item's id: a last
			// id of -3 gives 3, then "-4.amr".
			voiceName = (-(getLastVoiceId() + 1)) + ".amr";
			isRecording = start(voiceName);
			// A new timer thread starts on every press and runs while isRecording stays true.
			new Thread(new RecordingTimer()).start();
			startVoiceT = System.currentTimeMillis(); // 开始录音时间
			break;
		case MotionEvent.ACTION_MOVE:
			if (isOverTime) {
				mRecorderView.hide();
				return super.onTouchEvent(event);
			}
			// Retries starting the recorder if the attempt on ACTION_DOWN failed.
			if (!isRecording) {
				isRecording = start(voiceName);
			}
			isCancleRecord = false;
			if (event.getY() < btn_rc_Y) {
				mRecorderView.cancle();
				isCancleRecord = true;
			} else {
				mRecorderView.recording();
				isCancleRecord = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			mBtnRcd.setBackgroundResource(R.drawable.btn_circle_normal);
			// Clearing this ends the RecordingTimer loop.
			isRecording = false;
			
			// The timer has already stopped and sent this clip, so only the overlay is hidden.
			if (isOverTime) {
				mRecorderView.hide();
				return super.onTouchEvent(event);
			}
			
			if (isCancleRecord) {
				mRecorderView.hide();
				stopRecoder();
				stop(false, 0);
				isCancleRecord = false;
				break;
			}
			// Sleeps 500 ms on the UI thread so the end of speech is kept before the recorder
			// stops.
			try {
				// 太短，控制时间连贯
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stopRecoder();
			endVoiceT = System.currentTimeMillis(); // 停止时间
			int time = (int) ((endVoiceT - startVoiceT) / 1000);
			
			//判断语音文件合法性
			String voicePath = SBProtocol.TBIT_FILE_MY + voiceName;
			//1.空文件
			if(FileUtil.isEmptyFile(voicePath)){
				showTip(R.string.voice_noFile);
				stop(false, time);
				mRecorderView.hide();
				return false;
			}
			//2.非amr标准音频文件
			if(!FileUtil.isStandardAmr(voicePath)){
				showTip(R.string.voice_errorFile);
				stop(false, time);
				mRecorderView.hide();
				return false;
			}
			
			// The clip must exceed 1024 bytes and last at least 1 whole second; a 900 ms press
			// truncates to 0 and is treated as too short.
			if (FileUtil.getFileSize(voicePath) > 1 * 1024 && time >= 1) {// 实现长按说话
				stop(true, time);
				mListView.setSelection(mListView.getCount() - 1);
				mRecorderView.hide();
			}else {
				stop(false, time);
				mRecorderView.tooShort();
				// The too-short indicator stays for 200 ms before it is hidden.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRecorderView.hide();
					}
				}, 200);
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// 录音中被取消，丢弃本次录音
			if (isRecording) {
				mRecorderView.hide();
				if (isOverTime) {
					isOverTime = false;
					break;
				}
				mBtnRcd.setBackgroundResource(R.drawable.btn_circle_normal);
				isRecording = false;
				stopRecoder();
				stop(false, 0);
			}
			break;
		default:
			System.out.println("default : " + event);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Exceptions are ignored, so stopping a meter that never started does not crash.
	 */
	private void stopRecoder() {
		try {
			mSensor.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * 开始录音
	 *  成功返回true
	 *  失败返回false
	 * @param name
	 * @return 
	 */
	private boolean start(String name) {
		// Amplitude polling starts only after the recorder started successfully.
		try {
			mSensor.start(name);
		} catch (Exception e) {
			return false;
		}
		handler.postDelayed(mPollTask, POLL_INTERVAL);
		return true;
	}

	// 发送之后动作
	private void stop(boolean send, int time) {
		// Always stops polling and resets the volume icon, even when nothing is sent.
		handler.removeCallbacks(mPollTask);
		mRecorderView.setVolume(R.drawable.ic_volume_1);
		if (send) {		
			// 展示
			VoiceMessage v = new VoiceMessage();
			// A guardian id of -1 and a negative voice id mark a local outgoing clip; status 0
			// means it is still pending.
			v.setGuardId(-1);
			v.setLength(time);
			v.setVoiceId(-(getLastVoiceId() + 1));
			v.setTime(DateTimeUtil.getDate());
			v.setWristbandId(application.getWristbandId());
			v.setStatus(0);
			v.setType(sendVoiceType);
			voiceList.add(v);

			// 保存到数据库
			dbHelper.insertVoiceData(v.getVoiceId(), v.getGuardId(), v.getWristbandId(), v.getTime(), v.getLength(), 1, v.getStatus(), v.getType());
			// 更新新语音条数
			int voiceNum = (Integer) application.getOnWatch("WatchMap_Voice_New");
			application.putOnWatch("WatchMap_Voice_New", voiceNum + 1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
			// Must run after voiceList.add, because SendThread captures the last list item as its
			// voice.
			SendThread st = new SendThread(time, v.getTime(), sendVoiceType);
			st.start();
		}
	}

	/**
	 * Returns the absolute value of the last item's id, or 0 for an empty list; ids of -5 and 5
	 * both give 5.
	 */
	private int getLastVoiceId() {
		int id = 0;
		if (voiceList != null && voiceList.size() > 0) {
			id = (int) voiceList.get(voiceList.size() - 1).getVoiceId();
			if (id <= 0) {
				id = -id;
			}
		} 
		return id;
	}

	/**
	 * Reads the amplitude every 300 ms and reposts itself until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void updateDisplay(double signalEMA) {

		// Truncates the amplitude: 0–1 shows level 1, 2–5 level 2, and 6 or more level 3.
		switch ((int) signalEMA) {
		// 0-1 1
		case 0:
		case 1:
			mRecorderView.setVolume(R.drawable.ic_volume_1);
			break;
		// 2-5 2
		case 2:
		case 3:
		case 4:
		case 5:
			mRecorderView.setVolume(R.drawable.ic_volume_2);
			break;
		// 6-9 3
		case 6:
		case 7:
		case 8:
		case 9:
			mRecorderView.setVolume(R.drawable.ic_volume_3);
			break;
		default:
			mRecorderView.setVolume(R.drawable.ic_volume_3);
			break;
		}
	}

	/**
	 * 从数据库读取语音
	 * 并更新语音时长
	 */
	private void getVoice2List() {
		// Clears and refills in place, because the adapter keeps a reference to this list.
		voiceList.clear();
		//根据WatchMap_Voice_New决定读取多少条
		int voiceNum = 1;
		try {
			// Falls back to 1 when the counter is missing or not an Integer; a count of 0 loads 20
			// rows.
			voiceNum = (Integer) application.getOnWatch("WatchMap_Voice_New");
		}catch (Exception e) {
		}
		
		List<VoiceMessage> voiceTemp = dbHelper.getVoiceMessage(application.getWristbandId(), voiceNum + 20);
		voiceList.addAll(voiceTemp);
	}

	@Override
	protected void onDestroy() {
		// Stops rescheduling first, then drops queued polls and quits the looper; the chosen send
		// mode is saved per wristband.
		isStop = true;
		threadHandler.removeCallbacksAndMessages(null);
		threadHandler.getLooper().quit();
		dbHelper.close();
		if (voiceReceiver != null) {
			unregisterReceiver(voiceReceiver);
		}
		application.sp.edit().putInt("chatroom_sendtype" + application.getWristbandId(), sendVoiceType).commit();
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	
	/**
	 * 发送语音操作
	 */
	class SendThread extends Thread {
		/**
		 * Length and type are fixed when the thread is created; the time argument is not stored.
		 */
		private int length;
		private int type;
		// 创建时记下这条录音的文件名和列表项，发送途中开始新录音也不会混淆
		private final String name = voiceName;
		/**
		 * Captured when the thread is created, which stop() does right after appending this clip.
		 */
		private final VoiceMessage voice = voiceList.get(voiceList.size() - 1);
		public SendThread(int length, String time, int type) {
			this.length = length;
			this.type = type;
		}

		@Override
		public void run() {
			SResponse response = SBHttpClient.sendVoice(application.getWristbandId(), length,
					Environment.getExternalStorageDirectory() + "/tbit_watch/my/" + name, type, 
					Map_Voice_Activity.this);

			// A null response posts nothing, so the item keeps status 0.
			if (response != null) {
				Bundle b = new Bundle();
				Message message = new Message();
				message.what = 2;
				b.putInt("code", response.getCode());
				if (response.getCode() == SBProtocol.OK) {
					// Status 1 means sent; the result is expected as "id,time".
					voice.setStatus(1);
					try {
						String[] result = ((String) response.getResult()).split(",");
						// 第一个是新语音ＩＤ
						String id = result[0];
						String time = result[1];
						// Replaces the local negative-id row with the server id and time.
						dbHelper.replaceVoice(voice.getVoiceId(), Integer.parseInt(id), application.getGuardianId(), application.getWristbandId(), time, length, 1);

						voice.setTime(time);
						voice.setVoiceId(Integer.parseInt(id));
						mAdapter.addUnreadVoiceId(voice.getVoiceId());

						// 将已经发送的从my复制到tbit_watch文件夹下
						File fromFile = new File(Environment.getExternalStorageDirectory() + "/tbit_watch/my/" + name);
						// Copies the sent clip to a file named after its server id.
						File toFile = new File(Environment.getExternalStorageDirectory() + "/tbit_watch/" + id + ".amr");

						FileUtil.copyFile(fromFile, toFile, true);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Status 2 means failed and is also written to the database.
					voice.setStatus(2);
					dbHelper.setVoiceStatus(voice.getVoiceId(), 2);
					if(response.getCode() == SBProtocol.FAIL){
						b.putString("msg", response.getMsg());
					}
				}
				message.setData(b);
				// Code 2 makes the main handler show any error and reload the list.
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 定时获取未读取的语音id
	 * @return
	 */
	private Runnable unreadVoiceRunnable() {
		return new Runnable() {
			public void run() {
				if (!isStop) {
					Log.d("map voice", "get unread voice");
					SResponse response = SBHttpClient.getUnreadVoiceIds(application.getWristbandId());
					// 无响应按连接失败处理
					if (response == null) {
						// A missing response is treated as a connection failure.
						response = new SResponse(SBProtocol.CON_FAIL, null, null);
					}
					if (response.getCode() == SBProtocol.OK) {
						mAdapter.setUnreadVoiceIds((List<Integer>) response.getResult());
						handler.sendEmptyMessage(1);
					}

					// Schedules a fresh runnable 10 seconds later; after isStop is set nothing is
					// scheduled.
					threadHandler.postDelayed(unreadVoiceRunnable(), 10000);
				}

			}
		};
	}
	@Override
	public void finish(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// Stops playback before the screen closes.
		VoiceUtil.stopVoice();
		super.finish();
	}

	/**
	 * 历史对话的查询
	 * 
	 * @param date
	 */
	private void getHistoryVoice(final String date) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Covers the whole chosen day from midnight to the last second.
				SResponse response = SBHttpClient.getVoiceHistory(application.getWristbandId(), date + " 00:00:00", date + " 23:59:59");
				// 无响应按连接失败处理
				if (response == null) {
					response = new SResponse(SBProtocol.CON_FAIL, null, null);
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = 3;
				bundle.putInt("code", response.getCode());
				if (response.getCode() == SBProtocol.OK) {
					List<VoiceQuery> temp = ((List<VoiceQuery>) response.getResult());
					// Cleared first and set only for a non-empty result, which the handler reads
					// as no history.
					application.historyVioce = null;
					if(temp.size() > 0){
						application.historyVioce = new ArrayList<VoiceMessage>();
						for (VoiceQuery v : temp) {
							application.historyVioce.add(v.transToVM());
						}
					}
				} 
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		progressDialog.setMessage(getString(R.string.voice_queringHistoryVoice));
		progressDialog.show();
		// The picker's month is zero-based, so index 2 becomes "3", with no zero padding.
		getHistoryVoice(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	class RecordingTimer implements Runnable {

		@Override
		public void run() {
			// Caps a recording at 15 seconds, which is 150 ticks of 100 ms.
			while (isRecording && hasTime < 15) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mRecorderView.setLength((int) hasTime);
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				hasTime += 0.1;
			}
			// On overtime, the UI thread sends the clip through stop(true, time); later ACTION_UP
			// and MOVE events then only hide the overlay.
			if (hasTime >= 15) {
				isOverTime = true;
				hasTime = 0;
				endVoiceT = System.currentTimeMillis();
				final int time = (int) ((endVoiceT - startVoiceT) / 1000);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showTip(R.string.tip_moreThan15s);
						mBtnRcd.setBackgroundResource(R.drawable.btn_circle_normal);
						mRecorderView.hide();
						stopRecoder();
						stop(true, time);
					}
				});
				isRecording = false;
				hasTime = 0;
				
			}else {
				isRecording = false;
				hasTime = 0;
			}
		}

	}

	/**
	 * Resolves the string resource, then shows a short toast.
	 */
	private void showTip(int tipId){
		showTip(getString(tipId));
	}
	private void showTip(String tipContent){
		Toast.makeText(this, tipContent, Toast.LENGTH_SHORT).show();
	}
	
	private void showSwitchGuideDialog() {
		final Dialog dialog = new Dialog(this, R.style.NewFeatureStyle);
		dialog.setContentView(R.layout.dialog_learn_switch_voice_mode);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Shifts the guide left by 25 dp and down by 40 dp from its top-centre position.
		lp.x = TbitUtil.dip2px(this, -25);
		lp.y = TbitUtil.dip2px(this, 40);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		ImageView img = (ImageView) dialog
				.findViewById(R.id.switchCallmode_guide_btn);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Persists the dismissal so the guide is not shown again.
				application.sp.edit()
						.putBoolean(SP_GUIDE_SWITCH_SENDTO, false).commit();
			}
		});
		dialog.show();
	}
}
