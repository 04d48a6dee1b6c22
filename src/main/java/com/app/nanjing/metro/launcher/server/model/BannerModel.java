package com.app.nanjing.metro.launcher.server.model;

/**
 * Every field is a string, so click_type and show_position are never parsed as numbers here.
 */
public class BannerModel {

    public String click_type;//跳转类型

    public String click_url;//跳转地址

    public String image_url;//图片地址

    public String show_position;//轮播顺序

    public String title;//标题
}
