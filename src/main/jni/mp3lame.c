/* The JNI side of com.lorrirex.common.audio.mp3.Mp3Lame on Debian's LAME (lame/lame.h, libmp3lame). */
#include <jni.h>
#include <lame/lame.h>

/* one encoder, as the static Java class implies */
static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_lorrirex_common_audio_mp3_Mp3Lame_init(JNIEnv *env, jclass cls,
		jint inSampleRate, jint channel, jint sampleRate, jint bitRate, jint quality)
{
	lame = lame_init();
	lame_set_in_samplerate(lame, inSampleRate);
	lame_set_num_channels(lame, channel);
	lame_set_out_samplerate(lame, sampleRate);
	lame_set_brate(lame, bitRate);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_lorrirex_common_audio_mp3_Mp3Lame_encode(JNIEnv *env, jclass cls,
		jshortArray lbuffer, jshortArray rbuffer, jint samples, jbyteArray mp3buffer)
{
	jshort *l = (*env)->GetShortArrayElements(env, lbuffer, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, rbuffer, NULL);
	jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buffer, NULL);
	int result = lame_encode_buffer(lame, l, r, samples, (unsigned char *) mp3,
			(*env)->GetArrayLength(env, mp3buffer));
	(*env)->ReleaseShortArrayElements(env, lbuffer, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, rbuffer, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buffer, mp3, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_common_audio_mp3_Mp3Lame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buffer)
{
	jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3buffer, NULL);
	int result = lame_encode_flush(lame, (unsigned char *) mp3, (*env)->GetArrayLength(env, mp3buffer));
	(*env)->ReleaseByteArrayElements(env, mp3buffer, mp3, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_lorrirex_common_audio_mp3_Mp3Lame_close(JNIEnv *env, jclass cls)
{
	lame_close(lame);
	lame = NULL;
}
