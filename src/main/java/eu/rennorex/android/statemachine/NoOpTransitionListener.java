package eu.rennorex.android.statemachine;

/**
 * A {@code NoOpTransitionListener} does nothing when its state is entered,
 * so the machine waits for the next event.
 */
public class NoOpTransitionListener extends TransitionListener
{
	/**
	 * Setting this listener on a state stops that state's automatic transitions from firing.
	 */
	@Override
	public void onTransition(Event event)
	{
		// NO OPERATION
	}
}
