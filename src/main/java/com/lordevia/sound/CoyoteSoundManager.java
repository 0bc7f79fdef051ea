/*
 * Runs all sound playback (beeps, voice announces and a repeating overspeed beep) on one dedicated
 * audio-priority thread that exists once per process. startManager creates and starts the thread.
 * onLooperPrepared then registers local broadcast receivers bound to its looper, so the static API
 * methods only post SoundIntents and onSoundIntent does the work on the sound thread. A
 * SoundController is created lazily for each Type and cached, and soundType picks which one is
 * used. The overspeed loop owns player and timer2; announces mute that loop through
 * isPlayingAnnounce and resumeOnStop, and the STOP state callback unmutes it.
 */
package com.lordevia.sound;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;

import com.lordevia.service.SettingsBase;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.AlertStatusListener;
import com.fenlerix.android.app.broadcast.AudioStreamBroadcastReceiver;
import com.fenlerix.android.app.broadcast.ChangeOverspeedBroadcastReceiver;
import com.fenlerix.android.app.broadcast.IntValueListener;
import com.fenlerix.android.app.broadcast.SoundBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SoundListener;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.ui.intent.GeneralMuteIntent;
import com.fenlerix.library.common.exception.PlayNoSoundException;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile.QuarterBeepPolitic;

import eu.rennorex.android.thread.WatchdogThread;
import eu.rennorex.sound.AudioFocusSoundController;
import eu.rennorex.sound.SoundController;
import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistListener;
import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.MediaSoundPlayer;
import eu.rennorex.sound.player.StateListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe en charge de la gestion de la lecture
 * des sons (bips et annonces) et des voix de synthèses.
 */
public final class CoyoteSoundManager extends WatchdogThread implements SoundListener, IntValueListener, AlertStatusListener, PlaylistListener, StateListener {

    /**
     * Set by startManager and cleared by quit; the static methods check it and do nothing, or
     * return 0, while it is null.
     */
    private static CoyoteSoundManager instance;
    /**
     * Reads the raw "audiostream" preference: music only when the value is "STREAM_MUSIC" or
     * absent, notification for any other value.
     */
    public static int getAudioStreamType(){
        return "STREAM_MUSIC".equals(CoyoteApplication.getInstance().getPreferences().getStringValue("audiostream", "STREAM_MUSIC")) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION;
    }

    /**
     * Chooses the controller built in getOrCreatePlayer: TTS gives SilentSoundProvider, ASSET
     * gives CoyoteSoundProvider and THEME gives SoundManager.
     */
    public enum Type {
        TTS, ASSET, THEME
    }

    /**
     * The lowercased constant name is used as a playlist or language key, so FR becomes "fr".
     */
    public enum Language {
        FR, NL, IT, DE, EN, FL, PL, ES
    }

    private static String TAG = "CoyoteSoundManager";
    private Context context;

    /**
     * The Timer that drives the overspeed loop; replacing or nulling it is how a scheduled replay
     * recognises it is stale.
     */
    private Timer timer2;
    private SoundBroadcastReceiver soundReceiver;
    private ChangeOverspeedBroadcastReceiver overspeedReceiver;

    /**
     * The player of the current overspeed beep run, or null when no overspeed loop is active; it
     * is separate from the cached controllers.
     */
    private AbstractSoundPlayer<?, ?> player;
    private Type soundType;
    /**
     * One controller per Type, filled lazily; the volume stored in settings is applied only when
     * an entry is created.
     */
    private HashMap<Type, SoundController<?, ?>> soundPlayers = new HashMap<Type, SoundController<?, ?>>();
    private Language language;

    private String pendingAnnounce;
    private int alertLevel;
    private int alertSpeedLimit;

    /**
     * Interval in ms between overspeed beep runs; onSpeedChanged can change it while the loop
     * runs, and it takes effect at the next scheduling.
     */
    private int pendingDelay;
    /**
     * True from pauseForAnnounce until a player reports STOP; while it is true, each new overspeed
     * beep starts muted.
     */
    private boolean isPlayingAnnounce;

