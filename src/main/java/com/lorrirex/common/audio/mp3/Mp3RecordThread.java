/*
 * Reads mono 16-bit PCM from an already started AudioRecord on its own thread, encodes each chunk
 * through the native Mp3Lame encoder and appends the bytes to an open file stream. The owner must
 * call Mp3Lame.init and setRecording(true) before start, and ends the loop by setting the flag to
 * false. On a normal end the thread flushes the encoder. It then closes the stream and stops and
 * releases the recorder, so it owns both once constructed. Errors and the duration limit are sent
 * as AudioRecorder message codes through the optional Handler.
 */
package com.lorrirex.common.audio.mp3;

import android.media.AudioRecord;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * <p>Mp3记录用的线程类</p>
 */
class Mp3RecordThread extends Thread {
	/** 打印日志用的标记 */
	private static final String TAG = "Mp3RecordThread";
	/** AudioRecord对象 */
	private AudioRecord mAudioRecord;
	/** 文件输出流对象 */
	private FileOutputStream mFileOutput;
	/** AudioRecord的采样率 */
	private int mSamplingRate;
	/** 最小缓存大小 */
	private int mMinBufferSize;
	/** 最大录制时长 */
	private int mMaxDuration;
	/** 是否正在录制中 */
	private volatile boolean mRecording = false;
	/** 用于发消息 */
	private Handler mHandler;
	/** 当前录音的音量 */
	private double mAmplitude;

	/**
	 * <p>构造器</p>
	 * 
	 * @param audioRecord     [AudioRecord对象]
	 * @param fileOutput      [文件输出流对象]
	 * @param samplingRate    [AudioRecord的采样率]
	 * @param minBufferSize   [最小缓存大小]
	 * @param maxDuration     [最大录制时长]
	 * @param handler         [用于发消息]
	 */
	public Mp3RecordThread(AudioRecord audioRecord, FileOutputStream fileOutput, int samplingRate, int minBufferSize, int maxDuration, Handler handler) {
		super("Mp3 Record Thread");

		mAudioRecord = audioRecord;
		mFileOutput = fileOutput;
		mSamplingRate = samplingRate;
		mMinBufferSize = minBufferSize;
		mMaxDuration = maxDuration;
		mHandler = handler;
		mAmplitude = 0;
	}

	/**
	 * <p>计算音量</p>
	 * 
	 * @param buffer          [缓存]
	 * @param readSize        [数据长度]
	 * @return double         [录音的音量]
	 */
	private double calculateAmplitude(short[] buffer, int readSize) {
		// The result is the largest sample in the first readSize entries, starting from 0, so for
		// {-300, 120, 45} it returns 120, and an all-negative chunk gives 0.
		double amplitude = 0;
		for (int i=0; i<readSize; i++) {
			if (buffer[i] > amplitude) {
				amplitude = buffer[i];
			}
		}
		return amplitude;
	}

	/**
	 * <p>获取当前录制的音量</p>
	 * 
	 * @return double        [当前录制的音量]
	 */
	public double getAmplitude() {
		return mAmplitude;
	}

	/**
	 * <p>判断是否正在录制中</p>
	 * 
	 * @return boolean       [是否在录制中]
	 */
	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// Size is samplingRate*2*1*5 shorts, e.g. 80000 at 8000 Hz; each read below asks for only
		// mMinBufferSize shorts.
		short[] buffer = new short[mSamplingRate * (16 / 8) * 1 * 5];
		// Sized as 7200 plus 1.25 times twice the PCM length, e.g. 7200 + 80000*2*1.25 = 207200
		// bytes at 8000 Hz, which is above the 7200 bytes the encoder requires.
		byte[] mp3buffer = new byte[(int) (7200 + (double)buffer.length * 2 * 1.25)];

		// Elapsed time is in milliseconds, so mMaxDuration is too; 0 or less turns the limit off.
		long beginTime = new Date().getTime();
		boolean failed = false;

		// 开始录制音频
		while (mRecording) {
			// 判断是否超过最大录制时长
			if (mMaxDuration > 0 && (new Date().getTime() - beginTime) > mMaxDuration) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_MAX_DURATION_REACHED);
				}
				break;
			}

			int readSize = mAudioRecord.read(buffer, 0, mMinBufferSize);
			if (readSize < 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_ERROR_RECORD);
				}
				Logger.w(TAG, "Failed to mAudioRecord.read");
				failed = true;
				break;
			} else if (readSize == 0) {
				;
			} else if (mRecording) {
				// The flag is checked again because a stop may arrive while read blocks. The same
				// buffer goes in both channel arguments, since input is mono.
				int encResult = Mp3Lame.encode(buffer, buffer, readSize, mp3buffer);
				if (encResult < 0) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_ERROR_RECORD);
					}
					Logger.w(TAG, "Failed to Mp3Lame.encode");
					failed = true;
					break;
				} else {
					// A count of 0 is normal while the encoder holds input back, so only positive
					// counts are written, and the amplitude updates only after a successful write.
					if (encResult > 0 && mRecording) {
						try {
							mFileOutput.write(mp3buffer, 0, encResult);
						} catch (IOException e) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_ERROR_FILE);
							}
							Logger.w(TAG, "Failed to write file.", e);
							failed = true;
							break;
						}
						mAmplitude = calculateAmplitude(buffer, readSize);
					}
				}
			}
		}

		// 音频录制完成后的处理（录制异常退出与录制正常结束）
		if (!failed) {// 录制正常结束
			// Runs after the flag or the duration limit ends the loop, writing the encoder's
			// remaining frames before the file is closed.
			int flushResult = Mp3Lame.flush(mp3buffer);
			if (flushResult < 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_ERROR_RECORD);
				}
				Logger.w(TAG, "Mp3Lame.flush");
			} else if (flushResult > 0) {
				try {
					mFileOutput.write(mp3buffer, 0, flushResult);
				} catch (IOException e) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_ERROR_FILE);
					}
					Logger.w(TAG, "Failed to write file", e);
					return;
				}
			}
		}
		try {
			mFileOutput.close();
		} catch (IOException e) {
			Logger.d(TAG, "", e);
		}
		try {
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
			Logger.d(TAG, "", e);
		}
		mAudioRecord.release();
	}

	/**
	 * <p>设置是否正在录制中</p>
	 * 
	 * @param recording      [是否在录制中]
	 */
	public void setRecording(boolean recording) {
		this.mRecording = recording;
	}
}
