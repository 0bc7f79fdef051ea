package eu.rennorex.sound.playlist;

/**
 * A simple listener for various changes during
 * playback.
 */
public interface PlaylistListener
{
	/**
	 * Receives the playlist whose content has changed.
	 */
	public void onPlaylistChanged(Playlist<?> playlist);
}
