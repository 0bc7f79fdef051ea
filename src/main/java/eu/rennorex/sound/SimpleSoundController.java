package eu.rennorex.sound;

import android.content.Context;

import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.TextToSpeechPlayer;
import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistBuilder;
import eu.rennorex.sound.playlist.TextItem;
import eu.rennorex.sound.playlist.TextPlaylistBuilder;

/**
 * Controller for playing speech.
 */
public class SimpleSoundController extends SoundController {
    /** Context used by the class. */
    private Context appContext;

    @Override
    public final AbstractSoundPlayer createPlayer(Playlist playlist) {
        // The cast requires TextItem playlists; any other playlist type throws ClassCastException.
        return new TextToSpeechPlayer((TextItem) playlist, appContext);
    }

    @Override
    public PlaylistBuilder createPlaylistBuilder() {
        return newTextPlaylistBuilder();
    }

    /**
     * Construction requires context, which is taken as parameter.
     *
     * @param context Context in which new playLists built.
     */
    public SimpleSoundController(Context context){
        // Unlike AudioFocusSoundController, this stores the context exactly as given, not its
        // application context.
        this.appContext = context;
    }

    /**
     * Starts configuring a new {@code PlayList} that can be passed for playback in the
     * controller.
     *
     *
     * @return A new playlist object to be configured and passed to the processing part in the
     * controller.
     */
    public TextPlaylistBuilder newTextPlaylistBuilder() {
        return new TextPlaylistBuilder();
    }
}
