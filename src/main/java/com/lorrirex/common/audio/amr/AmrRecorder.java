/*
 * Records AMR-NB audio from the microphone through Android's MediaRecorder. Each start builds a
 * new recorder, configures it, optionally adds a listener that posts
 * AUDIO_RECORDER_MAX_DURATION_REACHED, prepares it and starts it. A failure at either of the last
 * two steps releases the recorder. The volume level is the peak amplitude scaled to the range 0 to
 * 7. Stopping always releases the recorder and sets the field to null.
 */
package com.lorrirex.common.audio.amr;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

/**
 * AMR录音器
 */
public class AmrRecorder extends AudioRecorder {
	private static final String TAG = "AmrRecorder";
    /**
     * Created in onStarting, and null after a failed start or after onStopping.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * 构造函数
     */
    public AmrRecorder() {
    }

    /**
     * 构造函数
     * @param samplingRate 采样率
     */
    public AmrRecorder(int samplingRate, int maxDuration) {
        super(samplingRate, maxDuration);
    }
    /**
     * 构造函数
     *
     * @param samplingRate 采样率
     * @param handler UI事件管理
     */
    public AmrRecorder(int samplingRate, int maxDuration, Handler handler) {
    	super(samplingRate, maxDuration, handler);
    }
    
    @Override
    protected double calculateVolumeLevel() {
        double volumeLevel = 0;
        if (this.mMediaRecorder != null) {
            try {
                // 以 （max / 缩小系数）得出当前音量范围
                volumeLevel = this.mMediaRecorder.getMaxAmplitude() * 7 / 32768.0;
            } catch (IllegalStateException e) {
                // Reading the amplitude in an invalid recorder state throws; the volume then stays
                // 0.
                Logger.d(TAG, "", e);
            }
        }
        return volumeLevel;
    }

    @Override
    public FileType getType() {
        return FileType.AMR;
    }

    @Override
    protected boolean onStarting(String filePath, int samplingRate, int maxDuration) {
        // MediaRecorder needs its settings in this order: audio source, then output format, then
        // encoder, output file and limits, then prepare. Otherwise it throws
        // IllegalStateException. From API 15 the output format is raw AMR_NB; on older releases it
        // is THREE_GPP.
        boolean started = true;
        // 实例化录音器
        this.mMediaRecorder = new MediaRecorder();
        // 设置声音来源与麦克风
        this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        
        // 设置输出文件格式为原始的AMR音频文件
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // API 15 及以上
            this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        } else{
            // API 15 以下
            this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        }
        
        // 设置音频编码格式为AMR_NB压缩方式
        this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置输出文件
        this.mMediaRecorder.setOutputFile(filePath);
        // 设置最大录音时长
        this.mMediaRecorder.setMaxDuration(maxDuration);
        // 设置录音采样率
        this.mMediaRecorder.setAudioSamplingRate(samplingRate);
        
        // The listener is added only for a positive limit, since MediaRecorder treats a zero or
        // negative maximum duration as no limit.
        if (maxDuration > 0) {
        	this.mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
    			
    			@Override
    			public void onInfo(MediaRecorder mr, int what, int extra) {
    				switch (what) {
    				// MediaRecorder stops writing at the limit, but the base status stays Started
    				// until stop is called, which this message lets the UI trigger.
    				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
    					// 通知UI线程处理录音最大时长终止录音
    					Handler handler = getHandler();
    					if (handler != null) {
    						// Uses the handler set when the limit is reached, not the one set when
    						// recording began.
    						handler.sendEmptyMessage(AudioRecorder.AUDIO_RECORDER_MAX_DURATION_REACHED);
    					}
    					break;
    				}
    			}
    		});
        }
        

        try {
            // 准备
            this.mMediaRecorder.prepare();
        } catch (Exception e) {
            Logger.e(TAG, "May not support recording.", e);
            started = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
            
            // Returning early keeps start from being called on a recorder that failed to prepare.
            return started;
        }

        try {
            // Only IllegalStateException is caught here; the recorder is released so no native
            // recorder is left behind.
            this.mMediaRecorder.start();
        } catch (IllegalStateException e) {
            Logger.e(TAG, "May not support recording.", e);
            started = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        return started;
    }

    @Override
    protected void onStopping() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as a stop right after start; catching it lets release still run.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Logger.d(TAG, "", e);
        }
        // The base stop calls this hook only after a successful start, and that is the only time
        // the field is non-null.
        mMediaRecorder.release();
        mMediaRecorder = null;
    }
}