    private SettingsBase settings;
    /**
     * Gates only the touch beeps (PLAY_BIP_JUMP_ON, PLAY_BIP_JUMP_OFF, PLAY_CLICK); other sounds
     * ignore it.
     */
    private boolean touchBeepDisabled;
    private boolean paused;
    /**
     * Marks that the overspeed player was muted by an announce or by the general mute, so the STOP
     * callback may unmute it.
     */
    private boolean resumeOnStop;
    private int streamType;
    private boolean stopped;

    // From ChangeOverspeedBroadcastReceiver
    private String overspeedBeep;
    private AlertAudioProfile.OverspeedType overspeedType;

    private AudioStreamBroadcastReceiver audioStreamReceiver;


    /**
     * Only sets initial state; receivers and players are created later on the sound thread, in
     * onLooperPrepared and getOrCreatePlayer.
     */
    private CoyoteSoundManager(Context context, Type soundType, Language language, SettingsBase settings) {
        super("SOUND MANAGER", Process.THREAD_PRIORITY_AUDIO);
        // The application context is kept because this thread outlives any single screen.
        this.context = context.getApplicationContext();
        this.soundType = soundType;
        this.language = language;
        this.settings = settings;
        this.alertLevel = 1;
        this.pendingAnnounce = "";
        this.streamType = 0;
        this.alertSpeedLimit = -1;
        this.isPlayingAnnounce = false;
        this.paused = false;
        this.resumeOnStop = false;
        this.stopped = false;

        // A missing "touch_beep" setting counts as true, so touch beeps are on by default.
        this.touchBeepDisabled = !this.settings.getBooleanValue("touch_beep", true);
    }

    /**
     * An unrecognised language string gives a null language here.
     */
    private CoyoteSoundManager(Context context, Type soundType, String language, SettingsBase settings) {
        this(context, soundType, parseLanguage(language), settings);
    }



    /**
     * The instance is assigned before start(), so getVolume() called from onLooperPrepared on the
     * new thread already finds it.
     */
    public static void startManager(Context context, Type soundType, String language, SettingsBase settings) {
        instance = new CoyoteSoundManager(context, soundType, language, settings);
        instance.start();
    }

    private static void checkThreadAlive() {
        if(instance != null) {
            instance.isAlive();
        }
    }

    /**
     * Runs once on the sound thread before any message is handled, so every receiver callback
     * below arrives on this looper.
     */
    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();

        soundReceiver = new SoundBroadcastReceiver(this);
        audioStreamReceiver = new AudioStreamBroadcastReceiver(this);
        overspeedReceiver = new ChangeOverspeedBroadcastReceiver(ThreadCallback.SOUND_THREAD, this);

        CustomLocalBroadcastManager localBroadcast = CustomLocalBroadcastManager.getInstance();
        // The thread is registered under SOUND_THREAD before the receivers, so broadcasts
        // dispatched to that callback have a looper to run on.
        localBroadcast.registerThread(ThreadCallback.SOUND_THREAD, getLooper());
        localBroadcast.registerReceiver(soundReceiver, SoundBroadcastReceiver.createAllActionsFilter());
        localBroadcast.registerReceiver(audioStreamReceiver, AudioStreamBroadcastReceiver.createIntentFilter());
        localBroadcast.registerReceiver(overspeedReceiver, ChangeOverspeedBroadcastReceiver.getBeepAlertIntentFilter());

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // getVolume() also creates the current controller as a side effect, with the volume from
        // settings.
        int streamVolume = manager.getStreamVolume(getAudioStreamType());
        int volume = getVolume();

        // The app counts as muted if the mute setting is on or either volume is 0; for example, a
        // stream volume of 3 with a player volume of 0 still gives true.
        boolean mutedState = settings.getBoolean("sound_mute_state") || streamVolume == 0 || volume == 0;
        // Sent sticky so that receivers registered later still get the current mute state.
        localBroadcast.sendBroadcastSticky(new GeneralMuteIntent(mutedState));

        //Remettre à notre valeur par defaut
        manager.setMode(AudioManager.MODE_NORMAL);

