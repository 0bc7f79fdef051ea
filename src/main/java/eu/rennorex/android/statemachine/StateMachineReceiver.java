/*
 * Forwards each broadcast whose action is "EventIntent" into the state machine through sendEvent,
 * which queues the event on the machine's handler. It holds the machine only weakly, so once the
 * machine is collected, received events are dropped.
 */
package eu.rennorex.android.statemachine;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.EventIntent;

import java.lang.ref.WeakReference;

final class StateMachineReceiver extends CustomBroadcastReceiver
{
	private WeakReference<StateMachine> machine;

	public StateMachineReceiver(StateMachine machine)
	{
		super(ThreadCallback.SERVICE_THREAD);
		this.machine = new WeakReference<StateMachine>(machine);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(machine != null)
		{
			StateMachine sm = machine.get();
			if(sm != null)
			{
				String action = intent.getAction();
				if(action.equals("EventIntent"))
				{
					// The cast relies on every intent with this action being an EventIntent.
					EventIntent eventIntent = (EventIntent) intent;
					// Force the received event into state machine.
					sm.sendEvent(eventIntent.getEvent());
				}
			}
		}
	}
}
