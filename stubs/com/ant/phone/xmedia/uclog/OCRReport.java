/*
 * Stand-in for the xmedia OCR usage report (outside code that can't be had): report() writes the
 * collected values to logcat.
 */
package com.ant.phone.xmedia.uclog;

import com.ant.phone.xmedia.log.MLog;

public class OCRReport {
    private String bizId;
    private int bizType;
    private String modelId;
    private long totalCost;
    private int result;
    private String regResult;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRegResult(String regResult) {
        this.regResult = regResult;
    }

    public void report() {
        MLog.info("OCRReport", "bizId=" + bizId + ",bizType=" + bizType + ",modelId=" + modelId
                + ",totalCost=" + totalCost + ",result=" + result + ",regResult=" + regResult);
    }
}
