/*
 * Pair of file paths for DownLoadAccessser: the temp path receives the bytes as they arrive and
 * the save path gets the finished file. Both must be set; a null path ends the download with
 * FALSE.
 */
package com.norvidor.commonapp.net;

/**
 * Where a download is written (temp) and where it ends up (save).
 */
public class DownloadParameter {

    private String mSaveFilePath;

    private String mTempFilePath;

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    public String getTempFilePath() {
        return mTempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        mTempFilePath = tempFilePath;
    }
}
