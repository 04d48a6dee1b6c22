package com.alipay.mobilelbs.biz.cache;

import com.alipay.mobile.common.lbs.LBSLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The most recent fixes (up to 20), in the order they were added.
 */
class LocationCache {
    private static final int MAX_SIZE = 20;
    private final LinkedList<LBSLocation> locations = new LinkedList<LBSLocation>();

    synchronized void addLocation(LBSLocation location) {
        locations.addLast(location);
        // A list grows by only one per add, so trimming one from the front keeps it at most 20.
        if (locations.size() > MAX_SIZE) {
            locations.removeFirst();
        }
    }

    /** The fix added last, or null. */
    synchronized LBSLocation getLastLocation() {
        return locations.isEmpty() ? null : locations.getLast();
    }

    /** The fixes younger than interval ms, the newest first. */
    synchronized List<LBSLocation> getLocationListByInterval(long interval) {
        List<LBSLocation> result = new ArrayList<LBSLocation>();
        long now = System.currentTimeMillis();
        // Newest first. Every fix is checked, because the loop does not stop at the first old one.
        Iterator<LBSLocation> iterator = locations.descendingIterator();
        while (iterator.hasNext()) {
            LBSLocation location = iterator.next();
            // Strictly younger: with interval 5000, a fix 3000 ms old is kept and one 5000 ms old
            // is not. An interval of 0 or less keeps only fixes stamped in the future.
            if (now - location.getLocationtime() < interval) {
                result.add(location);
            }
        }
        return result;
    }
}
