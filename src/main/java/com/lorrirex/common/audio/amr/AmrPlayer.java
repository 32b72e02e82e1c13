/*
 * Plays a file path through Android's MediaPlayer. Each start builds a new player, attaches a
 * completion listener that leads back to AudioPlayer.onCompletion with the audio id, opens the
 * file, prepares synchronously and begins playback. A failure at any step releases the player and
 * sets the field to null. Stopping and a failed resume do the same. Pause and resume act on the
 * live player only if it exists.
 */
package com.lorrirex.common.audio.amr;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 录音播放器
 */
public class AmrPlayer extends AudioPlayer {
	private static final String TAG = "AmrPlayer";
    /**
     * Non-null only from a successful onStarting until the next stop or failed resume.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * 构造函数
     */
    public AmrPlayer() {
    }

    /**
     * 构造函数
     * 
     * @param handler UI事件管理
     */
    public AmrPlayer(Handler handler) {
    	super(handler);
    }

    @Override
    public FileType getType() {
        return FileType.AMR;
    }

    @Override
    protected void onPausing() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.pause();
        }
    }

    @Override
    protected boolean onResuming() {
        boolean result = true;
        if (this.mMediaPlayer != null) {
            try {
                // Continues from the position where onPausing left the player.
                this.mMediaPlayer.start();
            } catch (IllegalStateException e) {
                Logger.w(TAG, "May not support playing.", e);
                result = false;
                // Releasing and clearing the field lets later onStopping and onPausing calls skip
                // the dead player; returning false keeps the base status Paused.
                this.mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected boolean onStarting(Object dataSource) {
        boolean started = true;
        // The base start has already stopped any earlier playback, which released the previous
        // instance before this one is made.
        this.mMediaPlayer = new MediaPlayer();
        // 为音频媒体播放器设置播放结束后事件
        this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			// Runs when the track ends. The base onCompletion stops playback, which releases this
			// player, then posts the audio id to the handler.
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放结束：停止播放并通知播放完成
				AmrPlayer.this.onCompletion(getAudioId()); 
			}
		});        
        // 判断是否是文件路径
        if (dataSource instanceof String) {
            // Only String paths are accepted; any other source type makes start return false.
            try {
                // 转换为文件路径
                String filePath = (String) dataSource;
                // 打开文件
                File file = new File(filePath);
                // 文件输入流
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // 获取文件输入流的文件描述
                    FileDescriptor fd = fis.getFD();
                    // MediaPlayer no longer needs the stream once setDataSource returns, so the
                    // finally block may close it.
                    this.mMediaPlayer.setDataSource(fd);
                } finally {
                    // 关闭文件流
                    if (fis != null) {
                        try {
                            // A failed close is ignored because the data source is already set.
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Exception e) {
            	// Covers a missing or unreadable file and any setDataSource failure.
            	Logger.e(TAG, "May not support playing: " + dataSource, e);
                started = false;
            }
        } else {
        	Logger.w(TAG, "Unknown dataSource");
            started = false;
        }

        // prepare runs only when the data source was set.
        if (started) {
            // 是否初始化播放器成功
            try {
                // 同步 初始化播放器
                this.mMediaPlayer.prepare();
            } catch (Exception e) {
            	Logger.e(TAG, "May not support playing.", e);
                started = false;
            }
        }

        if (started) {
            this.mMediaPlayer.start();
        } else {
            // Releasing on every failure path means no native player stays allocated after a false
            // return.
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }

        return started;
    }

    @Override
    protected void onStopping() {
        if (this.mMediaPlayer != null) {
            try {
                this.mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            	Logger.d(TAG, "", e);
            }
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }
}
