package com.alipay.mobilelbs.biz.core.model;

/**
 * The behaviour-log record of one continuous session, written when it stops: its span, the fix
 * counts and the recorded fixes.
 */
public class LBSContinueResultParam {
    public String mBizType;
    public String mLocatingInterval;
    public String isLocationSuccess;
    public String mLocationListStr;
    public long mStartTime;
    public long mEndTime;
    public String mErrorCode;
    public String isH5;
    public long mTotalCount;
    public long mSucCount;
    public long mFailCount;
    public long mErrorAccount;

    /**
     * Fields are joined in a fixed order with "|". Unset strings print as "null" and unset counts
     * as 0, e.g. "continue|bizType=null|success=null|...".
     */
    public String initContinueLocationLog() {
        return "continue|bizType=" + mBizType + "|success=" + isLocationSuccess + "|errorCode=" + mErrorCode
                + "|interval=" + mLocatingInterval + "|h5=" + isH5 + "|start=" + mStartTime + "|end=" + mEndTime
                + "|total=" + mTotalCount + "|succeeded=" + mSucCount + "|failed=" + mFailCount
                + "|errorData=" + mErrorAccount + "|locations=" + mLocationListStr;
    }
}
