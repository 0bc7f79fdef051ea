/*
 * Contract for supplying playlists by category, id, name or key, and for starting playback of
 * resources, sound files and alerts. The type parameter fixes which Playlist subtype every getter
 * returns. Each play method takes a PlaylistListener as its last argument.
 */
package com.lordevia.sound;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.library.common.exception.PlayNoSoundException;

import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistListener;

public interface PlaylistSource<PlayList extends Playlist<?>> {

    PlayList getBeepPlaylist();

    PlayList getCameraPlaylist();

    PlayList getSpeedPlaylist();

    PlayList getTunnelPlaylist();

    PlayList getRadarPlaylist();

    PlayList getSpeedCameraPlaylist();

    PlayList getAccidentPlaylist();

    PlayList getTrafficPlaylist();

    PlayList getWeatherPlaylist();

    PlayList getGpsPlaylist();

    PlayList getWarningPlaylist();

    PlayList getAdvicePlaylist();

    PlayList getRoutePlaylist();

    PlayList getParkingPlaylist();

    PlayList getFuelPlaylist();

    /**
     * The only getter declaring a checked exception: PlayNoSoundException, for an id and distance
     * pair that yields no sound.
     */
    PlayList getPlaylistById(int id, String distance) throws PlayNoSoundException;

    PlayList getPlaylistByName(String name);

    /**
     * Returns the requested playlist according to a given key
     *
     * @param key the key selecting the playlist
     * @return the playlist
     */
    PlayList getPlaylistByKey(String key);

    PlayList getSafetyPlaylist();

    PlayList getHornPlaylist();

    PlayList getVoicePlaylist();

    PlayList getChimePlaylist();

    PlayList getNotifyPlaylist();

    PlayList getErrorPlaylist();

    PlayList getIdlePlaylist();

    void playResource(int resourceId, String resourceName, PlaylistListener listener);

    void playTimed(String name, int time, int duration, String context, PlaylistListener listener);

    void playRepeated(String name, int count, PlaylistListener listener);

    /**
     * Takes an AlertModelOld alongside the name and count, tying playback to an alert.
     */
    void playAlert(String name, AlertModelOld alert, int count, PlaylistListener listener);

    void playSoundFile(String name, String context, boolean repeat, PlaylistListener listener);
}
