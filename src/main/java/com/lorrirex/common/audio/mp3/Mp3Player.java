/*
 * Plays an MP3 file through an Android MediaPlayer that is created on each start and released on
 * stop or on a failed start or resume. The base AudioPlayer drives playback through the
 * onStarting, onPausing, onResuming and onStopping hooks. They share the mMediaPlayer field, where
 * null means nothing is loaded. When playback ends, the completion listener reports the current
 * audio id back to the base class.
 */
package com.lorrirex.common.audio.mp3;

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
 * <p>Mp3播放类</p>
 */
public class Mp3Player extends AudioPlayer {
	/** 打印日志用的标记 */
	private static final String TAG = "Mp3Player";
	/** MediaPlayer对象（用于播放Mp3文件） */
	private MediaPlayer mMediaPlayer;

	/** 
	 * <p>构造器</p>
	 */
	public Mp3Player() {
		super();
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param handler [用于发消息]
	 */
	public Mp3Player(Handler handler) {
		super(handler);
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioBase#getType()
	 */
	@Override
	public FileType getType() {
		return FileType.MP3;
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioPlayer#onPausing()
	 */
	@Override
	protected void onPausing() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioPlayer#onResuming()
	 */
	@Override
	protected boolean onResuming() {
		// Returns false when no player exists, as after a failed start or a stop, so resuming
		// never revives a released player.
		boolean isSuccess = false;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
				isSuccess = true;
			} catch (IllegalStateException e) {
				Logger.w(TAG, "May not support playing.", e);
				// Clearing the field means a later pause or stop sees null and skips the player.
				mMediaPlayer.release();
				mMediaPlayer = null;
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioPlayer#onStarting(java.lang.Object)
	 */
	@Override
	protected boolean onStarting(Object dataSource) {
		boolean isSuccess = false;

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Mp3Player.this.onCompletion(Mp3Player.this.getAudioId());
			}
		});
		// Only a file path string is accepted; any other source fails the start, and the new
		// player is released below.
		if (dataSource instanceof String) {
			try {
				String dataPath = (String)dataSource;
				File file = new File(dataPath);
				FileInputStream fis = null;
				try {
					// The player gets the file descriptor rather than the path, and the stream is
					// closed in the finally block once setDataSource has returned.
					fis = new FileInputStream(file);
					FileDescriptor fd = fis.getFD();
					mMediaPlayer.setDataSource(fd);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
				isSuccess = true;
			} catch (Exception e) {// IllegalArgumentException | IllegalStateException | IOException
				Logger.e(TAG, "May not support playing: " + dataSource, e);
				isSuccess = false;
			}
		} else {
			Logger.w(TAG, "Unknown dataSource");
			isSuccess = false;
		}
		if (isSuccess) {
			try {
				// prepare() blocks until the file is ready, so start() below runs only on a
				// prepared player.
				mMediaPlayer.prepare();
				isSuccess = true;
			} catch (Exception e) {// IllegalStateException | IOException
				Logger.e(TAG, "May not support playing.", e);
				isSuccess = false;
			}
		}
		if (isSuccess) {
			mMediaPlayer.start();
		} else {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return isSuccess;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioPlayer#onStopping()
	 */
	@Override
	protected void onStopping() {
		if (mMediaPlayer != null) {
			try {
				// stop() throws IllegalStateException in states that cannot stop; the error is
				// only logged, so release still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Logger.d(TAG, "", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
