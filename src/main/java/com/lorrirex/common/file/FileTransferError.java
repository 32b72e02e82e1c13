package com.lorrirex.common.file;

import java.io.Serializable;

/**
 * 文件传输错误信息
 */
public class FileTransferError implements Serializable {

    /**
     * A fixed version ID keeps serialized instances readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 5107758868832874935L;

    /** 构造函数 */
    public FileTransferError() {
    }

    /** 文件GUID {@code String} */
    private String mFileGuid;

    /** 错误信息 {@code String} */
    private String mErrorMessage;

    /** 构造函数 */
    public FileTransferError(String fileGuid, String errorMessage) {
        // Neither value is checked, so both may be null.
        mFileGuid = fileGuid;
        mErrorMessage = errorMessage;
    }

    /**
     * 获取错误信息
     * @return String 错误信息 {@code String}
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * 获取文件GUID
     * @return String 文件GUID {@code String}
     */
    public String getFileGuid() {
        return mFileGuid;
    }

    /**
     * 设置错误信息
     * @param errorMessage 错误信息 {@code String}
     */
    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    /**
     * 设置文件GUID
     * @param fileGuid 文件GUID {@code String}
     */
    public void setFileGuid(String fileGuid) {
        this.mFileGuid = fileGuid;
    }
}
