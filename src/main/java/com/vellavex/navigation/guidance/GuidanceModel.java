/*
 * Connects GPS fixes to routing and on-screen guidance. startup fetches collaborators and
 * registers an anonymous PlatformListener. For each fix, that listener may advance a new
 * PromptManager built from the current one. It then updates the remembered map and routing fixes
 * and queues an executor task that builds a GuidanceSnapshot for the RouteListener. Route requests
 * go to ClientRouting through setDestination, startRoute2, stopRoute2 and terminateRoute2.
 * ClientRouting answers through the callback methods, which forward results to the
 * GuidanceListener from setDestination and decide when a reroute becomes an alert. startup must
 * run before the route methods, since it assigns router and executor.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.guidance.GuidanceAPIError;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.guidance.RouteBuffer;
import com.vellavex.navigation.audio.AudioPlayer;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.main.RouteRequestKey;
import com.vellavex.navigation.noop.NoOpListener;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.callback.StatusCallback;
import com.vellavex.navigation.platform.sensor.PlatformListener;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.navigation.route.ClientRouting;
import com.vellavex.navigation.route.RouteParams;
import com.vellavex.navigation.tts.VoicePrompts;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;

public class GuidanceModel implements Component, com.vellavex.navigation.route.RouteListener
{
	/* Track reroute count and average time in seconds in between 
	 * reroutes to determine when to send routing alerts
	 */
	private int rerouteCount = 0;
	/**
	 * Incremented in each onRouteStarted and compared with the reroute count in onStateChanged.
	 */
	private int routeMatchCount = 0;
	/**
	 * Seconds since the epoch; reset by setDestination and by each onRouteUpdated.
	 */
	private long routeStartTime = 0;
	/**
	 * Running mean, in whole seconds, of the intervals measured in onStateChanged; integer
	 * division truncates it.
	 */
	private long averageDeviation = 0;
	/**
	 * Reset to true by setDestination; the alert test in onStateChanged requires it.
	 */
	private boolean alertReroute = true;
	
	/** Guidance callback: onRouteChanged() and onGuidanceUpdate(). */
	RouteListener listener;

	/** Client side routing API. */
	ClientRouting router;
	
	/** Callback for routing results */
	GuidanceListener routeCallback;
	
	/**
	 * Used here only to play the recalculation voice prompt.
	 */
	private AudioPlayer routeManager;
	private GpsPositionProvider routeSource;
	/**
	 * Replaced by the GPS listener and read inside executor tasks; volatile makes each replacement
	 * visible to readers.
	 */
	volatile PromptManager route;

	/** GPS position updates from platform. */
	private PlatformListener gpsListener;
	
	/** Queue events from gps to be handled in a safe thread. */
	ControlledExecutor executor;
	
	/**
	 * Flushed once after each GPS fix is handled.
	 */
	NoOpListener positionMonitor;
	
	/** Monitor the speed of the guidance updates. */
	StatusCallback profiler;
	
	/** Current guidance status, updated on every position update. */
	GuidanceStatus guidanceInfo;
	
	/**
	 * When true, each GPS fix advances the route; startRoute2 and onRouteStarted set it, and only
	 * the setter changes it.
	 */
	boolean forwardToMapMatching; 
	public final void setForwardToMapMatching2(final boolean flag)
	{
		Log.info(Log.GUIDANCE_MODEL, ">setForwardToMapMatching(" + flag + ")");
		this.forwardToMapMatching = flag;
	}
	
	/**
	 * Last stable, non-pulse fix; kept while later fixes are not stable.
	 */
	LocationFix routingFix;

	/**
	 * Last valid, non-pulse fix; kept while later fixes are not valid.
	 */
	LocationFix mapFix;
	
	public void startup(final IocContainer container)
	{
		this.routeManager = container.get(AudioPlayer.class);
		this.routeSource = container.get(GpsPositionProvider.class);
		this.router = container.get(ClientRouting.class);
		this.executor = Platform.getApi(Dispatcher.class).createExecutor();
		this.positionMonitor = container.get(NoOpListener.class);
		this.profiler = Platform.getApi(StatusCallback.class);
		
		// An empty snapshot, so the first queued task can cast guidanceInfo and read its null
		// route.
		this.guidanceInfo = new GuidanceSnapshot();
		Log.info(Log.GUIDANCE_MODEL, "guidanceInfo : " + guidanceInfo);
		
		this.gpsListener = new PlatformListener() {
			public final void onEvent(final LocationFix fix)
			{
				// Each profiler label call is closed by onComplete in the matching finally, even
				// when the body throws.
				profiler.onError("Guidance.Model.gps");
				try
				{
					if (Log.GUIDANCE_MODEL.debugEnabled())
					{
						Log.debug(Log.GUIDANCE_MODEL, "gpsEvent()" + (forwardToMapMatching ? " +mapmatch" : "") + fix);
					}
					
					if (forwardToMapMatching)
					{
						try
						{
							if (route != null)
							{
								// The fix is applied to a new PromptManager built from the current
								// one, and route is replaced only after onGpsEvent returns, so a
								// RuntimeException leaves route unchanged.
								PromptManager newRoute = new PromptManager(route);

								// Without a valid matcher on the fix, fall back to the router's one
								if(fix.matcher == null || !fix.matcher.hasGraph()) 
								{
									// The fix's edges are cleared and its original matcher is kept
									// as secondary before the router's snapshot takes its place.
									fix.prevEdge = null;
									fix.edge = null;
									fix.secondaryMatcher = fix.matcher;
									fix.matcher = router.getSnapshot();
									Log.info(Log.GPS, "gpsEvent.hack??" + fix);
								}
								
								newRoute.onGpsEvent(fix);
								route = newRoute;
								
								if (Log.GUIDANCE_MODEL.debugEnabled())
								{
									Log.debug(Log.GUIDANCE_MODEL, "routing = " + Integer.toHexString(route.hashCode()));
								}
								
								// The destination check runs later on the executor and reads route
								// at that time, which may be a newer value.
								executor.execute(new Runnable() {
									public void run() 
									{
										if(route.isDestinationReached())
										{
											routeCallback.onUpdate();	
										}
									}
								});
							}
							else
							{
								Log.warn(Log.GUIDANCE_MODEL, "RoutingScreen.handleGpsEvent: route is null");
							}
						}
						catch(RuntimeException e )
						{       
							Log.error(Log.GUIDANCE_MODEL, "RoutingScreen.handleGpsEvent() exception: ", e);
						}
					}

					// Pulse fixes never replace mapFix or routingFix.
					if (fix.isValidFix() && !fix.pulse)
					{
						if (mapFix == null)
						{
                              Log.debug(Log.GUIDANCE_MODEL, "    --> VALID FOR MAP");
						}
						mapFix = fix;
					}
					
					if (fix.isStableFix() && !fix.pulse)
					{
                        if (routingFix == null)
                        {
                              Log.debug(Log.GUIDANCE_MODEL, "    --> VALID FOR ROUTING");
                        }
						routingFix = fix;
					}
					
					if (Log.debugEnabled(Log.GUIDANCE_MODEL))
					{
						Log.debug(Log.GUIDANCE_MODEL, "    isPulse:     " + fix.pulse);
						Log.debug(Log.GUIDANCE_MODEL, "    map:     " + String.valueOf(mapFix));
						Log.debug(Log.GUIDANCE_MODEL, "    routing: " + String.valueOf(routingFix));
						
						final StringBuilder logBuffer = new StringBuilder();   
						logBuffer.append(fix);
						if (guidanceInfo.hasPrompt())
						{
							logBuffer.append("\n\t GuidanceInfo dist crossing: " + guidanceInfo.getDistanceToManeuver() + "m,  dist dest:" + guidanceInfo.getDistanceToDestination() + "m)");			 
							logBuffer.append("\n\t" + (((GuidanceSnapshot)guidanceInfo).route.maneuverInstructions)); 
						}            
						Log.debug(Log.GUIDANCE_MODEL, "guidance prompt: " + logBuffer.toString());
					}
					
					// The queued task captures these new objects rather than the fields. A copy is
					// null when the remembered fix is absent or no longer valid or stable.
					final LocationFix fixCopy = new LocationFix(fix);
					final LocationFix mapCopy = (mapFix != null && mapFix.isValidFix()) ? new LocationFix(mapFix) : null;
					final LocationFix routingCopy = (routingFix != null && routingFix.isStableFix()) ? new LocationFix(routingFix) : null;

					executor.execute(new Runnable() {
						public final void run()
						{
							profiler.onError("Guidance.Model.buildInfo");
							try
							{
								if (listener != null)
								{
									GuidanceSnapshot guidance = new GuidanceSnapshot();
									guidance.gpsFix = fixCopy;
									guidance.mapFix = mapCopy;
									guidance.routingFix = routingCopy;
									// routeActive is filled from router.isRerouting().
									guidance.routeActive = router.isRerouting();
									
									// route is read when the task runs, not when the fix arrived.
									guidance.route = route;
 
									GuidanceSnapshot oldGuidance = (GuidanceSnapshot)guidanceInfo;
									// When the old and new routes return the same position object
									// (reference equality), the existing RouteBuffer is reused
									// rather than rebuilt.
									if (oldGuidance.route != null && oldGuidance.route.getGpsPosition() == guidance.route.getGpsPosition())
									{
										guidance.instructions = oldGuidance.instructions;
									}
									else if (guidance.route != null)
									{
										if (guidance.route.getGpsPosition() != null)
										{
											guidance.instructions = new RouteBuffer(guidance.route.getGpsPosition());
										}
										else
										{
											guidance.instructions = null;
										}
									}
									else
									{
										guidance.instructions = null;
									}
									
									// guidanceInfo is replaced before the listener is called, so
									// the next task compares against this snapshot.
									guidanceInfo = guidance;
									
									listener.onGuidanceUpdate(guidance);
								}
							}
							finally
							{
								profiler.onComplete();
							}
						}
					});
					
					// Runs right after queueing, without waiting for the task.
					positionMonitor.flush();
				}
				finally
				{
					profiler.onComplete();
				}
			}
			
			public void onReady()
			{
				// Posted to the same executor, so route-change notices keep their order relative
				// to guidance updates.
				executor.execute(new Runnable() {
					public void run()
					{
						if (listener != null)
						{
							listener.onRouteChanged();
						}
					}
				});
			}
		};
		// Registered last, after every field the listener reads has been assigned.
		this.routeSource.addGpsListener(gpsListener);
	}
	
	public void shutdown()
	{
		this.routeSource.removeGpsListener(gpsListener);
	}
	
	public final void setListener(final RouteListener listener)
	{
		this.listener = listener;
	}
	
	@Deprecated
	public final PromptManager getRoute()
	{
		return this.route;
	}

	public final void setDestination(final Waypoint endPoint, final RouteRequestKey options, GuidanceListener listener)
	{
		Log.info(Log.GUIDANCE_MODEL, ">newDestination() '" + endPoint.title);
		
		this.routeCallback = listener;
		// This model is passed as the routing listener, so results arrive through onRouteStarted,
		// onRouteUpdated, onStateChanged and onError.
		this.router.newDestination2(endPoint, new RouteParams(options.units, 
				                                             options.routeMode, 
				                                             options.routeOptions,  
				                                             options.hybridMode, 
				                                             options.fallbackHybridMode,
				                                             options.startAddress, 
				                                             options.destinationAddress), this);
		// Resetting the counters and start time begins fresh reroute statistics for the new
		// destination.
		rerouteCount = 0;
		routeMatchCount = 0;
		routeStartTime = System.currentTimeMillis()/1000;
		averageDeviation = 0;
		alertReroute = true;
		
		Log.info(Log.GUIDANCE_MODEL, "<newDestination()");
	}
	
	public final void startRoute2(LocationFix origin)
	{
		Log.info(Log.GUIDANCE_MODEL, ">startRoute(origin)");
		
		// An empty PromptManager is installed before routing starts, so forwarded GPS fixes have a
		// route to advance.
		route = new PromptManager();
		router.startRoute3(origin);
		setForwardToMapMatching2(true);
		
		Log.info(Log.GUIDANCE_MODEL, "<startRoute(origin)");
	}

	public final void stopRoute2()
	{
		Log.info(Log.GUIDANCE_MODEL, ">stopRoute()");
		router.stopRoute3();
		
		Log.info(Log.GUIDANCE_MODEL, "<stopRoute()");
	}
	
	public final void terminateRoute2()
	{
		Log.info(Log.GUIDANCE_MODEL, ">terminateRoute()");
		router.terminate2();
		
		// Clear the prompt
		if (this.route != null)
		{
			// Clearing lookAheadEdge makes hasPrompt false on later snapshots.
			this.route.lookAheadEdge = null;
		}
		
		Log.info(Log.GUIDANCE_MODEL, "<terminateRoute()");
	}

	public final void onRouteStarted()
	{
		this.executor.shutdown();
		
		Log.info(Log.GUIDANCE_MODEL, ">routeAvailable()");
		
		// A local reference, so both edges are set on the same object even if the GPS listener
		// replaces route meanwhile.
		final PromptManager route = this.route;
		if (this.router.hasClientRouting())
		{
			final Route2 client = this.router.getSnapshot().activeGraph();
			if (client != null && client.edges.length > 0)
			{
				// The edge at index auxEdgeCount becomes both current and look-ahead edge;
				// auxEdgeCount must be below edges.length.
				final RouteLink edge2 = client.edges[client.auxEdgeCount];
				route.currentEdge = route.lookAheadEdge = edge2;
			}
		}
		
		this.setForwardToMapMatching2(true);
		this.routeMatchCount++;
		
		Log.info(Log.GUIDANCE_MODEL, "routeMatchesCnt=" + this.routeMatchCount);

		this.routeCallback.onFinished();
		Log.info(Log.GUIDANCE_MODEL, "<routeAvailable()");
	}

	public final void onStateChanged(boolean reroute)
	{
		this.executor.shutdown();
		
		long rerouteSeconds = System.currentTimeMillis()/1000 - routeStartTime;
		// Example: with rerouteCount 2, an average of 30 and an interval of 60, the result is
		// (30*2+60)/3 = 40.
		averageDeviation = ((averageDeviation*rerouteCount + rerouteSeconds)/(rerouteCount+1));
		Log.info(Log.GUIDANCE_MODEL, "reroutesCnt=" + rerouteCount +
								     " interval=" + rerouteSeconds +
				                     " avgRerouteInterval=" + averageDeviation + 
				                     " routeMatchesCnt=" + this.routeMatchCount +
				                     " alertReroute=" + alertReroute);
		
		// Many quick reroutes that rarely match the route
		final int maxRerouteCount = 10;
		final int deviationOffRoute = 10;
		final int maxDeviation = 120;
		// rerouteCount is only raised in onRouteUpdated, so +1 counts this reroute. Example:
		// rerouteCount 10, routeMatchCount 0 and an average of 50 give 11>10, 50<120 and 11-0>10,
		// so with alertReroute set the alert fires.
		if (  rerouteCount + 1 > maxRerouteCount 
		   && averageDeviation < maxDeviation 
		   && (rerouteCount + 1) - routeMatchCount > deviationOffRoute 
		   && alertReroute) 
		{
			routeCallback.onStateChanged(true);
		}
		else
		{
			// The voice prompt plays only on this non-alert path, and only when reroute is true.
			if(reroute) this.routeManager.play("recalculateroute", VoicePrompts.lookup("recalculateroute"));
			this.routeCallback.onStateChanged(false);
		}
	}

	/**
	 * Closes the previous interval; the reroute count and start time feed the average in
	 * onStateChanged.
	 * The reroute's route is then available, as a started route is.
	 */
	public final void onRouteUpdated()
	{
		this.rerouteCount++;
		this.routeStartTime = System.currentTimeMillis()/1000;
		this.routeCallback.onFinished();
	}

	public final void onError(final int status, final String message)
	{
		this.executor.shutdown();
		Log.warn(Log.GUIDANCE_MODEL, "initial route failed with code " + status + " " + message);
		
		GuidanceAPIError error;
		
		switch (status)
		{
			case 600:
				error = GuidanceAPIError.ROUTE_FAILED_SERVER_ERROR;
				break;
			case 601:
				error = GuidanceAPIError.ROUTE_FAILED_NETWORK;
				break;
			case 602:
				error = GuidanceAPIError.ROUTE_FAILED_ACCESS_DENIED;
				break;
			case 611:
			case 613:
				error = GuidanceAPIError.ROUTE_FAILED_NOT_AUTHORIZED;
				break;
			case 617:
				error = GuidanceAPIError.ROUTE_FAILED_INVALID_ORIGIN;
				break;
			case 618:
				error = GuidanceAPIError.ROUTE_FAILED_INVALID_DESTINATION;
				break;
			case 619:
				error = GuidanceAPIError.ROUTE_FAILED_INVALID_ROUTE;
				break;
			case 620:
			case 622:
				error = GuidanceAPIError.ROUTE_FAILED_PROTOCOL_ERROR;
				break;
			// Status 305 returns without notifying routeCallback.
			case 305:
				return;
			default:
				// Unknown codes are logged and reported as a protocol error.
				Log.error(Log.SETUP_WIZARD, "serverError called with unknown error code " + status + " " + message);
				error = GuidanceAPIError.ROUTE_FAILED_PROTOCOL_ERROR;
				break;
		}
		
		this.routeCallback.onError(error);
	}
}
