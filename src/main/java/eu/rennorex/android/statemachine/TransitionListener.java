package eu.rennorex.android.statemachine;

/**
 * A transition listener is called by the
 * {@link StateMachine} when it transits to the state
 * the listener is set for.
 */
public abstract class TransitionListener
{
	/**
	 * The package-private constructor restricts direct subclasses to this package.
	 */
	TransitionListener()
	{
	}

	/**
	 * Called whenever the listener is transitted to.
	 *
	 * @param event that causes the transition
	 */
	public abstract void onTransition(Event event);
}
