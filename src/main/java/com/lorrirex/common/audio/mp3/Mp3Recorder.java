/*
 * Records microphone audio to an MP3 file. Starting sets up an AudioRecord and an output stream,
 * initialises the native Mp3Lame encoder and hands the recorder and stream to an Mp3RecordThread
 * that reads and encodes. Stopping clears the thread's flag, waits briefly and closes the encoder.
 * The volume level comes from the amplitude the thread last computed.
 */
package com.lorrirex.common.audio.mp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>MP3格式的录音类</p>
 */
public class Mp3Recorder extends AudioRecorder {
	/** 打印日志用的标记 */
	private static final String TAG = "Mp3Recorder";

	/** 线程 */
	private Mp3RecordThread mThread;

	/**
	 * <p>构造器</p>
	 */
	public Mp3Recorder() {
		super();
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param samplingRate [采样率]
	 * @param maxDuration [最大录制时长]
	 */
	public Mp3Recorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param samplingRate [采样率]
	 * @param maxDuration [最大录制时长]
	 * @param handler [用于发消息]
	 */
	public Mp3Recorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioBase#getType()
	 */
	@Override
	public FileType getType() {
		return FileType.MP3;
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioRecorder#calculateVolumeLevel()
	 */
	@Override
	protected double calculateVolumeLevel() {
		// Copying the field to a local means a concurrent onStopping that nulls mThread cannot
		// break the check-then-use.
		Mp3RecordThread thread = mThread;
		if (thread != null) {
			// Scales a 16-bit peak to 0 up to just under 7: a peak of 16384 gives 7*16384/32768 =
			// 3.5.
			return ((double)7) * thread.getAmplitude() / (double)0x8000;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioRecorder#onStarting(java.lang.String, int, int)
	 */
	@Override
	protected boolean onStarting(String filename, int samplingRate, int maxDuration) {
		boolean isSuccess = true;    // 是否成功
		
		// 初始化AudioRecord
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;// 音频数据的编码方式
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 1个通道（单通道）
		int minBufferSize = AudioRecord.getMinBufferSize(samplingRate, channelConfig, audioEncoding);
		// getMinBufferSize returns a negative error code for an unsupported rate or format; then
		// nothing is created and false is returned.
		if (minBufferSize < 0) {
			Logger.w(TAG, "Failed to AudioRecord.getMinBufferSize");
			isSuccess = false;
		} else {// 初始化录音类
			AudioRecord audioRecord = new AudioRecord(AudioSource.MIC, samplingRate, channelConfig, audioEncoding, minBufferSize * 2);
			File file = new File(filename);
			FileOutputStream fileOutput = null;
			try {
				fileOutput = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Logger.w(TAG, "Failed to create file: " + filename, e);
				// Each early return releases the AudioRecord and deletes any partly created file.
				audioRecord.release();
				if (file.exists()) {
					file.delete();
				}
				return false;
			}
			// 开始录音
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				Logger.w(TAG, "Failed to startRecording.", e);
				audioRecord.release();
				try {
					fileOutput.close();
				} catch (IOException e1) {
					Logger.d(TAG, "", e1);
				}
				if (file.exists()) {
					file.delete();
				}
				return false;
			}
			
			// 初始化mp3lame
			Mp3Lame.init(samplingRate, 1, samplingRate, 32);
			// 启动记录线程
			mThread = new Mp3RecordThread(audioRecord, fileOutput, samplingRate, minBufferSize, maxDuration, getHandler());
			mThread.setRecording(true);
			mThread.start();
		}
		
		return isSuccess;
	}

	/* (non-Javadoc)
	 * @see com.lorrirex.common.audio.AudioRecorder#onStopping()
	 */
	@Override
	protected void onStopping() {
		// 关闭记录线程
		if (mThread != null) {
			mThread.setRecording(false);
			mThread.interrupt();
			mThread = null;
		}
		// 关闭mp3lame
		try {
			// The pause gives the thread time to leave its loop and flush before the native
			// encoder is closed.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		Mp3Lame.close();
	}
}
