/*
 * Declares the server operations the app calls through the mPaaS RPC framework, which supplies the
 * implementation of this interface. Each method is bound to one gateway operation by its
 * @OperationType string, so that string, not the Java method name, decides which endpoint runs.
 * Renaming a method leaves the call unchanged, while editing the string points it at another
 * operation. Methods with no parameter send no request object; the rest send the request object
 * passed in. Results come back as the declared response model types.
 */
package com.app.nanjing.metro.launcher.server;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.app.nanjing.metro.launcher.server.model.AgreementSignResultResponse;
import com.app.nanjing.metro.launcher.server.model.AgreementSignUrlResponse;
import com.app.nanjing.metro.launcher.server.model.BannerResponse;
import com.app.nanjing.metro.launcher.server.model.BillRsp;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.server.model.ConnectOtherPaymentResponse;
import com.app.nanjing.metro.launcher.server.model.ConnectQrCodeRsp;
import com.app.nanjing.metro.launcher.server.model.ForgetPwdRsp;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.LoginRsp;
import com.app.nanjing.metro.launcher.server.model.OssResult;
import com.app.nanjing.metro.launcher.server.model.OssUploadimgGetReq;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillResponse;
import com.app.nanjing.metro.launcher.server.model.QuickLoginBindRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginSignResponse;
import com.app.nanjing.metro.launcher.server.model.RegisterReq;
import com.app.nanjing.metro.launcher.server.model.VerifiedTypeRsp;
import com.app.nanjing.metro.launcher.server.model.alisdkParamDataRsp;
import com.app.nanjing.metro.launcher.server.model.authParamRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.server.request.AlipayGetalisdkparamGetReq;
import com.app.nanjing.metro.launcher.server.request.AlipayGetalisdkparamGetReqTotal;
import com.app.nanjing.metro.launcher.server.request.AlipaySavecardnoGetReq;
import com.app.nanjing.metro.launcher.server.request.BannerGetappbannerPostReq;
import com.app.nanjing.metro.launcher.server.request.BillQuerybillbybuscloudPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetagreementsignurlPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetauthparamPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetothercitybillPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetpaymentlistPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetqrcodePostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityOpenPostReq;
import com.app.nanjing.metro.launcher.server.request.UserForgetpwdstep2PostReq;
import com.app.nanjing.metro.launcher.server.request.UserLoginPostReq;
import com.app.nanjing.metro.launcher.server.request.UserLogoutPostReq;
import com.app.nanjing.metro.launcher.server.request.UserQuickloginPostReq;
import com.app.nanjing.metro.launcher.server.request.UserQuickloginbindPostReq;
import com.app.nanjing.metro.launcher.server.request.UserRegisterPostReq;
import com.app.nanjing.metro.launcher.server.request.UserSendsmsPostReq;
import com.app.nanjing.metro.launcher.server.request.UserUpdateuserinfoPostReq;
import com.app.nanjing.metro.launcher.server.request.VerifiedGetrealnameinfoGetReq;
import com.app.nanjing.metro.launcher.server.request.VerifiedUserverifiedGetReq;

public interface RpcClient {
    /**
     * 获取用户信息
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.getUserInfo.post")
    @SignCheck
    GetUserInfoRsp userGetuserinfoPost();

    /**
     * 忘记密码-重置密码
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.forgetPwdStep2.post")
    @SignCheck
    ForgetPwdRsp userForgetpwdstep2Post(UserForgetpwdstep2PostReq req);

    /**
     * 用户注册
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.register.post")
    @SignCheck
    RegisterReq userRegisterPost(UserRegisterPostReq req);

    /**
     * 短信登录
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.quickLogin.post")
    @SignCheck
    QuickLoginRsp userQuickloginPost(UserQuickloginPostReq req);

    /**
     * 用户退出登录
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.logout.post")
    @SignCheck
    commonRsp userLogoutPost(UserLogoutPostReq req);

    /**
     * App banner
     */
    @OperationType("com.bangdao.metro.nanjing.travel.banner.getAppBanner.post")
    @SignCheck
    BannerResponse bannerGetappbannerPost(BannerGetappbannerPostReq req);

    /**
     * 发送短信
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.sendSms.post")
    @SignCheck
    commonRsp userSendsmsPost(UserSendsmsPostReq req);

    /**
     * 用户登录
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.login.post")
    @SignCheck
    LoginRsp userLoginPost(UserLoginPostReq req);

    /**
     * 实名校验
     */
    @OperationType("com.bangdao.metro.nanjing.travel.verified.userVerified.get")
    @SignCheck
    commonRsp verifiedUserverifiedGet(VerifiedUserverifiedGetReq req);

    /**
     * 获取实名类型
     */
    @OperationType("com.bangdao.metro.nanjing.travel.verified.getVerifiedType.get")
    @SignCheck
    VerifiedTypeRsp verifiedGetverifiedtypeGet();

