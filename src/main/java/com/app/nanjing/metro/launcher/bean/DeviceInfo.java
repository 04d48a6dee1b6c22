/*
 * Holds one snapshot of device, location and app details as plain strings, filled and read through
 * getter/setter pairs. Each setter stores its argument as given, with no checks or conversion, and
 * each getter returns it. Any field not set stays null.
 */
package com.app.nanjing.metro.launcher.bean;

/**
 * Field names keep their underscore form; renaming one changes the getter and setter names, and
 * with them what code built on those names sees.
 */
public class DeviceInfo {
    //当前经纬度
    private String position_longitude_latitude;
    //当前ip地址
    private String position_ip;
    //城市编码
    private String position_city_code;
    //设备ID
    private String phone_device_id;
    //系统
    private String phone_system;
    //品牌
    private String phone_type;
    //系统版本 ? 日期
    private String phone_date;
    //手机品牌
    private String phone_brands;
    //手机物理地址
    private String phone_mac;
    //可用内存
    private String phone_available_mem;
    //高度
    private String phone_high;
    //宽度
    private String phone_width;
    //总内存
    private String phone_total_mem;
    //imei
    private String phone_imei;

    //版本号
    private String app_version;
    //版本名称
    private String app_version_name;
    //包名
    private String app_packeage;
    //渠道信息
    private String downloadChannel;
    //交付团队信息
    private String deliveryToken;
    //app id
    private String app_id;

    /**
     * Stored as one string; this class neither splits nor checks the pair.
     */
    public String getPosition_longitude_latitude() {
        return position_longitude_latitude;
    }

    public void setPosition_longitude_latitude(String position_longitude_latitude) {
        this.position_longitude_latitude = position_longitude_latitude;
    }

    /**
     * Returned exactly as set; no address format is checked.
     */
    public String getPosition_ip() {
        return position_ip;
    }

    public void setPosition_ip(String position_ip) {
        this.position_ip = position_ip;
    }

    public String getPosition_city_code() {
        return position_city_code;
    }

    public void setPosition_city_code(String position_city_code) {
        this.position_city_code = position_city_code;
    }

    /**
     * Separate from phone_imei and phone_mac; each identifier has its own field and accessor pair.
     */
    public String getPhone_device_id() {
        return phone_device_id;
    }

    public void setPhone_device_id(String phone_device_id) {
        this.phone_device_id = phone_device_id;
    }

    public String getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public String getPhone_system() {
        return phone_system;
    }

    public void setPhone_system(String phone_system) {
        this.phone_system = phone_system;
    }

    /**
     * Free text; the class gives it no date or version format.
     */
    public String getPhone_date() {
        return phone_date;
    }

    public void setPhone_date(String phone_date) {
        this.phone_date = phone_date;
    }

    public String getPhone_brands() {
        return phone_brands;
    }

    public void setPhone_brands(String phone_brands) {
        this.phone_brands = phone_brands;
    }

    public String getPhone_mac() {
        return phone_mac;
    }

    public void setPhone_mac(String phone_mac) {
        this.phone_mac = phone_mac;
    }

    /**
     * Memory sizes are strings with no unit stored, so the caller that sets them decides the unit.
     */
    public String getPhone_available_mem() {
        return phone_available_mem;
    }

    public void setPhone_available_mem(String phone_available_mem) {
        this.phone_available_mem = phone_available_mem;
    }

    /**
     * Screen height and width are strings too, so numeric callers must parse them.
     */
    public String getPhone_high() {
        return phone_high;
    }

    public void setPhone_high(String phone_high) {
        this.phone_high = phone_high;
    }

    public String getPhone_width() {
        return phone_width;
    }

    public void setPhone_width(String phone_width) {
        this.phone_width = phone_width;
    }

    public String getPhone_total_mem() {
        return phone_total_mem;
    }

    public void setPhone_total_mem(String phone_total_mem) {
        this.phone_total_mem = phone_total_mem;
    }

    public String getPhone_imei() {
        return phone_imei;
    }

    public void setPhone_imei(String phone_imei) {
        this.phone_imei = phone_imei;
    }

    /**
     * Version and version name are kept apart, so both can be read independently.
     */
    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    /**
     * Returned exactly as set.
     */
    public String getApp_packeage() {
        return app_packeage;
    }

    public void setApp_packeage(String app_packeage) {
        this.app_packeage = app_packeage;
    }

    public String getDownloadChannel() {
        return downloadChannel;
    }

    public void setDownloadChannel(String downloadChannel) {
        this.downloadChannel = downloadChannel;
    }

    /**
     * Null until a caller sets it.
     */
    public String getDeliveryToken() {
        return deliveryToken;
    }

    public void setDeliveryToken(String deliveryToken) {
        this.deliveryToken = deliveryToken;
    }
}
