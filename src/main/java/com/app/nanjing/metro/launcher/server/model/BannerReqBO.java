/*
 * Request body holding only the bizType string set by the caller.
 */
package com.app.nanjing.metro.launcher.server.model;

public class BannerReqBO {

    //    banner，轮播图，top，常用功能区,bottom，底部banner
    public String bizType;

}
