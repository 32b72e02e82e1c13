package com.lorrirex.common.file;

import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * 文件传输任务
 */
public class FileTransferItem implements Serializable {

    /** 序列化 */
    private static final long serialVersionUID = -6756477756191566361L;

    /** ID {@code long} */
    private long mId;

    /** 文件GUID {@code String} */
    private String mGuid;

    /** 是否为下载 */
    private boolean mIsDownload;

    /** 安全等级 {@link FileSecurityLevel} */
    private FileSecurityLevel mSecurityLevel = FileSecurityLevel.Normal;

    /** 下载/上传地址 {@code String} */
    private String mUrl;

    /** 模块编码 {@code String} */
    private String mModuleCode;

    /** 任务状态 {@link FileTaskStatus} */
    private FileTaskStatus mTaskStatus = FileTaskStatus.Default;

    /** 块总大小 {@code int} */
    private int mBlockTotalSize;

    /** 块当前大小 {@code int} */
    private int mBlockCurrentSize;

    /** 开始时间 {@link Date} */
    private Date mStartTime;

    /** 结束时间 {@link Date} */
    private Date mEndTime;

    /** 文件大小 {@code long} */
    private long mFileSize;

    /** 文件路径 {@code String} */
    private String mFilePath;

    /**
     * Caches derived from the file path. Being transient, they are not serialized and are rebuilt
     * on first use after deserialization.
     */
    private transient String mFileExtension;

    private transient String mFileName;

    /**
     * 获取块当前大小
     * @return int 块当前大小 {@code int}
     */
    public int getBlockCurrentSize() {
        return mBlockCurrentSize;
    }

    /**
     * 获取块总大小
     * @return int 块总大小 {@code int}
     */
    public int getBlockTotalSize() {
        return mBlockTotalSize;
    }

    /**
     * 获取结束时间
     * @return Date 结束时间 {@link Date}
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * 获取文件扩展名
     * @return 文件扩展名 {@code String}
     */
    public String getFileExtension() {
        // Computed on the first call with a non-empty path, then reused. Returns null while the
        // path is null or empty. The extension keeps its leading dot: "/data/a/report.tar.gz"
        // gives ".gz", and a name without a dot gives "".
        if (mFileExtension == null && !Util.isNullOrEmpty(mFilePath)) {
            String fileName = getFileName();
            if (fileName.lastIndexOf(".") == -1) {
                mFileExtension = "";
            } else {
                mFileExtension = fileName.substring(fileName.lastIndexOf("."));
            }
        }
        return mFileExtension;
    }

    /**
     * 获取文件名称
     * @return 文件名称
     */
    public String getFileName() {
        if (mFileName == null && !Util.isNullOrEmpty(mFilePath)) {
            // The name is the text after the last File.separator, and a path with no separator is
            // returned whole. Example: "/data/a/report.pdf" gives "report.pdf". It is cached after
            // the first call.
            mFileName = mFilePath.substring(mFilePath.lastIndexOf(File.separator) + 1);
        }
        return mFileName;
    }

    /**
     * 获取文件路径
     * @return 文件路径 {@code String}
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 获取文件大小
     * @return 文件大小 {@code long}
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 获取文件GUID
     * @return 文件GUID {@code String}
     */
    public String getGuid() {
        return mGuid;
    }

    /**
     * 获取ID
     * @return ID {@code long}
     */
    public long getId() {
        return mId;
    }

    /**
     * 获取模块编码
     * @return 模块编码 {@code String}
     */
    public String getModuleCode() {
        return mModuleCode;
    }

    /**
     * 获取安全等级
     * @return 安全等级 {@link FileSecurityLevel}
     */
    public FileSecurityLevel getSecurityLevel() {
        // Normal unless set. FileTransferDbHelper calls value() on it when inserting, so it must
        // not be null.
        return mSecurityLevel;
    }

    /**
     * 获取开始时间
     * @return 开始时间 {@link Date}
     */
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * 获取任务状态
     * @return 任务状态 {@link FileTaskStatus}
     */
    public FileTaskStatus getTaskStatus() {
        // Default unless set. It must not be null when inserted, because the helper calls value()
        // on it.
        return mTaskStatus;
    }

    /**
     * 获取网络地址
     * @return 网络地址 {@code String}
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 是否为文件下载
     * @return 是否为文件下载 {@code boolean}
     */
    public boolean isDownload() {
        return mIsDownload;
    }

    /**
     * 设置块当前大小
     * @param blockCurrentSize 块当前大小 {@code int}
     */
    public void setBlockCurrentSize(int blockCurrentSize) {
        this.mBlockCurrentSize = blockCurrentSize;
    }

    /**
     * 设置块总大小
     * @param blockTotalSize 块总大小 {@code int}
     */
    public void setBlockTotalSize(int blockTotalSize) {
        this.mBlockTotalSize = blockTotalSize;
    }

    /**
     * 设置是否为文件下载
     * @param isDownload 是否为文件下载 {@code boolean}
     */
    public void setDownload(boolean isDownload) {
        this.mIsDownload = isDownload;
    }

    /**
     * 设置结束时间
     * @param endTime 结束时间 {@link Date}
     */
    public void setEndTime(Date endTime) {
        this.mEndTime = endTime;
    }

    /**
     * 设置文件路径
     * @param filePath 文件路径 {@code String}
     */
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * 设置文件大小
     * @param fileSize 文件大小 {@code long}
     */
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    /**
     * 设置文件GUID
     * @param guid 文件GUID {@code String}
     */
    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    /**
     * 设置ID
     * @param id ID {@code long}
     */
    public void setId(long id) {
        // After a successful insert, the helper sets this to the new row ID.
        this.mId = id;
    }

    /**
     * 设置模块编码
     * @param moduleCode 模块编码 {@code String}
     */
    public void setModuleCode(String moduleCode) {
        this.mModuleCode = moduleCode;
    }

    /**
     * 设置安全等级
     * @param securityLevel 安全等级 {@link FileSecurityLevel}
     */
    public void setSecurityLevel(FileSecurityLevel securityLevel) {
        this.mSecurityLevel = securityLevel;
    }

    /**
     * 设置开始时间
     * @param startTime 开始时间 {@link Date}
     */
    public void setStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    /**
     * 设置任务状态
     * @param taskStatus 任务状态 {@link FileTaskStatus}
     */
    public void setTaskStatus(FileTaskStatus taskStatus) {
        this.mTaskStatus = taskStatus;
    }

    /**
     * 设置网络地址
     * @param url 网络地址 {@code String}
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }
}
