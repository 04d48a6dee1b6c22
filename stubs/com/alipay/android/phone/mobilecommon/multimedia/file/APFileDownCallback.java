/*
 * Stand-in for the mPaaS multimedia file service's download callback (outside code that can't be
 * had).
 */
package com.alipay.android.phone.mobilecommon.multimedia.file;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;

public interface APFileDownCallback {
    void onDownloadBatchProgress(APMultimediaTaskModel task, int progress, int index, long downloaded, long total);

    void onDownloadError(APMultimediaTaskModel task, APFileDownloadRsp rsp);

    void onDownloadFinished(APMultimediaTaskModel task, APFileDownloadRsp rsp);

    void onDownloadProgress(APMultimediaTaskModel task, int progress, long downloaded, long total);

    void onDownloadStart(APMultimediaTaskModel task);
}
