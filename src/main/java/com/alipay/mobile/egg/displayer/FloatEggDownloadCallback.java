/*
 * Receives download callbacks for a float egg image. When the download finishes, it passes the
 * response to the displayer's addFloatEggToWin, along with the context, layout and group captured
 * at construction. Start and error events are only logged, and the two progress callbacks do
 * nothing.
 */
package com.alipay.mobile.egg.displayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.egg.EggEffectGroup;

/**
 * 浮标彩蛋图片下载回调
 */
final class FloatEggDownloadCallback implements APFileDownCallback {

    /**
     * These four values are captured at construction because the finish callback receives only the
     * task model and the response, yet addFloatEggToWin still needs the displayer, target layout
     * and egg group.
     */
    final AbsEggsEffectDisplayer displayer;
    final Context context;
    final FrameLayout layout;
    final EggEffectGroup group;

    FloatEggDownloadCallback(AbsEggsEffectDisplayer displayer, Context context, FrameLayout layout, EggEffectGroup group) {
        this.displayer = displayer;
        this.context = context;
        this.layout = layout;
        this.group = group;
    }

    /**
     * Batch progress is not tracked, so nothing is shown until the finish callback fires.
     */
    @Override
    public final void onDownloadBatchProgress(APMultimediaTaskModel apMultimediaTaskModel, int progress, int index, long hasdownindex, long totla) {
    }

    @Override
    public final void onDownloadError(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
        // An error ends the flow here: nothing is added to the layout, and only the response is
        // logged.
        LoggerFactory.getTraceLogger().warn("EggMgr", "onDownloadError:" + apFileDownloadRsp);
    }

    @Override
    public final void onDownloadFinished(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
        LoggerFactory.getTraceLogger().warn("EggMgr", "floatEgg download." + apFileDownloadRsp);
        // The response is passed on as received, together with the captured fields.
        displayer.addFloatEggToWin(apFileDownloadRsp, context, layout, group);
    }

    @Override
    public final void onDownloadProgress(APMultimediaTaskModel apMultimediaTaskModel, int index, long hasdownindex, long totla) {
    }

    @Override
    public final void onDownloadStart(APMultimediaTaskModel apMultimediaTaskModel) {
        LoggerFactory.getTraceLogger().warn("EggMgr", "onDownloadStart");
    }
}
