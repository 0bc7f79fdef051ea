package eu.rennorex.android.statemachine;

import java.io.Serializable;

/**
 * A named event of a {@link StateMachine}. Two events are equal when their names are, so an event
 * that travelled in an intent still finds its transitions.
 */
public class Event implements Serializable
{
	/**
	 * Events travel serialized; changing this value makes events written with the old one fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	final String event;

	protected Event(String name)
	{
		event = name;
	}

	public final String getEvent()
	{
		return event;
	}

	@Override
	public boolean equals(Object other)
	{
		// Only the name is compared, so any two subclasses with the same name are equal. With a
		// null name, equals and hashCode throw NullPointerException.
		return other instanceof Event && event.equals(((Event) other).event);
	}

	@Override
	public int hashCode()
	{
		return event.hashCode();
	}

	@Override
	public String toString()
	{
		return event;
	}
}
