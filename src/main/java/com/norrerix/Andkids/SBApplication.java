/*
 * Holds app-wide state for the current guardian and watch. The instance is published in onCreate,
 * preferences back the guardian and watch ids, and each watch id gets its own lazily created
 * key-value map. putOnWatch and getOnWatch reread the current watch id from preferences on every
 * call, so changing the stored id changes which map they touch. Public list fields pass data
 * between screens, and showErrorDialog gives them a shared retry-or-leave dialog for failed loads.
 */
package com.norrerix.Andkids;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrerix.Andkids.bean.TeamMessageLimitBean;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.widgets.CheckPushService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局：当前监护人与手表、每块手表的数据
 */
public class SBApplication extends Application {
	private static SBApplication instance;

	public SharedPreferences sp;
	/** 当前手表，由 getWristbandId() 从 sp 读出 */
	public int curWristbandId;
	/** 按日期查询到的历史语音 */
	public List<VoiceMessage> historyVioce;
	/** 群组上限提醒，收到前为 null */
	public List<TeamMessageLimitBean> teamLimitMessages;
	/** 每块手表一份 WatchMap_* 数据 */
	private final Map<Integer, Map<String, Object>> watchMaps = new HashMap<Integer, Map<String, Object>>();

	public static SBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance() returns this to any component created afterwards; before
		// this line it returns null.
		instance = this;
		sp = getSharedPreferences("tbit_watch", MODE_PRIVATE);
		// Primes curWristbandId from preferences; it is 0 when no watch id has been stored.
		getWristbandId();
		startService(new Intent(this, CheckPushService.class));
	}

	public int getGuardianId() {
		return sp.getInt("guardianId", 0);
	}

	public int getWristbandId() {
		curWristbandId = sp.getInt("wristbandId", 0);
		return curWristbandId;
	}

	/** 存入当前手表的数据 */
	public void putOnWatch(String key, Object value) {
		// Rereads the id on each call, so the value lands in the map of whichever watch is stored
		// at that moment.
		watchMap(getWristbandId()).put(key, value);
	}

	public Object getOnWatch(String key) {
		return getOnWatch(getWristbandId(), key);
	}

	public Object getOnWatch(int wristbandId, String key) {
		return watchMap(wristbandId).get(key);
	}

	private Map<String, Object> watchMap(int wristbandId) {
		Map<String, Object> map = watchMaps.get(wristbandId);
		if (map == null) {
			map = new HashMap<String, Object>();
			// Every new watch map starts with WatchMap_Voice_New at 0, so reading that key for a
			// watch seen for the first time gives 0 rather than null.
			map.put("WatchMap_Voice_New", 0);
			watchMaps.put(wristbandId, map);
		}
		return map;
	}

	/**
	 * 获取信息失败的对话框：重试在新线程里执行doAgain，取消关闭对话框和界面
	 */
	public void showErrorDialog(final Activity activity, final Runnable doAgain, String showInfo) {
		final Dialog dialog = new Dialog(activity, R.style.AwakenDialog);
		dialog.setContentView(R.layout.dialog_custom);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tv_title_dialog)).setText(showInfo);
		((TextView) dialog.findViewById(R.id.tv_contentBig_dialog)).setText(String.format(
				getString(R.string.getInfo_error), showInfo));
		Button doCancle = (Button) dialog.findViewById(R.id.btn_doCancle_dialog);
		doCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		Button doEnsure = (Button) dialog.findViewById(R.id.btn_doEnsure_diglog);
		doEnsure.setText(R.string.retry);
		doEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// doAgain runs off the UI thread, so any view updates it makes have to be posted
				// back to the UI thread.
				new Thread(doAgain).start();
			}
		});
		dialog.show();
	}
}
