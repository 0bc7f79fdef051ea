/*
 * Implements PlaylistSource on a text playlist builder, so it can take the place of
 * PlaylistSoundBuilder. Only playAlert produces anything: it copies the base playlist, adds one
 * fixed French sentence and calls the listener at once, on the caller's thread. Every get*Playlist
 * method returns null instead of a playlist, so callers receive no playlist from any of them.
 */
package com.lordevia.sound;

import com.fenlerix.android.alert.AlertModelOld;

import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistListener;
import eu.rennorex.sound.playlist.TextItem;
import eu.rennorex.sound.playlist.TextPlaylistBuilder;

/**
 * Playlist set without sound files: alerts are given as a fixed spoken text, other requests produce nothing.
 *
 */
public final class SilentSoundSet extends TextPlaylistBuilder implements PlaylistSource {

    /**
     * name, alert and count are ignored, so every alert gives the same sentence whatever its type,
     * distance or speed, and the listener is called before this method returns.
     */
    @Override
    public final void playAlert(final String name, final AlertModelOld alert, final int count, final PlaylistListener listener) {
        TextItem playable = this.copyPlaylist();
        this.addText(playable, "Zone de danger sur 4 km, vitesse limitee a 130 km/h");
        listener.onPlaylistChanged(playable);
    }

    /**
     * Does nothing and never calls the listener, so callers waiting for onPlaylistChanged get no
     * callback; playTimed, playSoundFile and playRepeated behave the same way.
     */
    @Override
    public final void playResource(final int resourceId, final String resourceName, final PlaylistListener listener) {

    }

    @Override
    public final void playTimed(final String name, final int time, final int duration, final String context, final PlaylistListener listener) {

    }

    @Override
    public final void playSoundFile(final String name, final String context, final boolean repeat, final PlaylistListener listener) {

    }

    @Override
    public final void playRepeated(final String name, final int count, final PlaylistListener listener) {

    }

    /**
     * This and each getter below return null, not an empty playlist.
     */
    @Override
    public final Playlist getPlaylistByName(final String name) {
        return null;
    }

    @Override
    public final Playlist getPlaylistById(final int id, final String name) {
        return null;
    }

    @Override
    public final Playlist getPlaylistByKey(final String key) {
        return null;
    }

    @Override
    public final Playlist getBeepPlaylist() {
        return null;
    }

    @Override
    public final Playlist getCameraPlaylist() {
        return null;
    }

    @Override
    public final Playlist getSpeedPlaylist() {
        return null;
    }

    @Override
    public final Playlist getTunnelPlaylist() {
        return null;
    }

    @Override
    public final Playlist getRadarPlaylist() {
        return null;
    }

    @Override
    public final Playlist getSpeedCameraPlaylist() {
        return null;
    }

    @Override
    public final Playlist getAccidentPlaylist() {
        return null;
    }

    @Override
    public final Playlist getTrafficPlaylist() {
        return null;
    }

    @Override
    public final Playlist getWeatherPlaylist() {
        return null;
    }

    @Override
    public final Playlist getGpsPlaylist() {
        return null;
    }

    @Override
    public final Playlist getWarningPlaylist() {
        return null;
    }

    @Override
    public final Playlist getAdvicePlaylist() {
        return null;
    }

    @Override
    public final Playlist getRoutePlaylist() {
        return null;
    }

    @Override
    public final Playlist getParkingPlaylist() {
        return null;
    }

    @Override
    public final Playlist getFuelPlaylist() {
        return null;
    }

    @Override
    public final Playlist getSafetyPlaylist() {
        return null;
    }

    @Override
    public final Playlist getHornPlaylist() {
        return null;
    }

    @Override
    public final Playlist getVoicePlaylist() {
        return null;
    }

    @Override
    public final Playlist getChimePlaylist() {
        return null;
    }

    @Override
    public final Playlist getNotifyPlaylist() {
        return null;
    }

    @Override
    public final Playlist getErrorPlaylist() {
        return null;
    }

    @Override
    public final Playlist getIdlePlaylist() {
        return null;
    }
}
