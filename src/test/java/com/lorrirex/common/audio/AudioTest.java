/*
 * Exercises the AMR and MP3 recorders and players against Robolectric's shadow MediaRecorder,
 * AudioRecord and MediaPlayer, checking the status each step leaves behind. Recording runs on
 * wall-clock sleeps, while playback advances the main looper's virtual clock with idleFor, so
 * pause and completion timing is deterministic. A reflective helper reads the AMR recorder's
 * private MediaRecorder so the test can inspect how it was configured.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.audio.amr.AmrPlayer;
import com.lorrirex.common.audio.amr.AmrRecorder;
import com.lorrirex.common.audio.mp3.Mp3Player;
import com.lorrirex.common.audio.mp3.Mp3Recorder;
import com.lorrirex.common.enums.MediaPlayerStatus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * 录音与播放（com.lorrirex.common.audio）：Robolectric 的 MediaRecorder、AudioRecord、MediaPlayer 代替设备；
 * Mp3Recorder 用构建编出的 libmp3lame.so（Debian 的 LAME）编码。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AudioTest {

	/**
	 * All test files are written into the Robolectric application's private files directory.
	 */
	private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void anAmrRecordingIsCappedAtItsMaximumDurationAndCanBeRepeated() throws Exception {
		File file = new File(dir, "memo.amr");
		// The arguments are the sampling rate 8000 and the maximum duration 100 ms, both checked
		// below on the shadow recorder.
		AmrRecorder recorder = new AmrRecorder(8000, 100);
		recorder.setFilePath(file.getPath());
		assertTrue(recorder.start());
		assertEquals(MediaPlayerStatus.Started, recorder.getStatus());
		ShadowMediaRecorder device = shadowOf(recorderOf(recorder));
		assertEquals(MediaRecorder.AudioSource.MIC, device.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, device.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, device.getAudioEncoder());
		assertEquals(8000, device.getAudioSamplingRate());
		assertEquals(100, device.getMaxDuration());
		assertEquals(file.getPath(), device.getOutputPath());
		try {
			// A second start while recording must throw IllegalStateException rather than return
			// false.
			recorder.start();
			fail("正在录音时不能再开始");
		} catch (IllegalStateException expected) {
		}

		// Sleeping 300 ms outruns the 100 ms cap, so stop reports the capped length 100 rather
		// than the time actually waited.
		Thread.sleep(300);
		assertEquals(100, recorder.stop());
		assertEquals(MediaPlayerStatus.Stoped, recorder.getStatus());
		// Once stopped, the elapsed time resets to 0, and a second stop returns 0 instead of
		// failing.
		assertEquals(0, recorder.getElapsedTime());
		assertEquals(0, recorder.stop());

		// 停止后可以再录一段
		assertTrue(recorder.start());
		assertEquals(MediaPlayerStatus.Started, recorder.getStatus());
		recorder.stop();
	}

	@Test
	public void anMp3RecordingIsEncodedIntoMpegFrames() throws Exception {
		// 文件建不了时不开始录音
		Mp3Recorder recorder = new Mp3Recorder(8000, 0);
		// The none subdirectory does not exist, so the output file cannot be created; start
		// returns false and the status stays Initial.
		recorder.setFilePath(new File(dir, "none/memo.mp3").getPath());
		assertFalse(recorder.start());
		assertEquals(MediaPlayerStatus.Initial, recorder.getStatus());

		// Robolectric 的 AudioRecord 读出的是静音，静音也编成 MPEG 帧
		File file = new File(dir, "memo.mp3");
		recorder.setFilePath(file.getPath());
		assertTrue(recorder.start());
		assertEquals(MediaPlayerStatus.Started, recorder.getStatus());
		Thread.sleep(300);
		recorder.stop();
		assertEquals(MediaPlayerStatus.Stoped, recorder.getStatus());
		byte[] mp3 = Files.readAllBytes(file.toPath());
		assertTrue(mp3.length > 0);
		// 文件以 MPEG 音频帧头开头：同步位 0xFFE
		assertEquals(0xFF, mp3[0] & 0xFF);
		// Masking with 0xE0 keeps only the top three bits of the second byte, so the version and
		// layer bits do not affect the check.
		assertEquals(0xE0, mp3[1] & 0xE0);
	}

	@Test
	public void playersPauseResumeAndReportCompletion() throws Exception {
		File memo = new File(dir, "memo.amr");
		// Only the AMR header is written, because playback is simulated and the file just has to
		// exist.
		Files.write(memo.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		// Every data source reports a 2000 ms duration with no preparation delay, and the idle
		// times below are sized against that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		for (AudioPlayer player : new AudioPlayer[] { new AmrPlayer(), new Mp3Player() }) {
			final List<Object> completed = new ArrayList<Object>();
			// Completion arrives through this handler on the main looper, with the audio id
			// carried in msg.obj.
			player.setHandler(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == AudioPlayer.AUDIO_PLAYER_COMPLETION) completed.add(msg.obj);
				}
			});
			player.setAudioId("memo-1");

			// 没有文件时不能播放
			player.setDataSource(new File(dir, "none.amr").getPath());
			assertFalse(player.start());
			assertEquals(MediaPlayerStatus.Initial, player.getStatus());

			player.setDataSource(memo.getPath());
			assertTrue(player.start());
			assertEquals(MediaPlayerStatus.Started, player.getStatus());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			player.pause();
			assertEquals(MediaPlayerStatus.Paused, player.getStatus());
			// Five paused seconds pass without a completion message, so paused time does not count
			// toward the 2000 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(completed.isEmpty());

			assertTrue(player.resume());
			assertEquals(MediaPlayerStatus.Resumed, player.getStatus());
			// 500 ms before the pause plus 1600 ms now makes 2100 ms, which is past 2000 ms, so
			// the track ends and reports memo-1 once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			assertEquals(MediaPlayerStatus.Stoped, player.getStatus());
			assertEquals(1, completed.size());
			assertEquals("memo-1", completed.get(0));

			// 播完可以再播；换一个音频时先停下正在播的
			assertTrue(player.start());
			// Switching the data source while playing stops the current audio, and resume then
			// returns false from the Stoped state.
			player.setDataSource(new File(dir, "other.amr").getPath());
			assertEquals(MediaPlayerStatus.Stoped, player.getStatus());
			assertFalse(player.resume());
		}
	}

	/** 录音器内部的 MediaRecorder（录音中才有） */
	private static MediaRecorder recorderOf(AmrRecorder recorder) throws Exception {
		// The field is looked up by the name mMediaRecorder, so renaming it breaks this helper; it
		// is only set while recording, so call this after start.
		java.lang.reflect.Field field = AmrRecorder.class.getDeclaredField("mMediaRecorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(recorder);
	}
}
