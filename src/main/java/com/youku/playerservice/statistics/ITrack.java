package com.youku.playerservice.statistics;

/**
 * A host's play statistics, which hold the play's time track.
 */
public interface ITrack {
    /**
     * The play's step times are read from and written to this track.
     */
    PlayTimeTrack getPlayTimeTrack();
}
