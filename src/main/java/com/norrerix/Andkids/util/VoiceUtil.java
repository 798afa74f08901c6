/*
 * Plays one voice file at a time through a single shared MediaPlayer, starting and stopping an
 * AnimationDrawable while the file plays. Calling playMusic again with the same path toggles
 * between pause and resume. A different path stops the current file, resets its animation and
 * plays the new one from the start. All state is static and shared between playMusic, the
 * completion listener and stopVoice. Every drawable passed in is cast to AnimationDrawable.
 */
package com.norrerix.Andkids.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;

/**
 * 播放语音
 *
 */
public class VoiceUtil {
    /**
     * Path from the last playMusic call, compared with equals to spot a repeat request.
     */
    private static String voicePath = "";//播放的文件
    static Drawable drawable;//播放时显示的动画
    static Handler handler;
    /**
     * Animation from the previous call, kept so it can be reset when a new file replaces one that
     * is still playing.
     */
    private static Drawable preDrawable;
    private static boolean isPause = false;//是否暂停播放
    /**
     * Created on the first playMusic call and reused after that, with reset() preparing it for
     * each new file.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * 判断文件是否存在
     *
     * @param strFile 要判断的文件的绝对路径
     * @return true:存在 false:不存在
     */
    public static boolean fileExist(String strFile) {
        // Any exception while checking returns false, the same result as a missing file.
        boolean blnReturn = false;
        try {
            File alarmFile = new File(strFile);
            if (alarmFile.exists()) {
                blnReturn = true;
            }
        } catch (Exception e) {
            blnReturn = false;
        }
        return blnReturn;
    }

    /**
     * 播放音乐
     *
     * @param name   文件
     * @param d      播放是显示的动画
     * @param h 设置动画属性的进程
     */
    public static void playMusic(String name, Drawable d, Handler h) {
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
        // The listener is replaced on each call and reads the static fields when playback ends, so
        // it resets the latest drawable. With a handler, the frame reset is posted to that
        // handler's thread; without one, it runs directly.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (drawable != null) {
                    ((AnimationDrawable) drawable).stop();
                    if (handler == null) {
                        ((AnimationDrawable) drawable).selectDrawable(0);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) drawable).selectDrawable(0);
                            }
                        });
                    }
                }
            }
        });
        // The fields are updated before the same-path check, so a pause or resume acts on the
        // newly passed drawable.
        handler = h;
        preDrawable = drawable;
        drawable = d;
        // For the same path, a playing file is paused and a paused file resumes. A file that
        // finished or was stopped falls through and is reloaded from the start.
        if (voicePath.equals(name)) {
            if (mMediaPlayer.isPlaying()) {
                isPause = true;
                mMediaPlayer.pause();
                if (drawable != null) {
                    ((AnimationDrawable) drawable).stop();
                    if (handler == null) {
                        ((AnimationDrawable) drawable).selectDrawable(0);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) drawable).selectDrawable(0);
                            }
                        });
                    }
                }
                return;
            } else if (isPause) {
                if (drawable != null) {
                    ((AnimationDrawable) drawable).start();
                }
                mMediaPlayer.start();
                isPause = false;
                return;
            }
        }
        voicePath = name;

        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (preDrawable != null) {
                    ((AnimationDrawable) preDrawable).stop();
                    if (handler == null) {
                        ((AnimationDrawable) preDrawable).selectDrawable(0);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((AnimationDrawable) preDrawable).selectDrawable(0);
                            }
                        });
                    }
                }
            }
            // reset() returns the player to its idle state, so setDataSource works from any
            // earlier state. prepare() blocks until the file is ready.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            if (drawable != null) {
                ((AnimationDrawable) drawable).start();
            }
        } catch (Exception e) {
            // voicePath already holds the new name at this point, so a failed file counts as
            // current on the next call.
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public static void stopVoice() {
        // A paused player is left paused and isPause is not cleared. playMusic's reset path
        // recovers a stopped player. The playing animation stops with it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            if (drawable != null) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
            }
        }
    }
}
