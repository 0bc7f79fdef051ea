package com.dorvarix;

import com.dorvarix.model.S4MRequest;
import com.dorvarix.util.DeviceGroupProvider;
import com.dorvarix.util.StackStorage;

import java.util.Stack;

/**
 * Runs in a background thread: stores the pending request, then sends the
 * queued requests and saves the stack when the network is available.
 * 
 */
final class RequestRunnable implements Runnable
{
	private PendingRequest request;
	final EventDispatcher tracker;

	RequestRunnable(EventDispatcher s4m, PendingRequest req)
	{
		tracker = s4m;
		request = req;
	}

	@Override
	public final void run()
	{
		try
		{
			// While the dispatcher is paused this run does nothing, so the pending request is
			// neither stored nor sent.
			if (!tracker.paused)
			{
				tracker.persistRequest(request);

				if (DeviceGroupProvider.isNetworkConnected(tracker.context) && tracker.stackData != null)
				{
					// Sending and saving happen under the stackData lock, so the saved file
					// reflects the stack as it stands after sendQueue.
					synchronized (tracker.stackData)
					{
						final Stack<S4MRequest> listOfRequest = tracker.stackData.getListOfRequest();

						if (listOfRequest != null && listOfRequest.size() > 0)
						{
							tracker.sendQueue(listOfRequest);
						}
						if (tracker.context != null)
						{
							StackStorage.save(tracker.context, tracker.stackData);
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure, including Errors, is only printed so it never ends the background
			// thread.
			e.printStackTrace();
		}
	}
}
