package com.lorrirex.common.audio.mp3;

/**
 * <p>mp3lame的本地方法接口</p>
 */
public class Mp3Lame {

	/**
	 * <p>调用本地方法</p>
	 */
	static {
		// Loaded once, on first use of the class; if the mp3lame library is missing, that use
		// fails with UnsatisfiedLinkError. Every method is static and takes no handle, so the
		// process has one encoder state.
		System.loadLibrary("mp3lame");
	}

	/**
	 * <p>初始化mp3lame</p>
	 * 
	 * @param inSampleRate [AudioRecord的采样率]
	 * @param channel [AudioRecord的通道数]
	 * @param sampleRate [mp3编码数据的采样率]
	 * @param bitRate [mp3编码数据的比特率]
	 */
	public static void init(int inSampleRate, int channel, int sampleRate, int bitRate) {
		// Uses quality 7 when the caller gives none.
		init(inSampleRate, channel, sampleRate, bitRate, 7);
	}

	/**
	 * <p>初始化mp3lame</p>
	 * 
	 * @param inSampleRate [AudioRecord的采样率]
	 * @param channel [AudioRecord的通道数]
	 * @param sampleRate [mp3编码数据的采样率]
	 * @param bitRate [mp3编码数据的比特率]
	 * @param quality [mp3编码的质量]
	 */
	public static native void init(int inSampleRate, int channel, int sampleRate, int bitRate, int quality);

	/**
	 * <p>Encode buffer to mp3</p>
	 * 
	 * @param lbuffer     PCM data for left channel
	 * @param rbuffer     PCM data for right channel
	 * @param samples     number of samples per channel
	 * @param mp3buffer   result encoded MP3 stream. You must specified at least 7200 bytes.
	 * @return number of bytes outputed in mp3buffer. can be 0
	 */
	public static native int encode(short[] lbuffer, short[] rbuffer, int samples, byte[] mp3buffer);

	/**
	 * <p>Flush LAME buffer</p>
	 * 
	 * @param mp3buffer   result encoded MP3 stream. You must specified at least 7200 bytes.
	 * @return number of bytes outputed in mp3buffer. can be 0
	 */
	public static native int flush(byte[] mp3buffer);

	/**
	 * <p>关闭mp3lame</p>
	 */
	public static native void close();
}
