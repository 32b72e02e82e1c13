/*
 * Drives real uploads and downloads through the FileManager singleton against an HTTP file service
 * on localhost, whose port comes from the dfnapp.router.port system property. A Recorder handler
 * captures each message the transfer threads send and can stop the task at a chosen block. The
 * test polls the main looper and the saved records until the expected status appears. One test
 * covers an upload paused and resumed, a download interrupted and then resumed by startAllTask, a
 * file the server lacks, and a high-security file refused without login.
 */
package com.lorrirex.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.enums.FileSecurityLevel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 文件传输：经 FileManager 向路由替身的文件服务上传、下载，中断后按传输记录续传。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FileTransferTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
	private FileManager files;

	@Before
	public void setUp() {
		// 登录应答给出的文件服务地址
		String service = "http://127.0.0.1:" + System.getProperty("dfnapp.router.port") + "/LYAPPServer/";
		files = FileManager.getInstance(app);
		files.setDownloadServiceUrl(service + "FileDownloadServices");
		files.setUploadServiceUrl(service + "FileUploadServices");
	}

	@After
	public void tearDown() {
		// Stops any task still running so it does not carry into the next test, then releases the
		// database.
		files.stopAllTask();
		app.disposeDatabase();
	}

	/**
	 * 记下任务发来的消息（在传输线程上，按发出的顺序）；传完 stopAfterBlock 块时按 stop 中断
	 */
	private static final class Recorder extends Handler {
		final List<String> events = new ArrayList<String>();
		final List<Integer> errors = new ArrayList<Integer>();
		private final int stopAfterBlock;
		private final Runnable stop;

		Recorder(int stopAfterBlock, Runnable stop) {
			super(Looper.getMainLooper());
			this.stopAfterBlock = stopAfterBlock;
			this.stop = stop;
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// Synchronized because transfer threads append here while the test thread reads
			// through events() and errors().
			synchronized (this) {
				if (msg.obj instanceof FileTransferItem) {
					int block = ((FileTransferItem) msg.obj).getBlockCurrentSize();
					// Each event is the message code and the item's current block, joined by a
					// colon.
					events.add(msg.what + ":" + block);
					if ((msg.what == FileRespondCode.DOWNLOAD_UPDATE_PROGRESS || msg.what == FileRespondCode.UPLOAD_UPDATE_PROGRESS)
							&& block == stopAfterBlock) {
						stop.run();
					}
				} else if (msg.obj instanceof FileTransferError) {
					errors.add(msg.what);
				} else {
					events.add(String.valueOf(msg.what));
				}
			}
			return true;
		}

		/**
		 * Returns copies so the caller can inspect them while transfer threads keep appending.
		 */
		synchronized List<String> events() {
			return new ArrayList<String>(events);
		}

		synchronized List<Integer> errors() {
			return new ArrayList<Integer>(errors);
		}
	}

	/**
	 * Sets only the guid, direction, path, security level and module; block counts then show up in
	 * the saved record, for example 3 for the download below.
	 */
	private static FileTransferItem item(String guid, boolean download, File file, FileSecurityLevel level) {
		FileTransferItem item = new FileTransferItem();
		item.setGuid(guid);
		item.setDownload(download);
		item.setFilePath(file.getAbsolutePath());
		item.setSecurityLevel(level);
		item.setModuleCode("VOICE");
		return item;
	}

	/**
	 * Reads the status from the saved record; null means no record exists for that guid and
	 * direction.
	 */
	private FileTaskStatus status(String guid, boolean download) {
		FileTransferItem saved = files.getFileTransferItem(guid, download);
		return saved == null ? null : saved.getTaskStatus();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 s, running pending main-looper work before
	 * each check, and returns false on timeout.
	 */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void anInterruptedUploadAndDownloadResumeFromTheirRecordsAndRefusalsAreReported() throws Exception {
		// 三块：64K、64K、余下的
		byte[] content = new byte[150000];
		// Seed 7 makes the content repeatable; 150000 bytes split into 65536-byte blocks gives
		// 65536, 65536 and 18928 bytes, so three blocks.
		new Random(7).nextBytes(content);
		File voice = new File(app.getFilesDir(), "voice.amr");
		Files.write(voice.toPath(), content);
		String guid = "5b0c6e2a-0d3f-4c1e-8a77-2f9d1c4b6e01";

		// 上传：第一块后用户暂停，再开始时从第二块续传
		Recorder first = new Recorder(1, () -> files.stopTask(guid, false));
		// Stopping at block 1 pauses the upload with blockCurrentSize 1 saved, and the second
		// start resumes from there, reporting progress at blocks 2 and 3 before finishing.
		assertEquals(FileRespondCode.SUCCESS, files.startTask(item(guid, false, voice, FileSecurityLevel.Normal), first));
		assertTrue(waitFor(() -> status(guid, false) == FileTaskStatus.Paused && !files.containsTask(guid)));
		assertEquals(1, files.getFileTransferItem(guid, false).getBlockCurrentSize());
		assertEquals(Arrays.asList("10100017:0", "10100019:1", "10100018:1"), first.events());

		Recorder second = new Recorder(0, null);
		assertEquals(FileRespondCode.SUCCESS, files.startTask(item(guid, false, voice, FileSecurityLevel.Normal), second));
		assertTrue(waitFor(() -> status(guid, false) == FileTaskStatus.Completed && !files.containsTask(guid)));
		assertEquals(Arrays.asList("10100017:1", "10100019:2", "10100019:3", "10100020:3"), second.events());

		// 下载同一个文件：第一块后应用退出，下次启动时续传
		File copy = new File(app.getFilesDir(), "download/voice.amr");
		File temp = new File(copy.getPath() + ".tmp");
		// stopAllTask acts as the app exiting: the record stays Paused, one 65536-byte block sits
		// in the .tmp file, and the final file does not exist yet.
		Recorder download = new Recorder(1, () -> files.stopAllTask());
		assertEquals(FileRespondCode.SUCCESS, files.startTask(item(guid, true, copy, FileSecurityLevel.Normal), download));
		assertTrue(waitFor(() -> status(guid, true) == FileTaskStatus.Paused));
		assertEquals(65536, temp.length());
		assertFalse(copy.exists());
		assertEquals(3, files.getFileTransferItem(guid, true).getBlockTotalSize());

		// startAllTask receives no item or handler, so the download is picked up from its saved
		// Paused record.
		files.startAllTask();
		assertTrue(waitFor(() -> status(guid, true) == FileTaskStatus.Completed && !files.containsTask(guid)));
		// 续传的任务把完成的消息发给下载时登记的处理器
		assertTrue(waitFor(() -> download.events().contains(FileRespondCode.DOWNLOAD_FINISHED + ":3")));
		// The finished file must match the uploaded bytes exactly, and the temporary file must be
		// gone.
		assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
		assertFalse(temp.exists());

		// FileManager 是进程内的单例，拒绝的情形也在同一个测试里
		// 服务器上没有的文件
		Recorder missing = new Recorder(0, null);
		// A guid the server has no file for yields DOWNLOAD_ERROR in the handler's error list; the
		// task is then stopped so it does not linger.
		files.startTask(item("00000000-0000-0000-0000-000000000000", true, new File(app.getFilesDir(), "none.apk"),
				FileSecurityLevel.Normal), missing);
		assertTrue(waitFor(() -> !missing.errors().isEmpty()));
		assertEquals(FileRespondCode.DOWNLOAD_ERROR, (int) missing.errors().get(0));
		files.stopTask("00000000-0000-0000-0000-000000000000", true);

		// 高安全级别的文件要用登录后的动态密钥：未登录时拒绝访问
		String upgrade = "7f3e9a2c-51d4-4b8e-9c61-0a2b3c4d5e6f";
		Recorder denied = new Recorder(0, null);
		files.startTask(item(upgrade, true, new File(app.getFilesDir(), "dfnapp.apk"), FileSecurityLevel.High), denied);
		assertTrue(waitFor(() -> !denied.errors().isEmpty()));
		assertEquals(FileRespondCode.DOWNLOAD_ERROR_ACCESS_DENIED, (int) denied.errors().get(0));
		// The refusal leaves the record Running until stopTask, which moves it to Paused.
		assertEquals(FileTaskStatus.Running, status(upgrade, true));
		files.stopTask(upgrade, true);
		assertEquals(FileTaskStatus.Paused, status(upgrade, true));
	}
}
