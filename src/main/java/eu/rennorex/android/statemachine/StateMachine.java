package eu.rennorex.android.statemachine;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.util.HashMap;

/**
 * <p>
 * A simple state machine.
 * </p>
 * <p>
 * States and the transitions between them can be
 * registered with {@link #addTransition(State, Event, State)}.
 * </p>
 * <p>
 * The {@link #register(Context)} and {@link #unregister()} methods
 * should be called from appropriate lifecycle callbacks.
 * At that point the state machine registers itself to gather
 * {@link Event}s from the outside, then deregisters.
 * </p>
 */
public abstract class StateMachine extends Handler
{
	/**
	 * All registered transitions between various states.
	 */
	private final HashMap<State, StateTransition> transitions
									= new HashMap<State, StateTransition>();
	/**
	 * All registered listeners for various states.
	 */
	private final HashMap<State, TransitionListener> listeners
									= new HashMap<State, TransitionListener>();

	/**
	 * Always updated to hold the state the machine is in.
	 * See {@link #getCurrentState()}
	 */
	private State currentState;
	/**
	 * Whether the receiver is currently registered for events.
	 */
	private boolean registered;
	/**
	 * Receives "EventIntent" broadcasts between register and unregister and forwards each event
	 * into this handler as a transition request.
	 */
	private CustomBroadcastReceiver receiver;
	/**
	 * Application context, set on registration. State changes are only
	 * broadcast once it is set.
	 */
	private Context context;


	/**
	 * The 'what' member of outgoing events contains following message.
	 */
	private static final int TRANSITION_REQUEST = 111;

	/**
	 * Creates a new state machine.
	 *
	 * @param initialState that the machine will start out in.
	 */
	protected StateMachine(State initialState)
	{
		currentState = initialState;
		registered = false;
		// The receiver holds only a weak reference to this machine, so the registration alone does
		// not keep the machine alive.
		receiver = new StateMachineReceiver(this);
	}

	/**
	 * Registers for the state machine to receive {@code Event}s.
	 */
	public final void register(Context context)
	{
		// The flag makes repeated register calls no-ops, so the receiver is registered at most
		// once.
		if(!registered && receiver != null)
		{
			registered = true;
			// Keeping the application context rather than the caller's avoids holding on to a
			// short-lived component; a non-null context also enables state broadcasts.
			this.context = context.getApplicationContext();

			IntentFilter eventFilter = new IntentFilter("EventIntent");
			CustomLocalBroadcastManager.getInstance().registerReceiver(receiver, eventFilter);
		}
	}

	/**
	 * Deregisters from event gathering for this state machine.
	 */
	public final void unregister()
	{
		// Unregistering is skipped when not registered. The stored context is kept, so state
		// changes are still broadcast after unregistering.
		if(registered && receiver != null)
		{
			registered = false;
			CustomLocalBroadcastManager.getInstance().unregisterReceiver(receiver);
		}
	}

	/**
	 * Adds a new transition from one state to another, that is requested with
	 * the incoming event. Registering is possible even if the state machine
	 * isn't yet registered for the arriving events.
	 *
	 * @param fromState State the machine must be in for the transition to occur.
	 * @param event incoming event that causes the machine to transit.
	 * @param toState State to which the machine will transit.
	 */
	public final void addTransition(State fromState, Event event,
								  		State toState)
	{
		addTransition(fromState, event, toState, false);
	}

	/**
	 * Adds a new fully qualified transition between states.
	 *
	 * <p>
	 * If transitions already exist for the source state, the event is added
	 * to them and a previous destination for the same event is overridden.
	 * The automatic mode of the existing transitions is kept.
	 * </p>
	 *
	 * @param fromState {@see addTransition(State, Event, State)}
	 * @param event {@see addTransition(State, Event, State)}
	 * @param toState {@see addTransition(State, Event, State)}
	 * @param automatic See {@link StateTransition#automatic}.
	 */
	public final void addTransition(State fromState, Event event, State toState,
			boolean automatic)
	{
		if(transitions != null)
		{
			StateTransition transition = transitions.get(fromState);
			if(transition != null)
			{
				// A mismatch is only formatted, never raised or logged. The existing transition
				// keeps its original automatic flag, and the new event joins it.
				if(transition.automatic != automatic)
				{
					String.format("Inconsistent transition (%s->%s, %s) %b vs %b",
							fromState.state, toState.state, event.event,
							transition.automatic, automatic);
				}
				// Adding the same event again replaces its earlier destination, because the
				// transition is a map keyed by event.
				transition.put(event, toState);
			} else
			{
				transition = new StateTransition(automatic);
				transition.put(event, toState);
				transitions.put(fromState, transition);
			}
		}
	}

