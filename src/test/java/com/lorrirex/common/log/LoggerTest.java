/*
 * Tests the file logger end to end. Logger.start opens a log file named by date (yyyyMMdd) and a
 * sequence number under LogConfig.DIR_PATH. A background thread writes the records at or above
 * LogConfig.LOWEST_LEVEL, and stop ends recording. Because the LogConfig fields are static, setUp
 * points them at a temporary folder and tearDown restores the values the other tests rely on.
 */
package com.lorrirex.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lorrirex.common.app.TestApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 日志文件：写入、按等级过滤、按大小换文件、启动时清理过期、多余和非日志文件
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoggerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File dir;

  @Before
  public void setUp() throws Exception {
    Logger.stop(); // 应用启动时已开始记录
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    dir = tmp.newFolder("log");
    LogConfig.DIR_PATH = dir.getPath();
    LogConfig.LOWEST_LEVEL = LogLevel.I;
  }

  @After
  public void tearDown() {
    Logger.stop();
    LogConfig.DIR_PATH = null;
    LogConfig.LOWEST_LEVEL = LogLevel.V;
    // Restores 1 MB per file and 30 files, the values the other tests assume.
    LogConfig.FILE_MAX_SIZE = 1024 * 1024;
    LogConfig.FILE_MAX_NUMBER = 30;
  }

  /**
   * Formats today shifted by offset days as yyyyMMdd, the prefix of log file names; for example,
   * -1 gives yesterday.
   */
  private static String day(int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, offset);
    return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
  }

  /** 日志线程在后台写文件（stop 不等它写完）：等到文件里出现 part，最多 5 秒 */
  private String read(String name, String part) throws Exception {
    File file = new File(dir, name);
    String text = "";
    // Makes up to 100 tries 50 ms apart, about 5 s, and returns whatever was read even if part
    // never appears, leaving the assertion to report it.
    for (int i = 0; i < 100 && !text.contains(part); i++) {
      Thread.sleep(50);
      text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
    return text;
  }

  private void start() {
    assertTrue(Logger.start(RuntimeEnvironment.getApplication(), "test"));
  }

  @Test
  public void writesRecordsFromLowestLevelUp() throws Exception {
    start();
    Logger.d("T", "hidden");
    Logger.i("T", "shown");
    Logger.e("T", "failed", new IllegalStateException("boom"));
    Logger.stop();
    // A record logged after stop must not reach the file.
    Logger.i("T", "after stop");

    // Waits for the E line, the last one logged, before checking the others.
    String text = read(day(0) + "_001.log", " E/T failed");
    assertTrue(text, text.contains(" I/T shown\n"));
    // The exception's text follows on the line after the message.
    assertTrue(text, text.contains(" E/T failed\njava.lang.IllegalStateException: boom"));
    assertFalse(text.contains("hidden"));
    assertFalse(text.contains("after stop"));
  }

  @Test
  public void continuesInNextFileWhenFull() throws Exception {
    // A 10-byte limit is exceeded by the first record, so the next start continues in _002 instead
    // of appending to _001.
    LogConfig.FILE_MAX_SIZE = 10;
    start();
    Logger.w("T", "first");
    Logger.stop();
    assertTrue(read(day(0) + "_001.log", "W/T first").contains("W/T first"));
    start();
    Logger.w("T", "second");
    Logger.stop();

    assertTrue(read(day(0) + "_002.log", "W/T second").contains("W/T second"));
  }

  @Test
  public void startRemovesExpiredExcessAndForeignFiles() throws Exception {
    // With at most 2 files kept, the 30-day-old file, the day -3 file beyond the limit and
    // notes.txt must all go; no file for today appears because nothing is logged.
    LogConfig.FILE_MAX_NUMBER = 2;
    String[] names = { day(-30) + "_001.log", day(-3) + "_001.log", day(-2) + "_001.log",
        day(-1) + "_001.log", "notes.txt" };
    for (String name : names) {
      assertTrue(new File(dir, name).createNewFile());
    }
    start();

    String[] left = dir.list();
    Arrays.sort(left);
    assertEquals(Arrays.asList(day(-2) + "_001.log", day(-1) + "_001.log"), Arrays.asList(left));
  }
}
