/*
 * Request body holding one image string, also nested in OssUploadimgGetReq.
 */
package com.app.nanjing.metro.launcher.server.model;

public class UploadImgReq {
    public String imgStr;
}
