/*
 * Request holding an image string both directly and inside a nested UploadImgReq.
 */
package com.app.nanjing.metro.launcher.server.model;

public class OssUploadimgGetReq {
    public String imgStr;
    public UploadImgReq _requestBody;
}
