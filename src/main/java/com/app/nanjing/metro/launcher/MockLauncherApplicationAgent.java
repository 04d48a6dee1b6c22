/*
 * Application-level mPaaS agent: postInit starts push, builds the shared device-info record,
 * installs SmartRefreshLayout defaults, configures Umeng analytics and starts hotpatch, in that
 * order. Device info is held in one static field built lazily from screen, network, hardware,
 * storage, OS and app-package values; getDeviceInfo returns the same object every time, and
 * setLongitudeLatitudeCityCode updates its position fields in place.
 */
package com.app.nanjing.metro.launcher;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.app.nanjing.metro.launcher.bean.DeviceInfo;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.util.AppUtil;
import com.app.nanjing.metro.launcher.util.DateUtil;
import com.app.nanjing.metro.launcher.util.DensityUtil;
import com.app.nanjing.metro.launcher.util.DeviceUtil;
import com.mpaas.hotpatch.adapter.api.MPHotpatch;
import com.mpaas.mps.adapter.api.MPPush;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MockLauncherApplicationAgent extends LauncherApplicationAgent {
    /**
     * Built once by initDeviceInfo and shared by every caller afterwards; never rebuilt.
     */
    private static com.app.nanjing.metro.launcher.bean.DeviceInfo deviceInfo;

    public MockLauncherApplicationAgent(Application application, Object proxy) {
        super(application, proxy);
    }

    @Override
    public void preInit() {
        super.preInit();
    }

    @Override
    public void postInit() {
        super.postInit();
        com.mpaas.mps.adapter.api.MPPush.init(this.getApplicationContext());
        MockLauncherApplicationAgent.initDeviceInfo(this.getApplicationContext());
        MockLauncherApplicationAgent.initSmartRefreshLayout();
        initUmen();
        MPHotpatch.init();
    }

    /**
     * Does nothing until device info exists. Coordinates are joined with a comma, so longitude
     * 118.78 and latitude 32.04 become "118.78,32.04".
     */
    public static void setLongitudeLatitudeCityCode(double longitude, double latitude, String cityCodeStr) {
        if(MockLauncherApplicationAgent.deviceInfo!=null){
            MockLauncherApplicationAgent.deviceInfo.setPosition_longitude_latitude(longitude + "," + latitude);
            MockLauncherApplicationAgent.deviceInfo.setPosition_city_code(cityCodeStr);
        }
    }

    public synchronized static com.app.nanjing.metro.launcher.bean.DeviceInfo getDeviceInfo() {
        // Uses the application context from the agent instance, so it also works before postInit
        // has built the record.
        return MockLauncherApplicationAgent.initDeviceInfo(MockLauncherApplicationAgent.getInstance().getApplicationContext());
    }

    private static com.app.nanjing.metro.launcher.bean.DeviceInfo initDeviceInfo(Context context) {
        // The record is cached before it is filled, so if a step throws, the fields already set
        // stay, later ones keep their defaults, and the partial record is what every later call
        // returns.
        if (MockLauncherApplicationAgent.deviceInfo == null) {
            MockLauncherApplicationAgent.deviceInfo = new com.app.nanjing.metro.launcher.bean.DeviceInfo();
            try {
                // Position fields start empty and are filled only through
                // setLongitudeLatitudeCityCode.
                MockLauncherApplicationAgent.deviceInfo.setPosition_longitude_latitude("");
                MockLauncherApplicationAgent.deviceInfo.setPosition_city_code("");
                deviceInfo.setPhone_width(DensityUtil.getScreenWidth(context) + "");//手机屏幕宽度(px)
                deviceInfo.setPhone_high((DensityUtil.getScreenHeight(context) + ""));//手机屏幕长度(px)
                deviceInfo.setPosition_ip((DeviceUtil.getIpAddress(context)));//IP地址
                deviceInfo.setPhone_imei(DeviceUtil.getImei(context));//imei
                deviceInfo.setPhone_mac(DeviceUtil.getMacAddress(context));//mac地址
                deviceInfo.setPhone_available_mem(DeviceUtil.getAvailableStorage(context));//可用内存
                deviceInfo.setPhone_total_mem(DeviceUtil.getTotalStorage(context));//总内存
                deviceInfo.setPhone_device_id(android.os.Build.SERIAL);//设备唯一标示
                deviceInfo.setPhone_brands(android.os.Build.MODEL);//手机型号
                deviceInfo.setPhone_type("Android");//系统类型

                deviceInfo.setPhone_system(android.os.Build.VERSION.RELEASE);//系统版本
                // The timestamp is taken once at build time, not at each send.
                deviceInfo.setPhone_date(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));//数据发送时间
                deviceInfo.setDeliveryToken(SystemSP.getInstance().getDeliveryToken());
                deviceInfo.setApp_version(AppUtil.getAppVersion(context));//app version code
                deviceInfo.setApp_version_name(AppUtil.getAppVersionName(context) + "");//app version name
                deviceInfo.setApp_packeage(AppUtil.getPackageName(context));//app package name
                deviceInfo.setDownloadChannel(AppUtil.getMetaData(context, "UMENG_CHANNEL"));
                deviceInfo.setApp_id("");
            } catch (Exception e) {
            }
        }

        return MockLauncherApplicationAgent.deviceInfo;

    }

    private static void initSmartRefreshLayout() {
        // Applies to each new SmartRefreshLayout: it refreshes as soon as it is set up, and
        // load-more stays off, including for lists shorter than one page.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            //是否在列表不满一页时候开启上拉加载功能
            layout.setEnableLoadMoreWhenContentNotFull(false);
            layout.autoRefresh();//启动后直接刷新
            layout.setEnableLoadMore(false);
        });
        // Every layout without its own header or footer gets a Material header and a classic
        // footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new MaterialHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }
    private void initUmen() {
        // Umeng is initialized as a phone with its console log off, the normal scenario type and
        // automatic page collection.
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this.getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.umeng.analytics.MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

}
