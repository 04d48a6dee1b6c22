/*
 * Stand-in for the mPaaS multimedia file service's download result (outside code that can't be
 * had): where the downloaded file was saved.
 */
package com.alipay.android.phone.mobilecommon.multimedia.file.data;

public class APFileDownloadRsp {
    private final String savePath;

    public APFileDownloadRsp(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public String toString() {
        return "APFileDownloadRsp{savePath=" + savePath + "}";
    }
}
