package com.alipay.mobile.android.security.upgrade.log.mainlink;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 主链路耗时: the start time of each phase of a link; ending a phase logs and returns its time.
 */
public class MainLinkRecorder {
    private static final String TAG = "MainLinkRecorder";
    private static final MainLinkRecorder INSTANCE = new MainLinkRecorder();
    private final Map<String, Map<String, Long>> links = new HashMap<String, Map<String, Long>>();

    public static MainLinkRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any existing record for this id, so phases already started are discarded.
     */
    public synchronized void initLinkRecord(String linkId) {
        links.put(linkId, new HashMap<String, Long>());
    }

    public synchronized void startLinkRecordPhase(String linkId, String phase) {
        // Phases of a link that was never initialised, or was already committed, are ignored.
        Map<String, Long> link = links.get(linkId);
        if (link != null) {
            link.put(phase, System.currentTimeMillis());
        }
    }

    /** Ends a phase and returns its time in ms (0 when it was never started). */
    public synchronized long endLinkRecordPhase(String linkId, String phase) {
        Map<String, Long> link = links.get(linkId);
        // The start time is removed, so a phase ends once; a second end returns 0.
        Long start = link == null ? null : link.remove(phase);
        long elapsed = start == null ? 0 : System.currentTimeMillis() - start;
        LoggerFactory.getTraceLogger().info(TAG, linkId + " " + phase + " " + elapsed + "ms");
        return elapsed;
    }

    public synchronized void commitLinkRecord(String linkId) {
        // After commit, starts are ignored until initLinkRecord is called again.
        links.remove(linkId);
    }
}
