package com.app.nanjing.metro.launcher.enums;

/**
 * 后台返回码错误
 */
public class ServiceCode {

    /**
     * 系统异常
     */
    public final static String systemerror = "0000";
    /**
     * 成功
     */
    public final static String success = "9999";
    /**
     * 未授权无法访问
     */
    public final static String unAuthOrized = "2007";
    /**
     * 认证Token无效（AUTH_TOKEN）
     */
    public final static String authTokenInvalid = "2008";
    /**
     * 移动设备参数无效
     */
    public final static String deviceInvalid = "2009";
    /**
     * 提交验证码次数过于频繁
     */
    public final static String smsLimit = "2010";
    /**
     * 验证码失效
     */
    public final static String smsError = "2011";
    /**
     * 验证码不匹配
     */
    public final static String smsCheckFail = "2012";
    /**
     * 已绑定支付平台账号
     */
    public final static String alreadyBoundError = "2013";
    /**
     * 已注册不能重复注册
     */
    public final static String alreadyRegistered = "2014";
    /**
     * 用户名不存在
     */
    public final static String unregistered = "2015";
    /**
     * 该用户还未设置统一支付密码
     */
    public final static String notGeneratedPwd = "2016";
    /**
     * 密码有误
     */
    public final static String passwordError = "2017";
    /**
     * 支付平台账号不存在或未绑定
     */
    public final static String userNotExist = "2018";
    /**
     * 支付宝支付中token失效的状态码
     */
    public final static String alipayTokenTimeOut = "2024";
}