	//============= Handler implementation ========================================================//

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case TRANSITION_REQUEST:
			if(transitions != null)
			{
				// Transitions are looked up from the current state at handling time, not when the
				// event was sent. Events queued earlier are therefore judged against whatever
				// state they find.
				StateTransition trans = transitions.get(currentState);
				if(trans != null)
				{
					Event event = (Event) msg.obj;

					// Check if transition is requested with given event.
					State dest = trans.get(event);
					if(dest != null)
					{
						// A transition to the current state is ignored entirely, with no broadcast
						// and no listener call.
						if(!dest.equals(currentState))
						{
							String.format("Goto %s from  %s with %s", dest.getState(), currentState.getState(), event.getEvent());
							// Update the current state and try to get the listener.
							currentState = dest;
							if(context != null)
							{
								// Broadcast transition to outside observers.
								CoyoteStateIntent intent = new CoyoteStateIntent(dest);
								// The broadcast is sticky, so receivers that register later still
								// get the most recent state.
								CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(intent);
							}

							if(listeners != null)
							{
								// See if the destination has a listener waiting.
								TransitionListener listener = listeners.get(dest);
								// A listener set for the destination takes precedence, and
								// automatic transitions out of that state are then not followed.
								// NoOpTransitionListener can be used to suppress them.
								if(listener != null)
								{
									listener.onTransition(event);
								} else if(transitions != null)
								{
									// If the destination has automatic transitions, then do them.
									StateTransition destTransition = transitions.get(dest);
									if(destTransition != null && destTransition.automatic)
									{
										int size = destTransition.size();
										// An automatic state must have exactly one outgoing event.
										// With zero or several the machine stays put, because
										// there is no choice to make.
										if(size == 1)
										{
											Event automaticEvent = destTransition.keySet().iterator().next();
											// The follow-up event is queued rather than applied in
											// place, so chained automatic states advance one
											// message at a time.
											sendEvent(automaticEvent);
										} else
										{
											String.format("Invalid automatic transitions from %s. %d transitions found", dest.getState(), size);
										}
									}
								}
							}
						}
					} else
					{
						String.format("State %s doesn't transit with %s", currentState.getState(), event.getEvent());
					}
				} else
				{
					String.format("State %s has no transitions", currentState.getState());
				}
			}
			break;
		}
	}



	//============= Public stuff ===================================================//

	/**
	 * Adds an automatic listener for the destination state.
	 *
	 * @param destination State in which to run the listener when transitted to.
	 * @param listener {@code TransitionListener} to handle the situation.
	 * 					 Overrides possible previously set listeners.
	 */
	public final void setListener(State destination,
			TransitionListener listener)
	{
		if(listeners != null)
		{
			listeners.put(destination, listener);
		}
	}

	/**
	 * Returns the current state of the machine.
	 */
	public final State getCurrentState()
	{
		return currentState;
	}

	/**
	 * Sends an event to the machine to see if it does a transition somewhere.
	 *
	 * @param event to be handled asynchronously by the machine.
	 * @return always {@code false}.
	 */
	public final boolean sendEvent(Event event)
	{
		// The event travels as msg.obj and is cast back to Event in handleMessage. Handling runs
		// on this handler's looper thread, not on the sender's thread.
		Message msg = obtainMessage(TRANSITION_REQUEST, event);
		if(msg != null)
		{
			sendMessage(msg);
		}
		return false;
	}

	/**
	 * <p>
	 * A {@code StateTransition} links together a set of events that cause
	 * the machine to go to a specific state.
	 * </p>
	 * <p>
	 * If the transition is automatic, it is expected to contain exactly one
	 * entry, whose event is sent as soon as the machine enters the source state.
	 * </p>
	 */
	static class StateTransition extends HashMap<Event, State>
	{
		/**
		 * Kept because HashMap is Serializable.
		 */
		private static final long serialVersionUID = -6166961019932657632L;

		/**
		 * If {@code true}, then the machine hasn't actual specific
		 * events to transit to the mapped state, but the transition
		 * happens right away without need to wait for events.
		 */
		final boolean automatic;


		StateTransition(boolean automatic)
	    {
	        this.automatic = automatic;
	    }
	}
}
