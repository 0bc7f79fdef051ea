package eu.rennorex.sound.player;

/**
 * called on change of state
 */
public interface StateListener {

    /**
     * Called by the sound player
     *
     * @param player the player whose state changed
     * @param state the new state
     */
    void onStateChanged(AbstractSoundPlayer<?, ?> player, AbstractSoundPlayer.State state);
}
