/*
 * Writes a street-level reverse-geocode result into the cache, then reads it back at a nearby
 * point and at coarser levels. It also reads it back through a fresh ReGeoCacheManager after
 * draining the background handler. A coarse lookup gets only the fields for its level, and a
 * location fix near the cached point gets its address from the cached result.
 */
package com.alipay.mobilelbs.biz.cache;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobilelbs.biz.core.log.BackgroundHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void setUp() {
        // Resets the singleton by reflection so each test starts with a new CacheManager.
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
    }

    @Test
    public void streetLevelAddressAnswersNearbyCoarserLookupsAndSurvivesARestart() {
        CacheManager cache = CacheManager.getInstance();
        // Stored at level 6. A level 3 lookup at a point under 0.0001° away gets the city, with no
        // district or format address.
        cache.setReGeocodeToCache(32.04151, 118.77841, address(), 6);

        ReGeocodeResult city = cache.getReGeocodeFromCache(32.04158, 118.77849, 3);
        assertEquals("南京市", city.getCity());
        assertNull(city.getDistrict());
        assertNull(city.getFormatAddress());

        LBSLocation fix = new LBSLocation();
        fix.setLatitude(32.04155);
        fix.setLongitude(118.77845);
        fix.setLocationtime(System.currentTimeMillis());
        cache.setLBSLocationToCache(fix);
        // A fix taken just now, and so within the 60000 ms age, at level 6 takes its address from
        // the cached format address.
        assertEquals("中山路1号", cache.getLBSModelFromCache(60000, 6).getmLBSLocation().getAddress());

        // Drained before and after creating the new manager, so its queued background work has run
        // before it is read.
        idleBackground();
        ReGeoCacheManager restarted = new ReGeoCacheManager();
        idleBackground();
        // At level 4 the district is present after the reload.
        assertEquals("秦淮区", restarted.getReGeocodeResultFromCache(32.04151, 118.77841, 4).getDistrict());
    }

    private static ReGeocodeResult address() {
        ReGeocodeResult result = new ReGeocodeResult();
        result.setCountry("中国");
        result.setProvince("江苏省");
        result.setCity("南京市");
        result.setCityCode("025");
        result.setDistrict("秦淮区");
        result.setAdCode("320104");
        result.setStreet("中山路");
        result.setFormatAddress("中山路1号");
        return result;
    }

    private static void idleBackground() {
        shadowOf(BackgroundHandler.getHandler().getLooper()).idle();
    }
}
