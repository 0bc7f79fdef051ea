package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.sensor.PlaybackGpsDevice;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.priretia.javax.microedition.util.Log;

/**
 * A Position Source that plays back positions from a TRACK.
 */
public final class TrackPositionSource implements PositionSource {

    /**
     * The GPS device used as PLAYBACK
     */
    private PlaybackGpsDevice trackSession;
    /**
     * Name of the track.
     */
    private String trackId;

    /**
     * Phone model read from the track at startup.
     */
    private String trackName;

    /**
     * Constructs a track position source.
     *
     * @param platform the platform configuration
     * @param name     the name of the track
     */
    public TrackPositionSource(PlatformConfig platform, String name) {
        // The playback device is created here, but reading it starts only in start.
        trackSession = new PlaybackGpsDevice(platform, name);
        trackId = name;
    }

    /**
     * Returns a textual representation of this position source.
     *
     * @return a textual representation of this position source
     */
    @Override
    public String toString() {
        return super.toString() + "[" + trackId + "]";
    }

    /**
     * Returns true.
     *
     * @return true
     */
    @Override
    public boolean isLive() {
        return true;
    }

    /**
     * Returns false.
     *
     * @return false
     */
    @Override
    public boolean isPlayback() {
        return false;
    }

    /**
     * Starts this position source.
     *
     * @param listener the listener to receive position events
     */
    @Override
    public void start(SensorListener listener) {
        Log.info(Log.POSITION_SOURCE, "startup TRACK " + trackId);
        // Read before startup, so getTrackName returns null until start has run.
        trackName = trackSession.readPhoneModel();
        trackSession.startup(listener);
        Log.info(Log.POSITION_SOURCE, "<startup TRACK " + trackId);
    }

    /**
     * Stops this position source.
     */
    @Override
    public void stop() {
        Log.info(Log.POSITION_SOURCE, "shutdown TRACK " + trackId);
        trackSession.shutdown();
        Log.info(Log.POSITION_SOURCE, "<shutdown TRACK " + trackId);
    }

    @Override
    public String getTrackName() {
        // Null before start has been called.
        return trackName;
    }
}
