/*
 * Downloads one file from the server block by block as a background task, appending each decoded
 * block to a ".tmp" sibling of the target path and renaming it over the target once every block
 * has arrived. doInBackground decides from the stored block counter and the files on disk whether
 * to resume or restart, asks the server for the file size and block count when these are unknown,
 * then calls downloadFile in a loop until the counter reaches the total. The progress callback
 * stores the counter through FileTransferDbHelper and sends an end packet after the last block.
 * Requests differ mainly in the packet index: -1 asks for the size, 1-based indices fetch blocks,
 * and -2 closes the transfer. Progress, errors and status changes reach the Handler as messages,
 * failed steps are retried every 3 seconds while the task runs, and stop marks a running task
 * Paused.
 */
package com.lorrirex.common.file.http;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.compressor.ZipUtil;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.FileDataParam;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.CompressType;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.AbsFileAsyncTask;
import com.lorrirex.common.file.FileDownloadResult;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.file.FileRespondCode;
import com.lorrirex.common.file.FileTaskStatus;
import com.lorrirex.common.file.FileTransferDbHelper;
import com.lorrirex.common.file.FileTransferError;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.util.ServerTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The Class FileDownloadTask.
 */
public class FileDownloadTask extends AbsFileAsyncTask {
    
    /** The Constant TAG. */
    private static final String TAG = "FileDownloadTask";
    
    /** The m object mapper. */
    private ObjectMapper mObjectMapper;
    
    /** The m file manager. */
    private FileManager mFileManager;
    
    /** The m file transfer db helper. */
    FileTransferDbHelper mFileTransferDbHelper;
    
    /** The http client. */
    HttpClient mHttpClient;
    
    /**
     * Instantiates a new file download task.
     * 
     * @param context
     *            the context
     * @param fileTransferItem
     *            the file transfer item
     */
    public FileDownloadTask(Context context, FileTransferItem fileTransferItem) {
        super(context, fileTransferItem);
        mFileManager = FileManager.getInstance(context);
        // When the item has no URL, the download service URL from FileManager is written back into
        // the item, so the HttpClient built next and any later reads of the item use that address.
        if (fileTransferItem.getUrl() == null) {
            fileTransferItem.setUrl(mFileManager.getDownloadServiceUrl());
        }
        mHttpClient = new HttpClient(fileTransferItem.getUrl());
        mObjectMapper = JsonUtil.getJsonObjectMapper();
        mFileTransferDbHelper = new FileTransferDbHelper(context);
    }
    
