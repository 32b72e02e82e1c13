/*
 * Holds the outcome of one download step as an error code and message; the code starts at
 * FileRespondCode.SUCCESS, so a result nobody updates reads as success.
 */
package com.lorrirex.common.file;

/**
 * 文件下载一步（取文件大小或下载一块）的结果：错误码为0表示成功，否则为FileRespondCode中的错误码
 */
public class FileDownloadResult {

    /** 错误码 */
    private int mErrorCode = FileRespondCode.SUCCESS;

    /** 错误信息 */
    private String mErrorMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
