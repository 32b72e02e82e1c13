/*
 * Abstract base for a recorder that keeps the sampling rate, maximum duration, output path and UI
 * handler, and guards a status around two subclass hooks. Set the file path before calling start.
 * start calls onStarting with the current settings and records the start time. stop calls
 * onStopping and returns the recorded length, capped at the maximum duration. getElapsedTime and
 * getVolumeLevel return 0 unless the status is Started, so the subclass is asked for a volume only
 * while recording.
 */
package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.enums.MediaPlayerStatus;

import java.security.InvalidParameterException;
import java.util.Date;

/**
 * 录音器接口
 */
public abstract class AudioRecorder {
    public static final int AUDIO_RECORDER_ERROR_FILE = 20002;
    public static final int AUDIO_RECORDER_ERROR_RECORD = 20001;
    /**
     * AmrRecorder's info listener sends this what-code to the handler when the recorder hits its
     * time limit.
     */
    public static final int AUDIO_RECORDER_MAX_DURATION_REACHED = 20000;

    /**
     * 录音器状态
     */
    private volatile MediaPlayerStatus mStatus = MediaPlayerStatus.Initial;

    /**
     * 文件全路径
     */
    private String mFilePath;

    /**
     * 录音器UI事件管理
     */
    private Handler mHandler = null;

    /**
     * 采样率
     */
    private int mSamplingRate;

    /**
     * 开始录音的时间
     */
    private Date mTime;
    
    /**
     * Milliseconds, since stop compares this value with a difference of Date times; zero or below
     * means stop applies no cap.
     */
    private int mMaxDuration;

    /**
     * 构造函数
     *
     */
    public AudioRecorder() {
    }
    
    /**
     * 构造函数
     *
     * @param samplingRate 采样率
     */
    public AudioRecorder(int samplingRate, int maxDuration) {
        // The no-argument constructor skips this check and leaves the rate at 0 until
        // setSamplingRate is called.
        if (samplingRate <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }

        this.mSamplingRate = samplingRate;
        // maxDuration is not checked; zero or negative disables the cap in stop.
        this.mMaxDuration = maxDuration;
    }
    /**
     * 构造函数
     *
     * @param samplingRate 采样率
     * @param handler UI事件管理
     */
    public AudioRecorder(int samplingRate, int maxDuration, Handler handler) {
        if (samplingRate <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }

        this.mSamplingRate = samplingRate;
        this.mMaxDuration = maxDuration;
        this.mHandler = handler;
    }

   /**
     * 获取音量
     *
     * @return 音量振幅率
     */
    protected abstract double calculateVolumeLevel();

    /**
     * 录音的耗时
     *
     * @return 时长(单位:毫秒ms) 备注(值为当前TIM减开始录音的时间)
     */
    public synchronized int getElapsedTime() {
    	int elapsed = 0;
    	
    	// mTime is set together with the Started status in start, so it is always present here.
    	if (this.mStatus == MediaPlayerStatus.Started) {
    		// Current time minus start time in ms: a recording started 2500 ms ago gives 2500.
    		// Unlike stop, this value is not capped by mMaxDuration.
    		elapsed = (int) (new Date().getTime() - this.mTime.getTime());
    	}
    	
        return elapsed;
    }

    /**
     * 文件全路径
     *
     * @return 文件全路径
     */
    public String getFilePath() {
        return this.mFilePath;
    }
    /**
     * UI事件管理
     *
     * @return UI事件管理
     */
    public Handler getHandler() {
        return this.mHandler;
    }
    
    /**
     * 录音最长时间
     *
     * @return
     */
    public int getMaxDuration() {
        return this.mMaxDuration;
    }
    
    /**
     * 获取当前录音采样率
     *
     * @return 录音采样率
     */
    public int getSamplingRate() {
        return this.mSamplingRate;
    }

    /**
     * 获取当前录音状态
     *
     * @return 录音状态
     */
    public synchronized MediaPlayerStatus getStatus() {
        return this.mStatus;
    }
    
    /**
     * 获取录音器的类型
     *
     * @return 录音器的类型
     */
    public abstract FileType getType();

    /**
     * 当前音量
     * 
     * @return 音量，未在录音时为 0
     */
    public synchronized double getVolumeLevel() {
    	double volume = 0.0;
    	
    	// Guarding here means calculateVolumeLevel is never reached through this method while
    	// idle.
    	if (this.getStatus() == MediaPlayerStatus.Started) {
    		volume = this.calculateVolumeLevel();
    	}
    	
        return volume;
    }

    /**
     * 启动录音
     *
     * @param filePath 文件路径
     * @return true=录音器成功启动, false=录音器启动失败
     */
    protected abstract boolean onStarting(String filePath, int samplingRate, int maxDuration);

    /**
     * 停止录音
     */
    protected abstract void onStopping();

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }
    /**
     * 设置UI事件
     *
     * @param handler UI事件管理
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }
    
    /**
     * 录音最长时间
     * 
     * @param maxDuration 
     */
    public void setMaxDuration(int maxDuration) {
        this.mMaxDuration = maxDuration;
    }
    
    /**
     * 设置当前录音采样率
     *
     * @param samplingRate 采样率
     */
    public void setSamplingRate(int samplingRate) {
        if (samplingRate <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }

        this.mSamplingRate = samplingRate;
    }

    /**
     * 开始录音
     *
     * @return true=录音器成功启动, false=录音器启动失败
     */
    public final synchronized boolean start() {
        // The empty branch accepts Initial and Stoped; calling start a second time while recording
        // throws instead of restarting.
        if (this.mStatus == MediaPlayerStatus.Initial || this.mStatus == MediaPlayerStatus.Stoped) {
        } else {
            throw new IllegalStateException("AudioRecorder status is not MediaPlayerStatus.Initial or MediaPlayerStatus.Stoped.");
        }
        // The path, rate and maximum duration are read now, so the hook gets the values set before
        // start.
        boolean started = this.onStarting(this.mFilePath, this.mSamplingRate, mMaxDuration);
        // On failure, the status and start time keep their old values, so start can be retried.
        if (started) {        
            // 开始录音状态
            this.mStatus = MediaPlayerStatus.Started;
            // 记录开始录音的时间
            this.mTime = new Date();            
        }
        return started;
    }

    /**
     * 停止录音
     *
     * @return 返回录音时长
     */
    public final synchronized int stop() {
        int duration = 0;
        // 开始后才允许停止
        if (this.mStatus != MediaPlayerStatus.Initial && this.mStatus != MediaPlayerStatus.Stoped) {
        	// Measured before onStopping, so the time the hook spends releasing the recorder is
        	// not counted.
        	duration = (int) (new Date().getTime() - this.mTime.getTime());
            this.onStopping();
            this.mStatus = MediaPlayerStatus.Stoped;
            
            // 录音时长不超过最大时长
            if (this.mMaxDuration > 0) {
            	// The status stays Started until stop is called, so the measured time can run past
            	// the limit; with a maximum of 60000 and a stop at 61200 ms, the result is 60000.
            	duration = Math.min(this.mMaxDuration, duration);
            }
        }
        
        // Returns 0 when nothing was recording.
        return duration;
    }
}
