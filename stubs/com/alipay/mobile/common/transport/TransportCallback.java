/*
 * Stand-in for the mPaaS transport callback (outside code that can't be had). Progress is a
 * fraction from 0 to 1.
 */
package com.alipay.mobile.common.transport;

public interface TransportCallback {

    void onCancelled(Request request);

    void onPreExecute(Request request);

    void onPostExecute(Request request, Response response);

    void onProgressUpdate(Request request, double progress);

    void onFailed(Request request, int code, String msg);
}
