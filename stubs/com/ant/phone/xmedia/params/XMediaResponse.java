/*
 * Stand-in for the xmedia engine response (outside code that can't be had).
 */
package com.ant.phone.xmedia.params;

import java.util.List;
import java.util.Map;

public class XMediaResponse {
    public ErrorInfo mErrInfo;
    public int mMode;
    public List<XMediaResult> mResult;
    public Map<String, Object> mExtraData;
}
