package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

/**
 * Each group carries its own display mode and list, so modes can differ between groups.
 */
public class BannerRsp extends RpcCommonRsp {

    public String showType;//显示类型 common 正常显示 bigImages 大图显示

    public List<BannerModel> bannerModelList;//banner 列表
}
