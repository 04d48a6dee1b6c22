/*
 * Checks that a run of camera changes reaches the H5 page as one begin event and then one end
 * event. It does this by reading the last JavaScript the page's web view evaluated after each
 * change. The begin event must name the bindregionchange event, the element id and the first
 * latitude. The end event must carry the final scale.
 */
package com.alipay.mobile.embedview;

import android.app.Activity;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5EmbedMapViewTest {

    @Test
    public void aCameraMoveReachesThePageAsOneBeginAndAnEnd() {
        H5Bundle bundle = new H5Bundle();
        bundle.getParams().putString("url", "about:blank");
        H5Page page = new H5Page(Robolectric.setupActivity(Activity.class), bundle);
        // The listener is built on a map view for element "map1", which must appear in the events
        // it sends.
        H5EmbedMapView$9 listener = new H5EmbedMapView$9(new H5EmbedMapView(page, "{\"element\":\"map1\"}"));
        ShadowWebView web = shadowOf(page.getWebView());

        listener.onCameraChange(new AdapterCameraPosition(new AdapterLatLng(32.0418, 118.7847), 15f));
        String begin = web.getLastEvaluatedJavascript();
        // A second change while the camera is already moving evaluates nothing new, so the last
        // script is still the begin event.
        listener.onCameraChange(new AdapterCameraPosition(new AdapterLatLng(32.0430, 118.7900), 15f));
        assertEquals(begin, web.getLastEvaluatedJavascript());
        // The finish at zoom 16 sends the end event with scale 16.
        listener.onCameraChangeFinish(new AdapterCameraPosition(new AdapterLatLng(32.0430, 118.7900), 16f));
        String end = web.getLastEvaluatedJavascript();

        assertTrue(begin, begin.contains("nbcomponent.map.bindregionchange") && begin.contains("\"regionChangedType\":\"begin\"")
                && begin.contains("\"element\":\"map1\"") && begin.contains("32.0418"));
        assertTrue(end, end.contains("\"regionChangedType\":\"end\"") && end.contains("\"scale\":16"));
    }
}
