/*
 * Uploads a local file to an HTTP service block by block as a resumable background task. The
 * constructor fills in a default URL and the file size. doInBackground records the task in the
 * transfer database, then loops, calling uploadFile for one block per pass. The item's current
 * block index is the shared state: it decides the file offset of the next block, it is advanced
 * and persisted only after the server accepts a block, and it lets a later run resume where the
 * last one stopped. Status changes go to the handler as messages, and stop turns a running task
 * into a paused one.
 */
package com.lorrirex.common.file.http;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.FileDataParam;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.AbsFileAsyncTask;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.file.FileRespondCode;
import com.lorrirex.common.file.FileTaskStatus;
import com.lorrirex.common.file.FileTransferDbHelper;
import com.lorrirex.common.file.FileTransferError;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.util.ServerTimeUtil;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class FileUploadTask extends AbsFileAsyncTask {

    private static final String TAG = "FileUploadTask";

    private FileManager mFileManager;
    private HttpClient mHttpClient;
    private ObjectMapper mObjectMapper;
    /**
     * Persists progress, status, size and timing for the item, keyed by its guid.
     */
    FileTransferDbHelper mFileTransferDbHelper;

    public FileUploadTask(Context context, FileTransferItem ftItem) {
        super(context, ftItem);

        mFileManager = FileManager.getInstance(context);
        // A null URL falls back to the manager's upload service URL; it has to be set here because
        // the HttpClient below is built from it.
        if (null == ftItem.getUrl()) {
            ftItem.setUrl(mFileManager.getUploadServiceUrl());
        }

        // A positive preset size is kept without touching the disk. Otherwise the size is read
        // from the file, and a missing path, a directory or an empty file makes construction fail
        // with IllegalArgumentException.
        if (ftItem.getFileSize() <= 0) {
            // 如果文件不存在, 或者文件内容为空, 则抛出异常
            File file = new File(ftItem.getFilePath());
            if (!file.exists()) {
                throw new IllegalArgumentException("file not found: " + ftItem.getFilePath());
            }
            if (!file.isFile()) {
                throw new IllegalArgumentException("it is not a file : " + ftItem.getFilePath());
            }
            if (file.length() == 0) {
                throw new IllegalArgumentException("file length is 0: " + ftItem.getFilePath());
            }
            ftItem.setFileSize(file.length());
        }

        mHttpClient = new HttpClient(ftItem.getUrl());
        mObjectMapper = JsonUtil.getJsonObjectMapper();
        mFileTransferDbHelper = new FileTransferDbHelper(context);
    }

    /**
     * Sends one block, the one at the item's current block index, and returns null on success or
     * an error message otherwise. Progress is not stored here: the callback gets the new
     * finished-block count only after a success reply, so after a failure the caller retries at
     * the same index.
     */
    private String uploadFile(Context context, FileTransferItem fileTaskItem, HttpClient client, Action.One<Integer> onProgressUpdate) {
        String err = null;
        String filePath = fileTaskItem.getFilePath();
        File file = new File(filePath);
        if (file.exists()) {

            DataResult result;
            FileInputStream fis = null;
            long skipCount;

            int blockCurrentSize = fileTaskItem.getBlockCurrentSize();
            try {
                // 本地分解
                FileDataParam fileDataParam = new FileDataParam();
                fileDataParam.setGuid(fileTaskItem.getGuid());
                fileDataParam.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
                fileDataParam.setModuleCode(fileTaskItem.getModuleCode());
                fileDataParam.setFileType(fileTaskItem.getFileExtension());
                fileDataParam.setFileSize(String.valueOf(fileTaskItem.getFileSize()));
                fileDataParam.setFileSecurityLevel(String.valueOf(fileTaskItem.getSecurityLevel().value()));
                fileDataParam.setDataPacketCount(String.valueOf(fileTaskItem.getBlockTotalSize()));
                // The server counts packets from 1, while the stored index counts finished blocks
                // from 0, so after 2 finished blocks this sends packet 3.
                fileDataParam.setDataPacketCurrent(String.valueOf(blockCurrentSize + 1));
                fileDataParam.setDefault(fileTaskItem.getSecurityLevel() == FileSecurityLevel.Normal);
                // Normal security marks the packet as default, Lowest sends it with no cipher, and
                // any other level uses the data manager's cipher type.
                fileDataParam.setCipherType(fileTaskItem.getSecurityLevel() == FileSecurityLevel.Lowest ? CipherType.None : DataManager.CIPHER_TYPE);

                byte[] byteBuffer = new byte[FileManager.BLOCK_SIZE];

                fis = new FileInputStream(file);
                // The cast to long comes before the multiply so large offsets can't overflow int;
                // block index 3 starts reading at 3 × BLOCK_SIZE bytes.
                skipCount = (long) blockCurrentSize * FileManager.BLOCK_SIZE;

                // 第一次跳过0, 第二次已上传块*默认大小
                fis.skip(skipCount);

                // One read fills at most one block; the last block of a file is usually shorter,
                // so only the first length bytes are Base64-encoded.
                int length = fis.read(byteBuffer,
                        0,
                        byteBuffer.length);

                fileDataParam.setContent(Base64.encodeToString (byteBuffer, 0, length, Base64.DEFAULT));

                // 发送HTTP请求
                result = client.send(fileDataParam);

                // Only error code 0000 counts as a delivered block; any other code leaves progress
                // unchanged and returns an error string.
                if ("0000".equalsIgnoreCase(result.getErrorCode())) {
                    // The reply body is parsed as JSON; if parsing throws, the catch below reports
                    // an error and progress is not advanced.
                    Map map = mObjectMapper.readValue(result.getResult(), Map.class);

                    // TODO:服务端未处理完成事件
                    boolean mServerIsComplete = "1".equals(map.get("iscomplete"));
                    Logger.d(TAG, "Server is complete: " + mServerIsComplete);

                    if (null != onProgressUpdate) {
                        onProgressUpdate.invoke(blockCurrentSize + 1);
                    }

                } else {
                    err = "Failed to upload file: " + filePath + ", DataResult: " + result;
                    Logger.w(TAG, err);
                }
            } catch (Exception e) {
                err = "Failed to append file: " + filePath;
                Logger.e(TAG, err, e);
            } finally {
                // The stream is closed on every path; a failure to close is ignored because the
                // block's outcome is already decided.
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            err = "File not found: " + filePath;
            Logger.e(TAG, err);
        }

        return err;
    }

    /**
     * Runs on the worker thread and returns the number of finished blocks; onPostExecute compares
     * that count with the block total to decide completion.
     */
    @Override
    protected Integer doInBackground(String... params) {
        FileTransferItem ftItem = getFileTransferItem();
        final String guid = ftItem.getGuid();
        ftItem.getBlockCurrentSize();

        // A null start time marks a first run: the total block count is computed and the item is
        // inserted. A file 2.5 times BLOCK_SIZE long gives ceil(2.5) = 3 blocks.
        if (null == ftItem.getStartTime()) {
            ftItem.setStartTime(ServerTimeUtil.getServerTime());
            ftItem.setBlockTotalSize((int) Math.ceil((double) ftItem.getFileSize() * 1 / FileManager.BLOCK_SIZE));
            mFileTransferDbHelper.insert(ftItem);
        }else {
            // A resumed item with no stored total gets it recomputed, so the loop bound below is
            // not 0.
            if (ftItem.getBlockTotalSize() == 0){
                // 总块数缺失时重新计算并保存
                ftItem.setBlockTotalSize((int) Math.ceil((double) ftItem.getFileSize() * 1/ FileManager.BLOCK_SIZE));
                mFileTransferDbHelper.update(guid, false, ftItem.getFileSize(), ftItem.getBlockTotalSize());
            }
        }

        // Running is written only when the status changes, which lets stop later switch it to
        // Paused.
        if (ftItem.getTaskStatus() != FileTaskStatus.Running) {
            ftItem.setTaskStatus(FileTaskStatus.Running);
            mFileTransferDbHelper.update(guid, false, ftItem.getTaskStatus());
        }

        Handler handler = getHandler();
        if (null != handler && isRunning()) {
            handler.obtainMessage(FileRespondCode.UPLOAD_START, ftItem).sendToTarget();
        }

        // The total is read once, but the loop reads the block index from the item on each pass
        // because the callback updates it.
        final int blockTotalSize = ftItem.getBlockTotalSize();

        // The loop ends when the task stops running or every block is sent. A failed block is
        // never skipped; the next pass retries it at the same index.
        while (isRunning() && getFileTransferItem().getBlockCurrentSize() < blockTotalSize) {
            String error = uploadFile(getContext(), getFileTransferItem(), mHttpClient,
                    new Action().new One<Integer>() {
                        @Override
                        public void invoke(Integer value) {
                            FileTransferItem ftItem = getFileTransferItem();
                            ftItem.setBlockCurrentSize(value);

                            mFileTransferDbHelper.update(guid, false, value);
                            Logger.d(TAG, "Upload Progress: " + value + "/" + blockTotalSize);

                            Handler handler = getHandler();
                            if (null != handler && isRunning()) {
                                handler.obtainMessage(FileRespondCode.UPLOAD_UPDATE_PROGRESS, ftItem).sendToTarget();
                            }
                        }
                    });

            // While still running, an error is sent to the handler and the loop waits 3 seconds
            // before retrying, so a failing server is not called in a tight loop.
            if (!Util.isNullOrEmpty(error) && isRunning()) {
                handler = getHandler();
                if (null != handler && isRunning()) {
                    handler.obtainMessage(FileRespondCode.UPLOAD_ERROR,
                            new FileTransferError(guid, error))
                            .sendToTarget();
                }

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Completion means the index equals the total; a stopped task returns a smaller count and
        // keeps its Paused status.
        final int mBlockCurrentSize = getFileTransferItem().getBlockCurrentSize();
        if (mBlockCurrentSize == blockTotalSize) {
            ftItem.setTaskStatus(FileTaskStatus.Completed);
            ftItem.setEndTime(ServerTimeUtil.getServerTime());
            mFileTransferDbHelper.update(ftItem.getGuid(), false, ftItem.getTaskStatus());
            mFileTransferDbHelper.update(guid, false, ftItem.getEndTime(), false);

            handler = getHandler();
            if (null != handler && isRunning()) {
                handler.obtainMessage(FileRespondCode.UPLOAD_FINISHED, ftItem).sendToTarget();
            }
        }

        return mBlockCurrentSize;
    }

    /**
     * The manager's finishTask is called only when every block was sent; the running flag is
     * cleared either way.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == getFileTransferItem().getBlockTotalSize()) {
            mFileManager.finishTask(getFileGuid());
        }
        setRunning(false);
    }

    /**
     * Calls the base stop first. Only a Running item is then saved as Paused and reported with
     * UPLOAD_STOP; an item in any other status is left as it is.
     */
    @Override
    public void stop() {
        super.stop();

        FileTransferItem ftItem = getFileTransferItem();
        if (ftItem.getTaskStatus() == FileTaskStatus.Running) {
            ftItem.setTaskStatus(FileTaskStatus.Paused);
            mFileTransferDbHelper.update(getFileGuid(), false, ftItem.getTaskStatus());
            Handler handler = getHandler();
            if (null != handler) {
                handler.obtainMessage(FileRespondCode.UPLOAD_STOP, ftItem).sendToTarget();
            }
        }
    }
}
