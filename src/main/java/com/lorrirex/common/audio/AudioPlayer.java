/*
 * Abstract base for audio playback that tracks a status and hands the real work to four subclass
 * hooks: onStarting, onPausing, onResuming and onStopping. The public start, pause, resume and
 * stop methods are final and synchronized. Each checks the status before calling its hook and
 * changes the status only when the hook succeeds. setDataSource stops playback when the source
 * changes. onCompletion stops playback, then posts AUDIO_PLAYER_COMPLETION with its data to the
 * handler if one is set.
 */
package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.enums.MediaPlayerStatus;

/**
 * 录音播放器接口
 */
public abstract class AudioPlayer {
	/**
	 * The what-code that onCompletion posts to the handler; the message's obj is the data passed
	 * to onCompletion.
	 */
	public static final int AUDIO_PLAYER_COMPLETION = 10000;
	
	/**
	 * Changed only inside the synchronized start, pause, resume and stop, which keeps each status
	 * change together with its hook call.
	 */
	private volatile MediaPlayerStatus mStatus = MediaPlayerStatus.Initial;
	
	/**
     * 数据源 文件路径
     */
    private Object mDataSource;
    private String mAudioId = null;
    
    private Handler mHandler = null;
    
    public AudioPlayer() {
    }
    
    public AudioPlayer(Handler handler) {
    	this.mHandler = handler;
    }
    
    /**
     * 停止播放，准备就绪，可再次播放
     * @param data
     */
    public void onCompletion(Object data) {
    	// Stopping first lets the hook release resources and sets the status to Stoped before the
    	// handler hears of completion; if the status is already Initial or Stoped, this does
    	// nothing.
    	this.stop();
    	// 播放完成事件
    	if (this.mHandler != null) {
    		// 发送消息
    		this.mHandler.obtainMessage(AUDIO_PLAYER_COMPLETION, data).sendToTarget();
    	}
    }
    
    /**
     * 获取音频标识
     * @return 
     */
    public String getAudioId() {
        return this.mAudioId;
    }

    
    public synchronized Object getDataSource() {
        return this.mDataSource;
    }

    /**
     * UI组件 Handler
     *
     * @return UI组件 Handler
     */
    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * 获取当前播放器状态
     *
     * @return 播放器状态
     */
    public synchronized MediaPlayerStatus getStatus() {
        return this.mStatus;
    }
    /**
     * 获取播放器的类型
     *
     * @return 播放器的类型
     */
    public abstract FileType getType();
   
    protected abstract void onPausing();
    
    protected abstract boolean onResuming();

    protected abstract boolean onStarting(Object dataSource);

    protected abstract void onStopping();
    
    /**
     * 暂停
     */
    public final synchronized void pause() {
        // Only a Started player is paused; in any other status the call does nothing and the hook
        // is not called.
        if (this.mStatus == MediaPlayerStatus.Started) {
            this.onPausing();            
            this.mStatus = MediaPlayerStatus.Paused;
        }
    }
    /**
     * 继续播放
     */
    public final synchronized boolean resume() {
        // Returns false without calling the hook unless the status is Paused, and a failed hook
        // leaves the status Paused.
        boolean result = false;
        if (this.mStatus == MediaPlayerStatus.Paused) {
            result = this.onResuming();
            if (result) {
                this.mStatus = MediaPlayerStatus.Resumed;
            }
        }
        return result;
    }
    /**
     * 设置音频标识
     * 
     * @param audioId
     */
    public void setAudioId(String audioId) {
        this.mAudioId = audioId;
    }

    /**
     * 播放数据源
     *
     * @param dataSource 音频数据源 文件路径 
     */
    public synchronized void setDataSource(Object dataSource) {
    	// 如果播放器中的音频媒体切换了，需要停止原来的音频播放
        if ((this.mDataSource == null && dataSource != null) || (this.mDataSource != null && !mDataSource.equals(dataSource))) {
            // Any change stops current playback, including null to a path or a path to null;
            // setting an equal source, such as "a.amr" twice, keeps it playing.
            this.stop();
        }
        this.mDataSource = dataSource;
    }
  
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }
    /**
     * 开始播放（若正在播放则先停止）
     */
    public final synchronized boolean start() {
        // A player in any status other than Initial or Stoped is stopped first, so start always
        // begins playback anew rather than continuing.
        if (this.mStatus != MediaPlayerStatus.Initial && this.mStatus != MediaPlayerStatus.Stoped) {
            this.stop();
        }
        
        // If the hook fails, the status stays Initial or Stoped, so start can be called again.
        boolean result = this.onStarting(this.mDataSource);
        if (result) {
            this.mStatus = MediaPlayerStatus.Started;
            
        }
        
        return result;
    }
    /**
     * 停止播放
     */
    public final synchronized void stop() {
        // Calling stop when the status is Initial or Stoped skips the hook, so stop can be called
        // any number of times.
        if (this.mStatus != MediaPlayerStatus.Initial && this.mStatus != MediaPlayerStatus.Stoped) {
            this.onStopping();
            this.mStatus = MediaPlayerStatus.Stoped;
            
           
        }
    }
}
