/*
 * Keeps a push client id bound to the server and polls whether push is online, reporting each
 * failure with a "tbit.linkFali" broadcast. onCreate starts a background HandlerThread and
 * registers a receiver for "tbit.clientId". onStartCommand posts the first check, and each check
 * posts the next one after 15 s or 30 s. The loop therefore runs until onDestroy clears the queue
 * and quits the looper. The receiver and the checks share cid and isPushSuc, and both call
 * setPush, which binds on its own short-lived thread.
 */
package com.norrerix.Andkids.widgets;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.SResponse;

public class CheckPushService extends Service {

	/**
	 * Client id from the last "tbit.clientId" broadcast. An empty value means none has arrived, so
	 * each check re-initialises PushManager. The receiver writes it and the handler thread reads
	 * it, hence volatile.
	 */
	public static volatile String cid = "";
	private BroadcastReceiver checkReceiver;
	private IntentFilter filter;
	/**
	 * Milliseconds per second, so 15 * SEC is a 15000 ms delay.
	 */
	private int SEC = 1000;
	/**
	 * Runs the checks one at a time off the main thread, on the looper created in onCreate.
	 */
	private Handler handler;
	// 检查循环只启动一次，再次 startService 不再叠加
	private boolean isChecking = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (handler == null) {
			HandlerThread thread = new HandlerThread("threadTag");
			thread.start();
			handler = new Handler(thread.getLooper());
		}

		checkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getAction();
				System.out.println("receiver = " + type);
				if (type.equals("tbit.clientId")) {
					cid = intent.getExtras().getString("id");
					if (cid != null && !cid.equals("")) {
						setPush(cid);
					}
				}
			}
		};
		filter = new IntentFilter();
		filter.addAction("tbit.clientId");
		registerReceiver(checkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		System.out.println("service -->  create");
	}

	/**
	 * Set only by setPush after a successful bind; once true, neither setPush nor the checks try
	 * to bind again. Volatile because the bind threads write it.
	 */
	public volatile boolean isPushSuc = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// each check posts a fresh runnable, so drop everything queued on the handler
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quit();
		unregisterReceiver(checkReceiver);
		System.out.println("service -->  destory");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("service -->  onStartCommand");
		if (!isChecking) {
			isChecking = true;
			handler.post(pushCheckRunnable());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Runnable pushCheckRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				Log.i("push", cid);
				// No client id yet: start the push SDK, report a failed link and look again in 15
				// s.
				if (cid.equals("")) {
					PushManager.getInstance().initialize(SBApplication.getInstance());
					Intent broacast = new Intent();
					broacast.setAction("tbit.linkFali");
					SBApplication.getInstance().sendBroadcast(broacast);
					handler.postDelayed(pushCheckRunnable(), 15 * SEC);
				} else {
					System.out.println("push success = " + isPushSuc);
					if (!isPushSuc) {
						setPush(cid);
					}
					SResponse response = SBHttpClient.push_isOnline();
					// 无响应按连接失败处理
					if (response == null) {
						response = new SResponse(SBProtocol.CON_FAIL, null, null);
					}
					try {
						if (response.getCode() == SBProtocol.CON_FAIL) {
							Intent broacast = new Intent();
							broacast.setAction("tbit.linkFali");
							SBApplication.getInstance().sendBroadcast(broacast);
							handler.postDelayed(pushCheckRunnable(), 15 * SEC);
						} else {
							// The cast fails if the result is not a Boolean, and unboxing a null
							// result throws; both cases land in the catch below.
							boolean isOnline = (Boolean) response.getResult();
							// Counts as online only when the code is OK and the result is true;
							// any other code, or false, gives a failure broadcast and a 15 s
							// retry.
							if (response.getCode() == SBProtocol.OK && isOnline) {
								handler.postDelayed(pushCheckRunnable(), 30 * SEC);
							} else {
								Intent broacast = new Intent();
								broacast.setAction("tbit.linkFali");
								SBApplication.getInstance().sendBroadcast(broacast);
								handler.postDelayed(pushCheckRunnable(), 15 * SEC);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Intent broacast = new Intent();
						broacast.setAction("tbit.linkFali");
						SBApplication.getInstance().sendBroadcast(broacast);
						// After an exception the next check waits 30 s rather than 15 s.
						handler.postDelayed(pushCheckRunnable(), 30 * SEC);
					}
				}
			}
		};
	}

	private void setPush(final String newCid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("push success = " + isPushSuc);
				if (!isPushSuc) {
					// Makes up to three bind attempts and stops at the first OK response; a null
					// response counts as a failure. If all three fail, isPushSuc stays false and
					// the next check with a client id tries again.
					int count = 3;
					while (count > 0) {
						SResponse response = SBHttpClient.pushBound_getui(newCid);
						if (response != null && response.getCode() == SBProtocol.OK) {
							isPushSuc = true;
							break;
						}
						count--;
					}
				}
			}
		}).start();
	}
}
