/*
 * Checks that a continuous location request and its removal each write one note under the log tag
 * MonitorContext, each starting with the listener's name. Only coarse location permission is
 * granted, no provider is enabled and no fix is simulated, so the two notes come from the request
 * and remove calls themselves.
 */
package com.alipay.mobilelbs.biz.core.util;

import android.Manifest;
import android.app.Application;

import com.alipay.mobilelbs.biz.core.model.DiagnosableListener;
import com.alipay.mobilelbs.biz.impl.LBSLocationCoreImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationDiagnosticsTest {

    @Test
    public void eachContinuousStartAndStopNotesItsPowerUse() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears the core singleton so a core built earlier in the same process, with whatever it
        // still holds, does not answer here.
        ReflectionHelpers.setStaticField(LBSLocationCoreImpl.class, "instance", null);
        DiagnosableListener listener = new DiagnosableListener("card-reader") {
            @Override
            public void onLocationResult(LocationResult result) {
            }

            @Override
            public void onLocationFailure(LocationResult result) {
            }
        };
        LBSLocationCoreImpl.getInstance().requestLocationUpdatesContinuous(app, true, 2000, listener, "biz");
        LBSLocationCoreImpl.getInstance().removeUpdatesContinuous(listener);

        List<ShadowLog.LogItem> notes = ShadowLog.getLogsForTag("MonitorContext");
        // Exactly two: any other note under this tag during the pair of calls fails the count.
        assertEquals(2, notes.size());
        assertTrue(notes.get(0).msg, notes.get(0).msg.contains("card-reader|{from=LBS, method=request, mode=continius"));
        assertTrue(notes.get(1).msg, notes.get(1).msg.contains("card-reader|{from=LBS, method=remove, mode=continius"));
    }
}