        // Turns off any Bluetooth SCO link so playback leaves through normal media routing.
        manager.stopBluetoothSco();
        manager.setBluetoothScoOn(false);

    }


    /**
     * Returns the controller for the current soundType, creating it on first use.
     */
    private SoundController<?, ?> getSoundPlayer() {
        SoundController<?, ?> soundPlayer = getOrCreatePlayer(this.soundType);
        return soundPlayer;
    }

    /**
     * Runs on the caller's thread; an unrecognised string keeps the previous language instead of
     * clearing it.
     */
    public static void onStringReceived(String language) {
        if(instance != null) {
            Language newLanguage = parseLanguage(language);
            if(newLanguage != null) {
                instance.language = newLanguage;
            }
        }
    }

    /**
     * The match ignores case, so "fr", "FR" and "Fr" all give FR; null or any other string gives
     * null, because equalsIgnoreCase(null) is false.
     */
    private static Language parseLanguage(String language) {
        if (Language.DE.toString().equalsIgnoreCase(language)) {
            return Language.DE;
        } else if (Language.EN.toString().equalsIgnoreCase(language)) {
            return Language.EN;
        } else if (Language.FL.toString().equalsIgnoreCase(language)) {
            return Language.FL;
        } else if (Language.FR.toString().equalsIgnoreCase(language)) {
            return Language.FR;
        } else if (Language.IT.toString().equalsIgnoreCase(language)) {
            return Language.IT;
        } else if (Language.NL.toString().equalsIgnoreCase(language)) {
            return Language.NL;
        }else if (Language.PL.toString().equalsIgnoreCase(language)) {
            return Language.PL;
        } else if (Language.ES.toString().equalsIgnoreCase(language)) {
            return Language.ES;
        } else {
            return null;
        }
    }

    /**
     * Scales the controller's 0..1 float to 0..100 with rounding; for example, 0.754 gives 75.
     */
    public static int getVolume(){
        return instance != null ? Math.round(instance.getSoundPlayer().getVolume() * 100f) : 0;
    }

    /**
     * @param volume 0 <> 100
     */
    public static void setVolume(int volume){
        // The value is expected in 0..100, so 75 becomes 0.75f.
        if(instance != null) {
            instance.getSoundPlayer().setVolume(volume / 100f);
        }
    }

    /**
     * Looks up the cache first, so each Type is built at most once until quit clears the map.
     */
    private SoundController<?, ?> getOrCreatePlayer(Type type) {
        SoundController<?, ?> player = soundPlayers.get(type);
        if (player == null) {
            // Defaults to 100, so full volume; a stored 60 gives setVolume(0.6f).
            int volume = settings.getIntValue("volume", 100);
            switch (type) {
                case TTS:
                    // The TTS type maps to a silent provider, so it plays no synthesised speech
                    // through this path.
                    player = new SilentSoundProvider(context);
                    soundPlayers.put(Type.TTS, player);
                    break;
                case ASSET:
                    String extension = settings.getString("audiofileextension");
                    player = new CoyoteSoundProvider(context, getAnnounceStreamType(), extension);
                    soundPlayers.put(Type.ASSET, player);
                    break;
                case THEME:
                    extension = settings.getString("audiofileextension");
                    player = new SoundManager(context, getAnnounceStreamType(), extension);
                    soundPlayers.put(Type.THEME, player);
                    break;
            }
            // Guards against an unmatched switch value, which leaves player null, so nothing is
            // cached and null is returned.
            if (player != null) {
                player.setVolume(volume / 100f);
            }
        }
        return player;
    }

    /**
     * Reads "audiostream" from SettingsBase with the opposite default to getAudioStreamType:
     * notification only for exactly "STREAM_NOTIFICATION", music otherwise.
     */
    private int getAnnounceStreamType(){
        boolean isNotificationStream = "STREAM_NOTIFICATION".equals(settings.getString("audiostream"));
        return isNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC;
    }


    /**
     * Relies on the controller's playlist builder being a PlaylistSource; the cast fails if it is
     * not.
     */
    private PlaylistSource<?> getSoundSet() {
        SoundController<?, ?> soundPlayer = getSoundPlayer();
        return (PlaylistSource<?>) soundPlayer.createPlaylistBuilder();
    }

    /**
     * Same as getSoundSet but for an explicit Type; callers here always pass soundType.
     */
    private PlaylistSource<?> getSoundSetFor(Type soundType) {
        SoundController<?, ?> soundPlayer = getOrCreatePlayer(soundType);
        return (PlaylistSource<?>) soundPlayer.createPlaylistBuilder();
    }

    /**
     * Builds a one-shot player from the current controller; the caller must call play().
     */
    private AbstractSoundPlayer<?, ?> createPlayer(Playlist<?> playlist) {
        SoundController<?, ?> soundPlayer = getSoundPlayer();
        return soundPlayer.createPlayer(playlist);
    }

    /**
     * Despite the name, this only switches the touch beeps; general mute goes through MUTE_GENERAL
     * and setMuted.
     */
    public static void setMutedState(boolean touchBeepDisabled){
        if(instance != null) {
            instance.touchBeepDisabled = touchBeepDisabled;
        }
    }

    /**
     * Marks the announce even when no overspeed loop is running, so a loop that starts during the
     * announce also begins muted.
     */
    private void pauseForAnnounce() {
        isPlayingAnnounce = true;
        if (player != null) {
            player.mute();
            resumeOnStop = true;
        }
    }


    /**
     * Always stops any running loop first, so a new alert restarts the beep with the new delay; a
     * delay of 0 or the NO_OVERSPEED_SOUND beep leaves it stopped.
     */
    private synchronized void startOverspeedAlert(int delay) {
        stopOverspeedSound();
        if (player == null && delay != 0) {
            if (!"NO_OVERSPEED_SOUND".equals(overspeedBeep)) {
                this.pendingDelay = delay;
                playOverspeedSound();
            }
        }
    }

    /**
     * This loops on its own: each run plays the beep once and schedules the next run after
     * pendingDelay ms. It keeps going until stopOverspeedSound cancels timer2. Repeat runs happen
     * on the Timer thread, not on the sound thread, and only while the timer that scheduled
     * them is still the current one.
     */
    final void playOverspeedSound() {
        // overspeedBeep is a playlist key set by onAlertUpdated; a new player is built for each
        // run.
        Playlist<?> playlist = getSoundSet().getPlaylistByKey(overspeedBeep);
        player = createPlayer(playlist);

        // Cleared on each run and set again below only if this run starts muted.
        resumeOnStop = false;

        // Checks both the general mute and a running announce; for example, during an alert
        // announce the beep still plays, but silently, which keeps the loop's timing.
        if(getSoundPlayer().isMuted() || isPlayingAnnounce) {
            player.mute();
            resumeOnStop = true;
        }

        player.play();

        // Created lazily on the first run after a stop; later runs reuse the same timer, which
        // keeps the staleness check below valid.
        if (timer2 == null)
            timer2 = new Timer();

        // Replays the overspeed sound after the pending delay
        final Timer timer = timer2;
        timer2.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (CoyoteSoundManager.this) {
                                    // Runs under the manager's monitor, so the check and the
                                    // replay cannot interleave with stopOverspeedSound or
                                    // startOverspeedAlert.
                                    if (timer2 == timer) {
                                        playOverspeedSound();
                                    }
                                }
                            }
                        },
                pendingDelay);
    }
    /**
     * cancel() stops future runs, and setting timer2 to null invalidates any task already waiting
     * on the monitor; the active player is stopped and released.
     */
    private synchronized void stopOverspeedSound() {
        if (timer2 != null) {
            timer2.cancel();
            timer2.purge();
            timer2 = null;
        }
        if (this.player != null) {
            this.player.stop();
            this.player = null;
        }
    }

    /**
     * Works by muting rather than pausing, so an overspeed loop keeps its timing while silent.
     */
    private void setPaused(boolean value){
        if(this.player != null){
            if(value)
                this.player.mute();
            else
                this.player.unmute();
        }
    }

    /**
     * Only affects the overspeed player; the cached controllers keep their own volume.
     */
    private void setPlayerVolume(float volume){
        if(this.player != null){
            this.player.setVolume(volume);
        }
    }

    /**
     * Stops every cached controller and the overspeed loop before unregistering, so no callback
     * arrives after teardown.
     */
    @Override
    public final boolean quit() {
        for (SoundController<?, ?> player : soundPlayers.values()) {
            player.stop();
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2.purge();
            timer2 = null;
        }
        if (player != null) {
            player.stop();
        }

        CustomLocalBroadcastManager localBroadcast = CustomLocalBroadcastManager.getInstance();
        // Receivers are removed before the thread registration, mirroring the order used in
        // onLooperPrepared.
        localBroadcast.unregisterReceiver(soundReceiver);
        localBroadcast.unregisterReceiver(audioStreamReceiver);
        localBroadcast.unregisterReceiver(overspeedReceiver);
        getLooper();
        localBroadcast.unregisterThread(ThreadCallback.SOUND_THREAD);

        soundPlayers.clear();
        // After this the static API methods become no-ops, except sendSoundAction, which still
        // broadcasts.
        instance = null;
        return super.quit();
    }

    /**
     * Plays the changed playlist on the current controller, with this manager as listener so STOP
     * can end the announce state.
     */
    @Override
    public final void onPlaylistChanged(Playlist<?> playlist) {
        new StringBuilder("onPlayListCreated isPlayingAnnounce = ").append(isPlayingAnnounce);
        SoundController<?, ?> soundPlayer = getOrCreatePlayer(soundType);
        soundPlayer.play(playlist, this);
    }

    /**
     * The same int is used as the ASSET controller's focus gain and as the overspeed player's
     * stream type.
     */
    @Override
    public final void onIntValue(int value) {
        AudioFocusSoundController controller = (AudioFocusSoundController) this.soundPlayers.get(Type.ASSET);
        if (controller != null) {
            controller.setFocusGain(value);
        }

        if (this.player != null && this.player instanceof MediaSoundPlayer) {
            ((MediaSoundPlayer) player).setStreamType(value);
        }
    }

    /////////
    // API //
    /////////
    public static void playTestAnnounce(String announceName, boolean cameraSoundAvailable) {
        checkThreadAlive();
        // The announce name travels in the country-code slot of the intent; PLAY_TEST_ANNOUNCE
        // reads it back with getCountryCode().
        Intent intent = SoundIntent.createCountrySound(SoundAction.PLAY_TEST_ANNOUNCE, announceName, cameraSoundAvailable);
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * Posts the action; the receiver registered in onLooperPrepared turns it into a call to
     * onSoundIntent on the sound thread.
     */
    public static void sendSoundAction(SoundAction action) {
        checkThreadAlive();
        Intent intent = new SoundIntent(action);
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * Each shortcut below posts one fixed action; the matching case in onSoundIntent decides the
     * playlist.
     */
    public static void onFinish() {
        sendSoundAction(SoundAction.PLAY_GINGLE);
    }
    public static void onSettingsChanged() {
        sendSoundAction(SoundAction.PLAY_CLICK);
    }
    public static void stopWatchdog() {
        sendSoundAction(SoundAction.PLAY_BIP_GPS_RECOVERED);
    }
    public static void playGpsLost() {
        sendSoundAction(SoundAction.PLAY_BIP_GPS_LOST);
    }
    public static void playMotoBip() {
        sendSoundAction(SoundAction.PLAY_BIP_MOTO);
    }
    public static void playThxBip() {
        sendSoundAction(SoundAction.PLAY_BIP_THX);
    }
    public static void playJumpOnBip() {
        sendSoundAction(SoundAction.PLAY_BIP_JUMP_ON);
    }
    public static void playJumpOffBip() {
        sendSoundAction(SoundAction.PLAY_BIP_JUMP_OFF);
    }
    public static void playQuestionBip() {
        sendSoundAction(SoundAction.PLAY_BIP_QUESTION);
    }
    public static void playNoAnswerBip() {
        sendSoundAction(SoundAction.PLAY_BIP_NO_ANSWER);
    }
    public static void playArrivedBip() {
        sendSoundAction(SoundAction.PLAY_BIP_ARRIVED_AT_DESTINATION);
    }
    public static void playModificationBip() {
        sendSoundAction(SoundAction.PLAY_BIP_MODIFICATION_CONDITION);
    }
    public static void playBadNewsBip() {
        sendSoundAction(SoundAction.PLAY_BIP_BAD_NEWS);
    }

    /////////////////////////////////////////////
    // StateListener
    @Override
    public final void onStateChanged(AbstractSoundPlayer<?, ?> source, AbstractSoundPlayer.State newState) {
        // Only STOP is handled; any other state is ignored.
        switch (newState) {
            case STOP:

                // Unmutes the overspeed beep only if an announce muted it; a beep muted by the
                // general mute while no announce was running stays muted.
                if(this.player != null && isPlayingAnnounce && this.resumeOnStop) {
                    this.player.unmute();
                }

                // The listener is detached from whichever player stopped, so each registration
                // yields at most one STOP.
                source.removeStateListener(this);
                isPlayingAnnounce = false;
                break;
            default:
                break;
        }
    }

    /////////////////////////////////////////
    // From ChangeOverspeedBroadcastReceiver;
    @Override
    public final void onAlertUpdated(AlertModelOld alert, int speedLimit, int alertLevel) {
        // The alert's POI type and country pick the beep and overspeed type from the current audio
        // profile.
        int poiType = alert.getPoiType();
        String countryCode = alert.getCountryCode();
        AlertAudioProfile audioProfile = CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile();

        this.alertLevel = alertLevel;
        try {
            this.overspeedBeep = audioProfile.getOverspeedBeep(poiType, countryCode);
        } catch (PlayNoSoundException e) {
            // A profile that refuses a sound is turned into the sentinel, which
            // startOverspeedAlert treats as "do not start".
            this.overspeedBeep = "NO_OVERSPEED_SOUND";
        }
        this.overspeedType = audioProfile.getOverspeedType(poiType, countryCode);
        // The speed limit argument is used as the loop delay in ms.
        startOverspeedAlert(speedLimit);
    }
    /**
     * Updates only the interval; the loop itself is neither started nor stopped here.
     */
    @Override
    public final void onSpeedChanged(int speedLimit) {
        this.pendingDelay = speedLimit;
    }


    /**
     * Resets the alert state when a new alert begins, stopping any loop left from the previous
     * one.
     */
    @Override
    public final void onStarted() {
        stopOverspeedSound();
        this.streamType = 0;
        this.alertLevel = 0;
        this.pendingAnnounce = "";
    }
    /**
     * The sentinel is set first, so startOverspeedAlert only stops the current loop and never
     * starts one here.
     */
    @Override
    public final void onDistanceChanged(int distance) {
        this.overspeedBeep = "NO_OVERSPEED_SOUND";
        startOverspeedAlert(distance);
    }
    @Override
    public final void onStopped() {
        stopOverspeedSound();
    }
    @Override
    public final void onReset() {
        stopOverspeedSound();
    }

    ///////////////////
    // SoundListener //
    ///////////////////

    @Override
    public final void onSoundIntent(SoundIntent intent) {
        // The intent action string must match a SoundAction constant, otherwise valueOf throws
        // IllegalArgumentException.
        SoundAction action = SoundAction.valueOf(intent.getAction());
        // Fetched once and shared by the cases below; a few cases call getSoundSet() again, which
        // builds a new source from the same controller.
        PlaylistSource<?> playlistSource = getSoundSet();

        switch (action) {
            case PLAY_BIP_MOTO: {
                PlaylistSource<?> soundSet = getSoundSet();
                Playlist<?> playlist = soundSet.getCameraPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();

                break;
            }
            case PLAY_GPS_PROBLEM: {
                // The language name is lowercased to form the playlist name, so NL selects "nl".
                Playlist<?> playlist = getSoundSet().getPlaylistByName(language.toString().toLowerCase());
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_GPS_RECOVERED: {
                Playlist<?> playlist = getSoundSet().getTunnelPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_GPS_LOST: {
                Playlist<?> playlist = getSoundSet().getRadarPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_BAD_NEWS: {
                Playlist<?> playlist = playlistSource.getAdvicePlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_MODIFICATION_CONDITION: {
                Playlist<?> playlist = playlistSource.getRoutePlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_ARRIVED_AT_DESTINATION: {
                Playlist<?> playlist = playlistSource.getParkingPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_JUMP_ON: {
                // Touch beeps are dropped entirely when disabled, not played muted.
                if (!touchBeepDisabled) {
                    Playlist<?> playlist = playlistSource.getFuelPlaylist();
                    AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                    soundPlayer.play();
                }
                break;
            }
            case PLAY_BIP_JUMP_OFF: {
                if (!touchBeepDisabled) {
                    Playlist<?> playlist = playlistSource.getSafetyPlaylist();
                    AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                    soundPlayer.play();
                }
                break;
            }
            case PLAY_BIP_THX: {
                Playlist<?> playlist = playlistSource.getHornPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_NO_ANSWER:{
                Playlist<?> playlist = playlistSource.getVoicePlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_QUESTION_REMINDER:{
                Playlist<?> playlist = playlistSource.getChimePlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_QUESTION:{
                Playlist<?> playlist = playlistSource.getNotifyPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_DECLARATION_SAME_WAY:{
                Playlist<?> playlist = playlistSource.getErrorPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_DECLARATION_OPPOSITE_WAY:{
                Playlist<?> playlist = playlistSource.getIdlePlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_SPEED_LIMIT_CHANGED:{
                Playlist<?> playlist = playlistSource.getGpsPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_REPORT_SPEED_LIMIT_CHANGED:{
                Playlist<?> playlist = playlistSource.getWarningPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_REMINDER:{
                try {
                    String bip = CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile().getQuarterBeep(intent.getPoiType(), intent.getCountryCode());
                    QuarterBeepPolitic quarterBeepPolitic = CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile().getQuarterBeepPolitic(intent.getPoiType(), intent.getCountryCode());
                    int beepNumber = 1;

                    // NONE plays nothing, JUMP plays once, and COYOTE or any other policy uses the
                    // count in the intent, which defaults to 0.
                    switch (quarterBeepPolitic) {
                        case NONE:
                            beepNumber = 0;
                            break;
                        case JUMP:
                            beepNumber = 1;
                            break;
                        case COYOTE:
                            // For example, COYOTE with BEEP_NUMBER_KEY = 3 leads to
                            // playResource(3, bip, this).
                            beepNumber = intent.getIntExtra("BEEP_NUMBER_KEY", 0);
                            break;
                        default:

                            beepNumber = intent.getIntExtra("BEEP_NUMBER_KEY", 0);

                            break;
                    }

                    // A count of 0 or less skips playback, which covers both NONE and a missing
                    // extra.
                    if (beepNumber > 0) {
                        PlaylistSource<?> source = getSoundSetFor(soundType);
                        source.playResource(beepNumber, bip, this);
                    }
                } catch (PlayNoSoundException e) {
                    // nothing to play
                }
                break;
            }
            case PLAY_BIP_SECURITY_MESSAGE:{
                Playlist<?> playlist = playlistSource.getWeatherPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_SERVER_MESSAGE:{
                Playlist<?> playlist = playlistSource.getTrafficPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_QUICK_MENU:{
                Playlist<?> playlist = playlistSource.getSpeedCameraPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_BIP_DROWSINESS:{
                Playlist<?> playlist = playlistSource.getSpeedPlaylist();
                AbstractSoundPlayer<?, ?> soundPlayer = createPlayer(playlist);
                soundPlayer.play();
                break;
            }
            case PLAY_DROWSINESS_ANNOUNCE:{
                // -1 is passed on unchanged when the intent carries no drowsiness type.
                int drowsinessType = intent.getIntExtra("DROWSINESS_TYPE_KEY", -1);

                Type type = soundType;
                PlaylistSource<?> source = getSoundSetFor(type);
                source.playRepeated(language.toString().toLowerCase(), drowsinessType, this);
                break;
            }
            case PLAY_BIP_ALERT_ANNOUNCE: {
                int poiType = intent.getPoiType();
                String countryCode = intent.getCountryCode();
                try {
                    // No listener and no pauseForAnnounce here, so the overspeed loop is not muted
                    // and this sound leaves isPlayingAnnounce unchanged.
                    Playlist<?> playlist = playlistSource.getPlaylistById(poiType, countryCode);
                    SoundController<?, ?> player = getOrCreatePlayer(soundType);
                    player.play(playlist, null);
                } catch (PlayNoSoundException e) {
                    // nothing to play
                }
                break;
            }
            case PLAY_ALERT_ANNOUNCE: {
                // The alert model travels as a Serializable extra; the intent's speed-limit field
                // is passed on as the announce distance.
                AlertModelOld alert = (AlertModelOld) intent.getSerializableExtra("ALERT_MODEL_KEY");
                int poiType = intent.getPoiType();
                String countryCode = intent.getCountryCode();

                AlertAudioProfile audioProfile = CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile();

                boolean shouldPlayVoiceAnnounce = audioProfile.shouldPlayVoiceAnnounce(poiType, countryCode);

                if (shouldPlayVoiceAnnounce) {
                    int distance = intent.getSpeedLimit();
                    Type type = soundType;
                    Language language = this.language;

                    // Mutes the overspeed loop before the announce starts; passing this as
                    // listener lets the STOP callback undo it.
                    pauseForAnnounce();
                    PlaylistSource<?> source = getSoundSetFor(type);
                    source.playAlert(language.toString().toLowerCase(), alert, distance, this);
                }
                break;
            }
            case PLAY_TEST_ANNOUNCE: {
                String announceFile = intent.getCountryCode();
                // Passed on as the flag that allows the extra camera or address file.
                boolean hasAddressFileSupport = intent.getBooleanExtra("CAN_DISPLAY_CAMERA_KEY", false);
                Type type = soundType;
                Language language = this.language;

                pauseForAnnounce();
                PlaylistSource<?> source = getSoundSetFor(type);
                source.playSoundFile(language.toString().toLowerCase(), announceFile, hasAddressFileSupport, this);

                break;
            }
            case PLAY_ALERT_SPEED_LIMIT_CHANGED_ANNOUNCE: {

                int poiType = intent.getPoiType();
                String countryCode = intent.getCountryCode();

                AlertAudioProfile audioProfile = CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile();
                boolean shouldPlayVoiceAnnounce = audioProfile.shouldPlayVoiceAnnounce(poiType, countryCode);

                if (shouldPlayVoiceAnnounce) {
                    int newSpeedLimit = intent.getSpeedLimit();
                    Type type = soundType;
                    Language language = this.language;

                    pauseForAnnounce();
                    PlaylistSource<?> source = getSoundSetFor(type);
                    // Passes the new speed limit with the POI type and country so the source can
                    // build the timed announce.
                    source.playTimed(language.toString().toLowerCase(), poiType, newSpeedLimit, countryCode, this);
                }
                break;
            }
            case PLAY_GINGLE: {
                AbstractSoundPlayer<?, ?> player =  createPlayer(playlistSource.getBeepPlaylist());
                player.play();
                break;
            }
            case PLAY_CLICK: {
                // The click obeys the same touch-beep switch as the jump beeps.
                if (!touchBeepDisabled) {
                    AbstractSoundPlayer<?, ?> player =  createPlayer(playlistSource.getAccidentPlaylist());
                    player.play();
                }
                break;
            }
            case MUTE_GENERAL:
                setMuted(true);
                break;
            case UNMUTE_GENERAL:
                setMuted(false);
                break;
            // Turns the overspeed beep down to 40% and pauses the current controller's playback.
            case PAUSE:
                setPlayerVolume(0.4f);
                getOrCreatePlayer(soundType).pause();
                break;
            // Restores the overspeed beep to full volume and resumes the controller; a volume set
            // earlier with setPlayerVolume is not restored.
            case RESUME:
                setPlayerVolume(1.0f);
                getOrCreatePlayer(soundType).resume();
                break;
            default:
                break;
        }
    }

    /**
     * Mutes or unmutes the current controller together with the overspeed loop, then tells
     * listeners.
     */
    private void setMuted(boolean mutedState) {
        if(mutedState) {
            getSoundPlayer().mute();
            setPaused(true);
        }
        else {
            getSoundPlayer().unmute();
            setPaused(false);
        }

        CustomLocalBroadcastManager localBroadcast = CustomLocalBroadcastManager.getInstance();
        // Sticky so that screens registered later show the same state that onLooperPrepared first
        // published.
        localBroadcast.sendBroadcastSticky(new GeneralMuteIntent(mutedState));
    }

}
