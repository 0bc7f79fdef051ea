package eu.rennorex.sound.playlist;

/**
 * Helps to build playlists of type T.
 *
 * @param <T> Type of play list built.
 */
public abstract class PlaylistBuilder<T extends Playlist<?>> {

    /**
     * Playlist that copies are made from.
     */
    private T playlist;

    /**
     * The list passed in serves as a template. Callers get copies and never the instance itself.
     */
    public PlaylistBuilder(T list) {
        playlist = list;
    }

    /**
     * Returns a copy of the current playlist.
     *
     * @return New playlist with same elements as this, {@code null} if copying failed.
     */
    @SuppressWarnings("unchecked")
    public final T copyPlaylist() {
        T clone = null;
        try {
            // On failure the exception is swallowed and null is returned, so callers must check
            // for null.
            clone = (T) playlist.copy();
        } catch (CloneNotSupportedException e) {
            // Playlists are cloneable; ignored.
        }
        return clone;
    }
}
