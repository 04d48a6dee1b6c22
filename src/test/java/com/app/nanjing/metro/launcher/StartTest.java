package com.app.nanjing.metro.launcher;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.app.nanjing.metro.launcher.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationRunsItsAgent() {
        assertTrue(LauncherApplicationAgent.getInstance() instanceof MockLauncherApplicationAgent);
        DeviceInfo info = MockLauncherApplicationAgent.getDeviceInfo();
        assertEquals("Android", info.getPhone_type());
        assertEquals("com.app.nanjing.metro", info.getApp_packeage());
    }
}
