/*
 * Recording overlay built in code as a vertical stack of a volume image, the elapsed seconds and a
 * hint line. Callers drive it with start, then recording or cancle as the finger moves, setVolume
 * and setLength while recording, and finally hide or tooShort.
 */
package com.norrerix.Andkids.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerix.Andkids.R;

/**
 * 录音时的浮层：音量、时长和提示
 */
public class RecorderView extends LinearLayout {
	private final ImageView volume;
	private final TextView length;
	private final TextView tip;

	public RecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xCC000000);
		volume = new ImageView(context);
		length = new TextView(context);
		tip = new TextView(context);
		length.setTextColor(0xFFFFFFFF);
		tip.setTextColor(0xFFFFFFFF);
		addView(volume);
		addView(length);
		addView(tip);
	}

	/** 按下开始录音 */
	public void start() {
		setVisibility(VISIBLE);
		setVolume(R.drawable.ic_volume_1);
		setLength(0);
		// Resets the hint to the slide-up text, so a cancel hint from an earlier recording does
		// not linger.
		recording();
	}

	public void recording() {
		tip.setText(R.string.voice_slideUpToCancel);
	}

	/** 手指移到按钮上方，松开即取消 */
	public void cancle() {
		tip.setText(R.string.voice_releaseToCancel);
	}

	public void tooShort() {
		// Makes itself visible even when hidden, and leaves the volume and length from the last
		// recording in place.
		setVisibility(VISIBLE);
		tip.setText(R.string.voice_tooShort);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void setVolume(int drawableId) {
		volume.setImageResource(drawableId);
	}

	/** 已录的秒数 */
	public void setLength(int seconds) {
		length.setText(seconds + "\"");
	}
}
