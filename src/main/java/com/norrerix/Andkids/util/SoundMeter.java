/*
 * Records microphone audio to an AMR file on external storage and reports its loudness as a scaled
 * peak and as a smoothed version of that peak. start(name) creates and starts the single recorder,
 * and stop() releases it. pause() and the no-argument start() act only while a recorder exists.
 * mEMA holds the smoothing state across getAmplitudeEMA calls and is reset when a recording
 * starts.
 */
package com.norrerix.Andkids.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SoundMeter {

	/**
	 * Weight given to the newest sample; the remaining 0.4 carries over from the previous average.
	 */
	private static final double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;

	public void start(String name) {
		
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}
		LogUtil.recordLog("mRecorder is null : "+(mRecorder == null)+"\n", true);
		System.out.println("recording start : "+ mRecorder);
		// A recorder that already exists means a recording is under way, so calling start again
		// records nothing new.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// MediaRecorder does not make the folder it records into.
			new File(Environment.getExternalStorageDirectory()+"/tbit_watch/my/").mkdirs();
			mRecorder.setOutputFile(Environment.getExternalStorageDirectory()+"/tbit_watch/my/"+name);
			try {
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				LogUtil.recordLog("------------recording IllegalStateException-------------\n", true);
				for(StackTraceElement ste : e.getStackTrace()){
					LogUtil.recordLog(ste.toString(), true);
				}
				LogUtil.recordLog("---------------------------------------\n", true);
				System.out.println("recording IllegalStateException");
				e.printStackTrace();
				// 没能开始的录音机要释放，下次才能重新创建
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				LogUtil.recordLog("------------recording IOException-------------\n", true);
				for(StackTraceElement ste : e.getStackTrace()){
					LogUtil.recordLog(ste.toString(), true);
				}
				LogUtil.recordLog("---------------------------------------\n", true);
				System.out.println("recording IOException");
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}

	}

	public void stop() {
		LogUtil.recordLog("mRecorder is null : "+(mRecorder == null)+"\n", true);
		System.out.println("recording end : "+ mRecorder);
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			// Stop failures are logged here and not rethrown; the recorder is still released so the
			// next recording can start.
			LogUtil.recordLog("------------recording stop Exception-------------\n", true);
			for(StackTraceElement ste : e.getStackTrace()){
				LogUtil.recordLog(ste.toString(), true);
			}
			LogUtil.recordLog("---------------------------------------\n", true);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.pause();
		}
	}

	/**
	 * Unlike start(name), this only resumes a paused recorder and creates nothing.
	 */
	public void start() {
		if (mRecorder != null) {
			mRecorder.resume();
		}
	}

	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Starting from 0 with readings of 5: first 0.6·5 = 3.0, then 0.6·5 + 0.4·3.0 = 4.2.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
