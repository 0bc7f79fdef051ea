package eu.rennorex.sound.player;

/**
 * Called when playlist has finished its cycle
 */
public interface FinishListener {

    /**
     * Called by the sound player when finished.
     *
     * @param SoundPlayer that has finished
     */
    void onFinished (AbstractSoundPlayer<?, ?> SoundPlayer) ;
}
