package eu.rennorex.sound;

import android.content.Context;
import android.media.AudioManager;

import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.MediaSoundPlayer;
import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistBuilder;
import eu.rennorex.sound.playlist.SoundFileBuilder;
import eu.rennorex.sound.playlist.SoundItem;

/**
 * Takes care of audio focus related tasks. A particular implementation depends on the particular
 * application.
 */
public class AudioFocusSoundController extends SoundController {

    /**
     * Holds the most recent builder made by newSoundFileBuilder; it is replaced on every call.
     */
    private SoundFileBuilder fileBuilder;
    /** Listens for audio focus changes. */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Ignoring focus changes means players are neither paused nor ducked when another app
        // takes focus.
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are ignored.
        }
    };
    /** Context to get system services related objects from. */
    protected final Context appContext;
    /** Audio stream type passed to the players and used when requesting audio focus. */
    private int focusGain;


    // ------------------------- IMPLEMENTATION --------------------------

    @Override
    public final AbstractSoundPlayer createPlayer(Playlist playlist) {
        // The cast requires playlists given to this controller to be SoundItems. focusGain is read
        // at creation, so setFocusGain affects only players created later.
        MediaSoundPlayer player = newPlayer((SoundItem) playlist, appContext, focusGain);
        if (isMuted()) {
            player.mute();
        } else {
            player.unmute();
        }
        return player;
    }

    @Override
    public PlaylistBuilder createPlaylistBuilder() {
        return newSoundFileBuilder();
    }

    /**
     * Creates a new controller for a given Context.
     *
     * @param context {@code Context} to be used with the controller.
     * @param focusGain int stream type used for playback and audio focus requests.
     */
    public AudioFocusSoundController(Context context, int focusGain){
        this.appContext = context.getApplicationContext();
        this.focusGain = focusGain;
    }

    /**
     * Starts configuring a new play list for playback. When the list is ready, pass it
     * to {@code play} to start the processing of the playlist.
     *
     *
     * @return A new playlist object to be configured and passed to the processing part in the controller.
     */
    public SoundFileBuilder newSoundFileBuilder() {
        fileBuilder = new SoundFileBuilder(appContext);
        return fileBuilder;
    }


    /**
     * Allows concrete implementations to construct different kinds of media sound players
     * according to their needs.
     *
     * @param playlist played media of the player.
     * @param context {@code Context} to be used in the controller.
     * @param focusGain stream type of the player.
     * @return A new player.
     */
    protected MediaSoundPlayer newPlayer(SoundItem playlist, Context context, int focusGain) {
        return new MediaSoundPlayer(playlist, context, focusGain);
    }

    /**
     * Sets a new stream type for the {@code AudioFocusSoundController}.
     *
     * @param focusGain int that describes the stream type
     */
    public final void setFocusGain(int focusGain){
        this.focusGain = focusGain;
    }

    @Override
    public final void releaseFocus() {
        super.releaseFocus();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Abandoning uses the same listener instance that was passed when requesting, which is how
        // AudioManager matches the two calls.
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public final void requestFocus() {
        super.requestFocus();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // focusGain is passed as the stream type. The request is transient and lets other audio
        // duck instead of stopping.
        audioManager.requestAudioFocus(focusListener, focusGain, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }
}
