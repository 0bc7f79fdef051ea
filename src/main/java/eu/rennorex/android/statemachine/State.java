package eu.rennorex.android.statemachine;

import java.io.Serializable;

/**
 * A named state of a {@link StateMachine}. Two states are equal when their names are, so a state
 * that travelled in an intent still finds its transitions.
 */
public class State implements Serializable
{
	/**
	 * States travel serialized; changing this value makes states written with the old one fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	final String state;

	protected State(String name)
	{
		state = name;
	}

	public final String getState()
	{
		return state;
	}

	@Override
	public boolean equals(Object other)
	{
		// Only the name is compared, so any two subclasses with the same name are equal. With a
		// null name, equals and hashCode throw.
		return other instanceof State && state.equals(((State) other).state);
	}

	@Override
	public int hashCode()
	{
		return state.hashCode();
	}

	@Override
	public String toString()
	{
		return state;
	}
}
