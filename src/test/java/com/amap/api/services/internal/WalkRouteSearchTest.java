/*
 * Runs a walk route search with a listener that records each callback as a pair of result and
 * error code, and waits for the answer by sleeping and idling the main looper in turns. A found
 * route comes with code 1000 and a result; a query with no end point gets a null result and any
 * other code.
 */
package com.amap.api.services.internal;

import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkRouteSearchTest {

    @Test
    public void walkRouteIsPostedToTheListener() throws InterruptedException {
        List<Object[]> answers = search(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(32.0418, 118.7847), new LatLonPoint(32.0413, 118.8226))));

        assertEquals(1000, answers.get(0)[1]);
        assertTrue(answers.get(0)[0] instanceof WalkRouteResult);
    }

    @Test
    public void queryWithoutAnEndFailsWithItsCode() throws InterruptedException {
        List<Object[]> answers = search(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(32.0418, 118.7847), null)));

        assertNull(answers.get(0)[0]);
        assertTrue((Integer) answers.get(0)[1] != 1000);
    }

    private static List<Object[]> search(RouteSearch.WalkRouteQuery query) throws InterruptedException {
        List<Object[]> answers = new ArrayList<>();
        WalkRouteSearch search = new WalkRouteSearch(RuntimeEnvironment.getApplication());
        search.setRouteListener(new RouteSearchListener() {
            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                answers.add(new Object[]{result, errorCode});
            }
        });
        search.calculateWalkRouteAsyn(query);
        // Up to 100 rounds of 20 ms, about 2 s; idling after each sleep delivers any callback
        // posted to the main looper in the meantime.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback per search; a second one would fail here.
        assertEquals(1, answers.size());
        return answers;
    }
}
