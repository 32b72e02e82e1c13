/*
 * Exercises FileTransferDbHelper against the test application's database. Records are keyed by
 * guid together with the download flag, and separate updates of block progress, status and end
 * time must leave the other columns intact. Listing filters by an array of statuses and/or a
 * direction, and delete returns the number of rows removed. The application's database is disposed
 * after each test.
 */
package com.lorrirex.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.enums.FileSecurityLevel;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 文件传输记录：保存、续传进度与状态的更新、按状态查询、删除
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FileTransferDbHelperTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
	private final FileTransferDbHelper records = new FileTransferDbHelper(app);

	@After
	public void tearDown() {
		app.disposeDatabase();
	}

	/**
	 * Builds a record of 200000 bytes in 4 blocks whose path comes from the guid, so g1 gives
	 * /sdcard/libtest/g1.apk; no end time is set.
	 */
	private FileTransferItem item(String guid, boolean download, FileSecurityLevel level, FileTaskStatus status) {
		FileTransferItem item = new FileTransferItem();
		item.setGuid(guid);
		item.setDownload(download);
		item.setSecurityLevel(level);
		item.setTaskStatus(status);
		item.setFilePath("/sdcard/libtest/" + guid + ".apk");
		item.setUrl("http://127.0.0.1/file");
		item.setFileSize(200000);
		item.setBlockTotalSize(4);
		item.setStartTime(new Date(1400000000123L));
		return item;
	}

	@Test
	public void keepsProgressStatusAndTimes() {
		records.insert(item("g1", true, FileSecurityLevel.High, FileTaskStatus.Running));

		// The three update overloads differ by their third argument: an int block count, a
		// FileTaskStatus, or a Date end time.
		records.update("g1", true, 3);
		records.update("g1", true, FileTaskStatus.Paused);
		records.update("g1", true, new Date(1400000100456L), false);

		FileTransferItem saved = records.getFileTransferItem("g1", true);
		assertEquals(FileSecurityLevel.High, saved.getSecurityLevel());
		assertEquals(FileTaskStatus.Paused, saved.getTaskStatus());
		assertEquals(3, saved.getBlockCurrentSize());
		assertEquals(4, saved.getBlockTotalSize());
		assertEquals(200000, saved.getFileSize());
		assertEquals("/sdcard/libtest/g1.apk", saved.getFilePath());
		// The millisecond parts (123 and 456) survive, so times are stored with full millisecond
		// precision.
		assertEquals(1400000000123L, saved.getStartTime().getTime());
		assertEquals(1400000100456L, saved.getEndTime().getTime());
		// 同一guid的上传任务是另一条记录
		assertNull(records.getFileTransferItem("g1", false));
	}

	@Test
	public void listsByStatusAndDirection() {
		records.insert(item("g1", true, FileSecurityLevel.Normal, FileTaskStatus.Running));
		records.insert(item("g2", false, FileSecurityLevel.Lowest, FileTaskStatus.Waiting));
		records.insert(item("g3", true, FileSecurityLevel.Normal, FileTaskStatus.Completed));
		// A record inserted without an end time reads back null.
		assertNull(records.getFileTransferItem("g2", false).getEndTime());

		List<FileTransferItem> unfinished = records.getFileTransferItemList(
				new FileTaskStatus[] { FileTaskStatus.Running, FileTaskStatus.Waiting }, null, -1, -1);
		// Running and Waiting match g1 and g2 but not the Completed g3, and the results come in
		// g1, g2 order.
		assertEquals(2, unfinished.size());
		assertEquals("g1", unfinished.get(0).getGuid());
		assertEquals(FileSecurityLevel.Lowest, unfinished.get(1).getSecurityLevel());

		// Boolean.TRUE restricts the list to downloads with no status filter, giving g1 and then
		// g3.
		List<FileTransferItem> downloads = records.getFileTransferItemList(null, Boolean.TRUE, -1, -1);
		assertEquals(2, downloads.size());
		assertEquals("g3", downloads.get(1).getGuid());

		// delete returns 1 for the single row removed; afterwards no Completed record is left, so
		// the count is 0.
		assertEquals(1, records.delete("g3", true));
		assertNull(records.getFileTransferItem("g3", true));
		assertEquals(0, records.getTotalCount(FileTaskStatus.Completed));
	}
}