    /**
     * 绑卡
     */
    @OperationType("com.bangdao.metro.nanjing.travel.alipay.saveCardNo.get")
    @SignCheck
    commonRsp alipaySavecardnoGet(AlipaySavecardnoGetReq req);

    /**
     * 用户信息修改接口
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.updateUserInfo.post")
    @SignCheck
    commonRsp userUpdateuserinfoPost(UserUpdateuserinfoPostReq req);

    /**
     * 获取支付宝实名信息
     */
    @OperationType("com.bangdao.metro.nanjing.travel.verified.getRealNameInfo.get")
    @SignCheck
    commonRsp verifiedGetrealnameinfoGet(VerifiedGetrealnameinfoGetReq req);

    /**
     * 上传文件至oss
     */
    @OperationType("com.bangdao.metro.nanjing.travel.oss.uploadImg.post")
    @SignCheck
    OssResult ossUploadimgGet(OssUploadimgGetReq req);

    /**
     * 获取支付宝sdk参数
     */
    @OperationType("com.bangdao.metro.nanjing.travel.alipay.getAliSdkParam.get")
    @SignCheck
    alisdkParamDataRsp alipayGetalisdkparamGet(AlipayGetalisdkparamGetReq req);

    /**
     * 获取支付宝 authsdk 参数
     */
    @OperationType("com.bangdao.metro.nanjing.travel.alipay.getAuthParam.get")
    @SignCheck
    authParamRsp alipayGetauthparamGet();

    /**
     * 查询账单
     */
    @OperationType("com.bangdao.metro.nanjing.travel.bill.queryBillByBuscloud.post")
    @SignCheck
    BillRsp billQuerybillbybuscloudPost(BillQuerybillbybuscloudPostReq req);

    /**
     * 快捷登陆接口
     */
    @OperationType("com.bangdao.metro.nanjing.travel.user.quickLoginBind.post")
    @SignCheck
    QuickLoginBindRsp userQuickloginbindPost(UserQuickloginbindPostReq req);

    /**
     * 快捷登陆签名接口
     */
    @OperationType("com.bangdao.metro.nanjing.travel.alipay.alipayQuickLoginSign.post")
    @SignCheck
    QuickLoginSignResponse alipayAlipayquickloginsignPost();

    /**
     * 仅宁使用接口，用于获取宁使用支付宝内sdk相关参数
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getAlipayInsideParam.post")
    @SignCheck
    alisdkParamDataRsp getAlipayInsideParam(AlipayGetalisdkparamGetReqTotal req);


    /**
     * Cross-city flow: fetches the agreement-signing URL. Its request type is also the parameter
     * of the sign-result query below.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getAgreementSignUrl.post")
    @SignCheck
    AgreementSignUrlResponse connectothercityGetagreementsignurlPost(ConnectothercityGetagreementsignurlPostReq req);

    /**
     * Cross-city auth parameters. It returns the same authParamRsp type as alipayGetauthparamGet
     * but goes to the connectOtherCity route and takes a request object.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getAuthParam.post")
    @SignCheck
    authParamRsp connectothercityGetauthparamPost(ConnectothercityGetauthparamPostReq req);

    /**
     * Takes the same request class as the sign-URL call, so any change to that class affects both
     * operations.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getSignResult.post")
    @SignCheck
    AgreementSignResultResponse connectothercityGetagreementsignresultPost(ConnectothercityGetagreementsignurlPostReq req);

    /**
     * Takes no parameter and is the only .get operation in the connectOtherCity group; the user
     * status comes back in ConnectCityUserStatusResponse.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getConnectCityUserStatus.get")
    @SignCheck
    ConnectCityUserStatusResponse connectothercityGetconnectcityuserstatusGet();

    /**
     * Fetches the cross-city payment list into ConnectOtherPaymentResponse.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getPaymentList.post")
    @SignCheck
    ConnectOtherPaymentResponse connectothercityGetpaymentlistPost(ConnectothercityGetpaymentlistPostReq req);

    /**
     * Requests the cross-city ride QR code, returned as ConnectQrCodeRsp.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getQrCode.post")
    @SignCheck
    ConnectQrCodeRsp connectothercityGetqrcodePost(ConnectothercityGetqrcodePostReq req);

    /**
     * Cross-city bill query, on a separate route and response type from
     * billQuerybillbybuscloudPost.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.getOtherCityBill.post")
    @SignCheck
    OtherCityBillResponse connectothercityGetothercitybillPost(ConnectothercityGetothercitybillPostReq req);

    /**
     * Opens the cross-city service; the reply is the generic commonRsp, so the result can be read
     * only from its shared fields.
     */
    @OperationType("com.bangdao.metro.nanjing.travel.connect.connectOtherCity.open.post")
    @SignCheck
    commonRsp connectothercityOpenPost(ConnectothercityOpenPostReq req);

}