    /**
     * Download file.
     * 
     * @param context
     *            the context
     * @param fileTransferItem
     *            the file transfer item
     * @param httpClient
     *            the http client
     * @param action
     *            the action
     * @return the file download result
     */
    private FileDownloadResult downloadFile(Context context, FileTransferItem fileTransferItem, HttpClient httpClient, Action.One<Integer> action) {
        FileDownloadResult dr = new FileDownloadResult();
        
        // Blocks are appended to "<filePath>.tmp" rather than to the target, so a partial download
        // never sits at the final path; missing parent directories are created first.
        File tempFile = new File(getTempFilePath(fileTransferItem.getFilePath()));
        File parent = tempFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // A missing temp file is only created here and no block is fetched on this call; because
        // the block counter does not move, the caller's loop calls again and the next call finds
        // the file and requests the block.
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            }
            catch (IOException e) {
                dr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                dr.setErrorMsg("Failed to create file: " + tempFile.getAbsolutePath());
                Logger.e(TAG, dr.getErrorMsg(), e);
            }
        }
        else {
            FileOutputStream fos = null;
            try {
                // The stored counter is the 0-based index of the next block, while the server
                // numbers packets from 1; with 3 of 10 blocks stored, packet 4 is requested and
                // the callback receives 4.
                int packetIndex = fileTransferItem.getBlockCurrentSize();
                FileDataParam fileDataParam = new FileDataParam();
                fileDataParam.setGuid(fileTransferItem.getGuid());
                fileDataParam.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
                fileDataParam.setFileType(fileTransferItem.getFileExtension());
                fileDataParam.setDataPacketCount(String.valueOf(fileTransferItem.getBlockTotalSize()));
                fileDataParam.setDataPacketCurrent(String.valueOf(packetIndex + 1));
                // Normal security marks the request as default; Lowest sends it without a cipher,
                // and every other level uses DataManager's cipher type.
                fileDataParam.setDefault(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Normal);
                fileDataParam.setCipherType(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Lowest ? CipherType.None : DataManager.CIPHER_TYPE);
                
                DataResult dataResult = httpClient.send(fileDataParam);
                
                // Only the code "0000" means success; the result is JSON whose "content" holds the
                // Base64 block and whose "compresstype" holds a CompressType byte code, and Zip
                // blocks are unzipped before writing.
                boolean success = "0000".equalsIgnoreCase(dataResult.getErrorCode());
                if (success) {
                    Map<String, String> result = (Map<String, String>) mObjectMapper.readValue(dataResult.getResult(), Map.class);
                    String content = result.get("content");
                    byte[] buffer = Base64.decode(content, Base64.DEFAULT);
                    
                    CompressType compressType = CompressType.valueOf(Byte.parseByte(result.get("compresstype")));
                    if (compressType == CompressType.Zip) {
                        buffer = ZipUtil.unZipBuffer(buffer);
                    }
                    
                    // Append mode puts each block after the previous ones, so blocks must be
                    // written in order; the callback runs only after the write returns, so the
                    // counter advances only for written blocks.
                    fos = new FileOutputStream(tempFile, true);
                    fos.write(buffer);
                    
                    if (action != null) {
                        action.invoke(packetIndex + 1);
                    }
                    
                    dr.setErrorCode(FileRespondCode.SUCCESS);
                }
                else {
                    // The server code "10040010" becomes access denied; any other failure code
                    // stays a generic download error.
                    dr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                    if ("10040010".equals(dataResult.getErrorCode())) {
                        dr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR_ACCESS_DENIED);
                    }
                    dr.setErrorMsg("Failed to download: " + dataResult.toString());
                    Logger.w(TAG, dr.getErrorMsg());
                    fos = null;
                }
            }
            catch (Exception e) {
                // Any exception, such as bad JSON, an unknown compress type, a Base64 or unzip
                // failure or a write error, is reported as DOWNLOAD_ERROR with the temp file path.
                dr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                dr.setErrorMsg("Failed to append file: " + tempFile.getAbsolutePath());
                Logger.e(TAG, dr.getErrorMsg(), e);
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
        }
        return dr;
    }
    
    /**
     * Sends the end packet up to three times, 2 seconds apart, and stops at the first "0000"
     * reply; nothing is returned, so a failure after the third attempt is only logged and does not
     * change the download result.
     */
    final void finishDownload(Context context, FileTransferItem fileTransferItem, HttpClient httpClient) {
        int retryTimes = 0;
        while (true) {
            try {
                FileDataParam fileDataParam = new FileDataParam();
                fileDataParam.setGuid(fileTransferItem.getGuid());
                fileDataParam.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
                fileDataParam.setFileType(fileTransferItem.getFileExtension());
                // packet index -2 marks the end packet
                fileDataParam.setDataPacketCurrent("-2");
                fileDataParam.setDefault(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Normal);
                fileDataParam.setCipherType(fileTransferItem.getSecurityLevel() == FileSecurityLevel.Lowest ? CipherType.None : DataManager.CIPHER_TYPE);
                
                DataResult dataResult = httpClient.send(fileDataParam);
                
                boolean success = "0000".equalsIgnoreCase(dataResult.getErrorCode());
                if (success) {
                    break;
                }
            }
            catch (Exception e) {
                Logger.e(TAG, "Failed to send end packet.", e);
            }
            
            // Counting trace: a failed first send makes the count 1 and sleeps, a second failure
            // makes it 2 and sleeps, a third makes it 3 and ends the loop, so at most three sends
            // and two sleeps.
            retryTimes++;
            if (retryTimes >= 3) {
                break;
            }
            else {
                try {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e) {
                }
            }
        }
    }
    
    /**
     * Gets the file size from server.
     * 
     * @param fileGuid
     *            the file guid
     * @param httpClient
     *            the http client
     * @param fdr
     *            the fdr
     * @return the file size from server
     */
    public static long[] getFileSizeFromServer(String fileGuid, HttpClient httpClient, FileDownloadResult fdr) {
        // Returns {fileSize, blockTotalSize}, or null with fdr holding the error code and message.
        // The request is always marked default with DataManager's cipher type, whatever the item's
        // security level.
        long[] fileBlockTotalSize = null;
        
        FileDataParam fileDataParam = new FileDataParam();
        fileDataParam.setGuid(fileGuid);
        fileDataParam.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
        // packet index -1 requests the file size
        fileDataParam.setDataPacketCurrent("-1");
        fileDataParam.setDefault(true);
        fileDataParam.setCipherType(DataManager.CIPHER_TYPE);
        
        try {
            DataResult dataResult = httpClient.send(fileDataParam);
            
            boolean success = "0000".equalsIgnoreCase(dataResult.getErrorCode());
            if (success) {
                Map<String, String> result = (Map<String, String>) JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), Map.class);
                long fileSize = Long.parseLong(result.get("filesize"));
                int blockTotalSize = Integer.parseInt(result.get("datapacketcount"));
                // A size or block count of zero or less counts as a failure, so the caller keeps
                // retrying instead of starting a download with no blocks.
                if (fileSize > 0 && blockTotalSize > 0) {
                    fileBlockTotalSize = new long[] { fileSize, blockTotalSize };
                    fdr.setErrorCode(FileRespondCode.SUCCESS);
                }
                else {
                    fdr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                    fdr.setErrorMsg("File size from server is invalid, fileSize: " + fileSize + ", blockTotalSize: " + blockTotalSize);
                    Logger.e(TAG, fdr.getErrorMsg());
                }
            }
            else {
                fdr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                if ("10040010".equals(dataResult.getErrorCode())) {
                    fdr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR_ACCESS_DENIED);
                }
                fdr.setErrorMsg("Failed to get file size: " + dataResult.toString());
                Logger.w(TAG, fdr.getErrorMsg());
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "", e);
            fdr.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
            fdr.setErrorMsg(e.toString());
        }
        
        return fileBlockTotalSize;
    }
    
    /**
     * Gets the temp file path.
     * 
     * @param filePath
     *            the file path
     * @return the temp file path
     */
    private String getTempFilePath(String filePath) {
        // String.valueOf turns a null path into "null.tmp" rather than throwing.
        return new StringBuilder(String.valueOf(filePath)).append(".tmp").toString();
    }
    
    /**
     * Do in background.
     * 
     * @param params
     *            the params
     * @return the integer
     */
    protected Integer doInBackground(String... params) {
        // Returns the block counter when work ends; onPostExecute compares it with the block total
        // to decide whether the task finished.
        final FileTransferItem fti = getFileTransferItem();
        final String guid = fti.getGuid();
        final String filePath = fti.getFilePath();
        int blockCurrentSize = fti.getBlockCurrentSize();
        
        // A negative stored counter is treated as a fresh start at 0.
        if (blockCurrentSize < 0) {
            blockCurrentSize = 0;
            fti.setBlockCurrentSize(blockCurrentSize);
        }
        
        File targetFile = new File(filePath);
        File tempFile = new File(getTempFilePath(filePath));
        
        // With all blocks counted and either file present, nothing is re-downloaded and only the
        // final rename step runs; with neither file present the counter is reset and the whole
        // file is fetched again using the known total.
        if (blockCurrentSize > 0) {
            if (blockCurrentSize == fti.getBlockTotalSize()) {
                if (targetFile.exists() || tempFile.exists()) {
                }
                else {
                    blockCurrentSize = 0;
                    fti.setBlockCurrentSize(blockCurrentSize);
                }
            }
            else {
                // A partial download resumes only if its temp file survived; with 4 of 10 blocks
                // and the temp file present, the next request is packet 5. Otherwise the target is
                // deleted and the counter reset to 0.
                if (tempFile.exists()) {
                }
                else {
                    targetFile.delete();
                    blockCurrentSize = 0;
                    fti.setBlockCurrentSize(blockCurrentSize);
                }
            }
        }
        else {
            // Both files are deleted on a fresh start so no stale bytes end up in front of the
            // first block; the start time and database row are set only the first time the task
            // starts.
            targetFile.delete();
            tempFile.delete();
            
            if (fti.getStartTime() == null) {
                fti.setStartTime(ServerTimeUtil.getServerTime());
                mFileTransferDbHelper.insert(fti);
            }
            
            // 从服务器获取文件大小
            if (fti.getFileSize() == 0 || fti.getBlockTotalSize() == 0) {
                // The task is marked Running and stored before the size query, so the database
                // shows it as active while it waits on the server.
                if (fti.getTaskStatus() != FileTaskStatus.Running) {
                    fti.setTaskStatus(FileTaskStatus.Running);
                    mFileTransferDbHelper.update(guid, true, fti.getTaskStatus());
                }
                
                final Handler handler = getHandler();
                if (handler != null && isRunning()) {
                    handler.obtainMessage(FileRespondCode.DOWNLOAD_GET_FILE_SIZE_FROM_SERVER).sendToTarget();
                }
                
                FileDownloadResult fdr = new FileDownloadResult();
                // The size query repeats every 3 seconds until it succeeds or the task stops; each
                // failure goes to the handler as a FileTransferError, with the error code as the
                // message what.
                while (isRunning()) {
                    long[] fileBlockTotalSize = getFileSizeFromServer(guid, mHttpClient, fdr);
                    if (fileBlockTotalSize == null) {
                        if (isRunning()) {
                            Handler h = getHandler();
                            if (h != null && isRunning()) {
                                h.obtainMessage(fdr.getErrorCode(), new FileTransferError(guid, fdr.getErrorMsg()))
                                        .sendToTarget();
                            }
                            try {
                                Thread.sleep(3000);
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                    else {
                        fti.setFileSize(fileBlockTotalSize[0]);
                        fti.setBlockTotalSize((int) fileBlockTotalSize[1]);
                        mFileTransferDbHelper.update(guid, true, fti.getFileSize(), fti.getBlockTotalSize());
                        break;
                    }
                }
            }
            
            // Reached when the task stopped before any size arrived; the method returns the
            // counter, which is 0 here, without downloading.
            if (fti.getFileSize() == 0 || fti.getBlockTotalSize() == 0) {
                Logger.w(TAG, "Task is stopped, and file size has not been obtained from server.");
                return blockCurrentSize;
            }
        }
        
        if (fti.getTaskStatus() != FileTaskStatus.Running) {
            fti.setTaskStatus(FileTaskStatus.Running);
            mFileTransferDbHelper.update(guid, true, fti.getTaskStatus());
        }
        
        final Handler handler = getHandler();
        if (handler != null && isRunning()) {
            handler.obtainMessage(FileRespondCode.DOWNLOAD_START, fti).sendToTarget();
        }
        
        // The total is read once, but the loop reads the counter from the item on each pass
        // because the callback updates it there.
        final int blockTotalSize = fti.getBlockTotalSize();
        while (isRunning() && getFileTransferItem().getBlockCurrentSize() < blockTotalSize) {
            // The callback stores the new counter in the item and the database, sends the end
            // packet after the last block, and then posts progress; the end packet is sent on this
            // thread, so with retries the last progress message can wait through up to two
            // 2-second sleeps.
            FileDownloadResult result = downloadFile(getContext(), getFileTransferItem(), mHttpClient, new Action().new One<Integer>() {
                /**
                 * Invoke.
                 * 
                 * @param blockCurrentSize
                 *            the block current size
                 */
                public void invoke(Integer blockCurrentSize) {
                    FileTransferItem fti = getFileTransferItem();
                    fti.setBlockCurrentSize(blockCurrentSize);
                    mFileTransferDbHelper.update(guid, true, blockCurrentSize.intValue());
                    Logger.d(TAG, "Download Progress: " + blockCurrentSize + "/" + blockTotalSize);
                    
                    if (blockCurrentSize.intValue() == blockTotalSize) {
                        finishDownload(getContext(), fti, mHttpClient);
                    }
                    
                    Handler handler = getHandler();
                    if (handler != null && isRunning()) {
                        handler.obtainMessage(FileRespondCode.DOWNLOAD_UPDATE_PROGRESS, fti).sendToTarget();
                    }
                }
            });
            // On success the loop simply moves to the next block. On failure the error is posted
            // and the loop waits 3 seconds, then asks for the same block again, since the counter
            // did not change.
            if (result.getErrorCode() == 0) {
                
            }
            else {
                if (isRunning()) {
                    Handler h = getHandler();
                    if (h != null && isRunning()) {
                        h.obtainMessage(result.getErrorCode(), new FileTransferError(guid, result.getErrorMsg())).sendToTarget();
                    }
                    
                    try {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
        
        // 下载完成
        blockCurrentSize = getFileTransferItem().getBlockCurrentSize();
        // Only a complete counter finishes the task: any existing target is deleted so the rename
        // replaces it, and a missing temp file, as when an earlier run already renamed it, skips
        // the rename. Completed status and the end time are then stored.
        if (blockCurrentSize == blockTotalSize) {
            if (tempFile.exists()) {
                targetFile.delete();
                tempFile.renameTo(targetFile);
            }
            fti.setTaskStatus(FileTaskStatus.Completed);
            fti.setEndTime(ServerTimeUtil.getServerTime());
            mFileTransferDbHelper.update(guid, true, fti.getTaskStatus());
            mFileTransferDbHelper.update(guid, true, fti.getEndTime(), false);
            
            final Handler handler2 = getHandler();
            if (handler2 != null && isRunning()) {
                handler2.obtainMessage(FileRespondCode.DOWNLOAD_FINISHED, fti).sendToTarget();
            }
        }
        
        // If the task stopped midway this value is below the total, and the stored counter lets a
        // later run resume at the next block.
        return blockCurrentSize;
    }
    
    /**
     * On post execute.
     * 
     * @param blockCurrentSize
     *            the block current size
     */
    protected void onPostExecute(Integer blockCurrentSize) {
        super.onPostExecute(blockCurrentSize);
        
        // Only a complete download tells FileManager to finish the task by its guid; the running
        // flag is cleared in either case.
        if (blockCurrentSize.intValue() == getFileTransferItem().getBlockTotalSize()) {
            mFileManager.finishTask(getFileGuid());
        }
        setRunning(false);
    }
    
    @Override
    public void stop() {
        // Only a Running task becomes Paused and is stored; unlike the other messages,
        // DOWNLOAD_STOP is sent without checking isRunning().
        super.stop();
        
        FileTransferItem fti = getFileTransferItem();
        if (fti.getTaskStatus() == FileTaskStatus.Running) {
            fti.setTaskStatus(FileTaskStatus.Paused);
            mFileTransferDbHelper.update(getFileGuid(), true, fti.getTaskStatus());
            final Handler handler = getHandler();
            if (handler != null) {
                handler.obtainMessage(FileRespondCode.DOWNLOAD_STOP, fti).sendToTarget();
            }
        }
    }
}
