/*
 * A LinearLayout panel that offers up to three routes to the guidance destination: the current
 * route and alternatives returned by the engine, shown as selectable sections over an embedded
 * map. start() registers the listeners and builds the map, and once the map has initialised,
 * onRouteUpdate turns each new guidance route into a polyline on a background JumpLookupTask. The
 * first polyline fills routes[0] and starts a 30-second route request timer. The alternative-route
 * response appends the alternatives, stops that timer and starts a 60-second ETA refresh whose
 * answers land in onGetEta. stop() undoes start() and leaves flags so that a later start() can
 * resume the same list of routes.
 */
package com.fenlerix.android.jump.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ClickButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.time.Clock;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.alertoverlay.RouteOverlayController;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.RouteUpdateListener;
import com.fenlerix.android.jump.utils.PolylineBuffer;
import com.fenlerix.android.jump.utils.RouteCorridor;
import com.fenlerix.android.jump.view.component.JumpAlertDialog;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.android.jump.view.component.OnTextEventListener;
import com.fenlerix.android.jump.view.component.SearchBar;
import com.fenlerix.android.jump.view.map.VellaVexMapView;
import com.fenlerix.android.jump.view.map.MainThreadEventQueuer;
import com.fenlerix.android.n3.view.page.Nav;
import com.fenlerix.android.ui.broadcast.CountListener;
import com.fenlerix.android.ui.broadcast.DayNightModeChangedBroadcastReceiver;
import com.fenlerix.library.common.listener.guidance.GuidanceAlternativeCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.guidance.RouteBuffer;
import com.vellavex.maplib.LaunchState;
import com.vellavex.maplib.MapViewSurface;
import com.vellavex.navlib.NavConfig;
import com.vellavex.navlib.NavController;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.priretia.routing.model.Waypoint;
import com.rennorex.android.layout.TextImageButton;
import com.rennorex.location.LatLon;
import com.rennorex.location.Location;

import eu.rennorex.android.location.LocationConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class JumpToSection extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, LocationListener2, RouteUpdateListener, OnTextEventListener,
        CountListener, GuidanceAlternativeCurrentRouteResponseListener, GuidanceCurrentRouteResponseListener, GuidanceGetEtaListener, ThemeListener {

	private final SharedPreferencesSettings coyoteService = CoyoteApplication.getInstance().getPreferences();

	private LinearLayout guidanceFrame;
	private SearchBar searchBar;
	private ImageButton shareButton;
	private TextImageButton goButton;
	private ClickButton stopButton;
	private ImageView backgroundImage;
	private ImageView mapOverlayView;
	LinearLayout[] sectionLayouts;
	TextView[] sectionTimes;
	TextView[] sectionDistances;
	private FrameLayout firstSectionIconLayout;
	LinearLayout loadingSection;
	private LinearLayout resultSection;

	private ImageView[] sectionIcons;
	private TextView[] sectionTexts;
	private TextView calculatingText;

	/**
	 * One-based number of the highlighted section; the matching route is
	 * routes.get(selectedSection - 1), so section 1 is always the current guidance route.
	 */
	int selectedSection = 1;

	private DayNightModeChangedBroadcastReceiver dayNightReceiver;

	VellaVexMapView mapView;
	NavController navController;
	RouteOverlayController mapOverlay;

	/**
	 * Index 0 holds the current route built by JumpLookupTask; indexes 1 and up hold alternatives
	 * appended by onAlternativeCurrentRouteResponse.
	 */
	List<PolylineBuffer> routes;

	boolean mapReady;
	private boolean nightMode;
	private boolean trafficEnabled;
	private RouteBuffer currentRoute;
	/**
	 * Set from state.getGeometry() on the first active route and used as the end point of every
	 * route and ETA request.
	 */
	Waypoint userPosition;

	private LocationBroadcastReceiver locationReceiver;

	/**
	 * First location fix received; once set, the location receiver is unregistered and later fixes
	 * are ignored.
	 */
	Location location;
	/**
	 * Lookup still running for the latest route; cancelled when a newer route arrives or on
	 * stop().
	 */
	JumpLookupTask routeTask;
	/**
	 * Runs the route requests every 30 seconds until a response, an error or stop() cancels it.
	 */
	Timer etaTimer;
	/**
	 * Set by stop() while the request timer was running, so that start() restarts it.
	 */
	private boolean routeRequestsPending;
	/**
	 * Server ETA as a Date built from seconds; null makes onRouteUpdate use the locally remaining
	 * time.
	 */
	private Date etaDate;
	Handler handler;
	Runnable refreshTask;

	/**
	 * Set on each start() and put before every ETA request id, so that onGetEta can map a response
	 * to a section and skip ids from other sessions.
	 */
	String requestPrefix;

	/**
	 * Builds the polyline of the given route, starting at the segment that contains the given position.
	 */
	static PolylineBuffer buildPolyline(GuidanceStatus state, LatLon position) {
		// The route buffer holds points as a longitude double followed by a latitude double; the
		// count is capped by the buffer limit so that a short buffer is never read past its end.
		RouteBuffer route = state.getInstructions();
		ByteBuffer buffer = route.getBuffer();
		// Each point takes two doubles (16 bytes)
		int pointCount = Math.min(route.getPointCount(), buffer.limit() / 16);
		int end = pointCount * 16;
		((Buffer) buffer).position(0);
		int offset = 0;
		// Walks the segments from the first point and stops at the first one whose corridor
		// contains the position, moving offset back to that segment's start point. Example with
		// points P0 to P4 (end 80): P0 is read, offset 16; P0-P1 misses, offset 32; P1-P2 matches,
		// offset becomes 16, so startIndex is 1 and the polyline starts at P1.
		if (pointCount > 0) {
			double prevLon = buffer.getDouble();
			double prevLat = buffer.getDouble();
			offset = 16;
			while (offset < end && buffer.remaining() >= 16) {
				double lon = buffer.getDouble();
				double lat = buffer.getDouble();
				if (new RouteCorridor(new LatLon(prevLat, prevLon), new LatLon(lat, lon)).isNearSegment(position)) {
					offset -= 16;
					break;
				}
				offset += 16;
				prevLat = lat;
				prevLon = lon;
			}
			// If no segment matched, offset reaches end, and the whole route is kept from point 0;
			// the same reset happens when fewer than 16 bytes remain after the loop.
			if (offset >= end || buffer.remaining() < 16) {
				offset = 0;
			}
		}
		int startIndex = offset / 16;
		return new PolylineBuffer(state.getGeometry().name, state.getDistanceToDestination(),
				(int) (state.getPosition().timestamp / 1000L), buffer, startIndex, pointCount - startIndex,
				CoyoteGuidance.getInstance().getRouteId());
	}

	public JumpToSection(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}

	public JumpToSection(Context context) {
		super(context);
		initViews(context);
	}

	public JumpToSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// The layout must be inflated before any findViewById below can find its children.
		inflate(context, R.layout.jump_to_section, this);

		this.routes = new ArrayList<PolylineBuffer>();
		guidanceFrame = (LinearLayout) findViewById(R.id.guidance_frame);
		searchBar = (SearchBar) findViewById(R.id.search_bar);

		// These five arrays run in parallel: entry i belongs to section i + 1.
		sectionLayouts = new LinearLayout[] {
				(LinearLayout) findViewById(R.id.first_section_layout),
				(LinearLayout) findViewById(R.id.second_section_layout),
				(LinearLayout) findViewById(R.id.third_section_layout) };
		sectionTexts = new TextView[] {
				(TextView) findViewById(R.id.first_section_text),
				(TextView) findViewById(R.id.second_section_text),
				(TextView) findViewById(R.id.third_section_text) };
		sectionIcons = new ImageView[] {
				(ImageView) findViewById(R.id.first_section_icon),
				(ImageView) findViewById(R.id.second_section_icon),
				(ImageView) findViewById(R.id.third_section_icon) };
		sectionTimes = new TextView[] {
				(TextView) findViewById(R.id.first_section_time),
				(TextView) findViewById(R.id.second_section_time),
				(TextView) findViewById(R.id.third_section_time) };
		sectionDistances = new TextView[] {
				(TextView) findViewById(R.id.first_section_distance),
				(TextView) findViewById(R.id.second_section_distance),
				(TextView) findViewById(R.id.third_section_distance) };
		backgroundImage = (ImageView) findViewById(R.id.jumpto_background);
		mapOverlayView = (ImageView) findViewById(R.id.jumpto_map_overlay);
		stopButton = (ClickButton) findViewById(R.id.jumpto_stop_guidances);
		goButton = (TextImageButton) findViewById(R.id.jumpto_go);
		shareButton = (ImageButton) findViewById(R.id.jumpto_share_route);
		loadingSection = (LinearLayout) findViewById(R.id.loading_section_layout);
		resultSection = (LinearLayout) findViewById(R.id.result_section_layout);
		firstSectionIconLayout = (FrameLayout) findViewById(R.id.first_section_icon_layout);
		calculatingText = (TextView) findViewById(R.id.calculating_text);
		calculatingText.setText(R.string.nav_calculating_route);

		stopButton.setOnClickListener(this);
		goButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Section 1 restarts the calculation of the current route; sections 2 and 3 start
				// guidance on the chosen alternative by name, and only when that route exists,
				// otherwise the tap does nothing.
				if (selectedSection == 1) {
					// Route 1 : the current route
					CoyoteGuidance.getInstance().startCalculation();
					JumpNavigator.finishWithResult((Activity) getContext());
				} else if ((selectedSection - 1) < routes.size()) {
					// Routes 2 and 3 : other routes
					CoyoteGuidance.getInstance().startRoute(userPosition, routes.get(selectedSection - 1).name);
					JumpNavigator.finishWithResult((Activity) getContext());	
				}
			}
		});

		for (int i = 0; i < sectionLayouts.length; i++) {
			sectionLayouts[i].setOnClickListener(this);
		}

		// Both receivers are only created here; start() registers them and stop() unregisters
		// them.
		locationReceiver = new LocationBroadcastReceiver(this);
		dayNightReceiver = new DayNightModeChangedBroadcastReceiver(this);

		handler = new Handler();
		// Requests an ETA for each alternative (routes from index 1), from the sticky location
		// intent to userPosition, then posts itself again 60 seconds later until stop() or a new
		// alternative response removes it.
		refreshTask = new Runnable() {
			@Override
			public void run() {

                GuidanceGetEtaRequest reqs[] = new GuidanceGetEtaRequest[routes.size() - 1];

				LocationModel locationModel = LocationConverter.toLocationModel(((LocationIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("LocationIntent")).getLocation());

				for (int i = 1; i < routes.size(); i++) {
					PolylineBuffer route = routes.get(i);
                    // The id is requestPrefix followed by the route index; with prefix "123" route
                    // 2 gets "1232", which onGetEta parses back to 2 and writes into
                    // sectionTimes[2].
                    reqs[i - 1] = new GuidanceGetEtaRequest(
                            requestPrefix + String.valueOf(i), //id
                            route.name, //route_name
							locationModel, //start
                            new LocationModel(userPosition.latitude(),userPosition.longitude()), //end
                            route.priority //priority
                    );
                }

				CoyoteApplication.getInstance().getEngine().requestEta(reqs);
				handler.postDelayed(refreshTask, 60000);
			}
		};
		mapOverlay = new RouteOverlayController();
	}

	public final void start() {
		searchBar.startListening();
        // A new prefix per session means ETA answers to requests made before stop() no longer
        // match in onGetEta.
        requestPrefix = Long.toString(Clock.now());

		final ThemeManager tm = CoyoteApplication.getInstance().getThemeManager();
		tm.addListener(JumpToSection.this);

		CoyoteServiceFacade service = CoyoteApplication.getInstance().getEngine();
		service.registerGuidanceCurrentRouteListener(this);
		service.registerGuidanceEtaListener(this);
		service.registerGuidanceAlternativeRouteListener(this);

		CustomLocalBroadcastManager customLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();
		// The location receiver is only needed until the first fix; once a fix exists it is not
		// registered again.
		if (location == null) {
			customLocalBroadcastManager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
		}

		customLocalBroadcastManager.registerReceiver(dayNightReceiver, DayNightModeChangedBroadcastReceiver.createIntentFilter());
		trafficEnabled = false;

		// Resumes the ETA refresh for routes kept from an earlier session.
		if (routes != null && routes.size() > 0) {
			handler.postDelayed(refreshTask, 60000);
		}
		// With the routes cleared meanwhile, the first new polyline starts the requests again.
		if (routeRequestsPending && !routes.isEmpty()) {
			startRouteRequestTimer();
		}
		// Cleared after the check so that the next stop() decides afresh.
		routeRequestsPending = false;

		searchBar.setListener(this);

		// The map is built once per start/stop cycle; stop() sets mapView back to null, so each
		// start() builds a new one.
		if (mapView == null) {
			final ViewGroup mapPlaceHolder = (ViewGroup) findViewById(R.id.jumpto_map_placeholder);

			final Context ctx = getContext();

			mapView = new VellaVexMapView(ctx);
			// Added at index 0 because stop() removes the map with removeViewAt(0).
			mapPlaceHolder.addView(mapView, 0);

			navController = new NavController(mapView, new MainThreadEventQueuer(ctx));

			LaunchState launchState = CoyoteApplication.getAppUtils().createLaunchState(ctx, true, 5);

			final String mapDir = CoyoteApplication.getInstance().getThemeManager().getMapDir();
			final NavConfig navConfig = CoyoteGuidance.getInstance().createNavConfig(true, true, mapDir);
			navController.init(launchState, navConfig);

			// The route listener is added only after the map has initialised, so onRouteUpdate
			// cannot draw on a map that is not ready.
			mapView.setMapInitListener(new MapViewSurface.MapInitListener() {

				@Override
				public void onMapInit(boolean success) {
					mapReady = true;

					final ThemeManager tm = CoyoteApplication.getInstance().getThemeManager();
					// Nav.currentThemeKey is static and shared, so the map paths are reloaded only
					// when the theme differs from the one last applied.
					if (!Nav.currentThemeKey.equals(tm.getThemeName())) {
						navController.updateMapPropertiesAndPaths(tm.getMapText(), tm.getMapDir(), tm.getArrowDir());
						Nav.currentThemeKey = tm.getThemeName();
					}
					// Start map rendering
					mapView.onResume();
					CoyoteGuidance.getInstance().addRouteListener(JumpToSection.this);
					mapOverlay.attach(navController, mapView, AlertMapDisplayProfile.DisplayTypeMode.DETAIL);
				}
			});
		}
	}

	public final void stop() {
		searchBar.stopListening();

		final CoyoteApplication app = CoyoteApplication.getInstance();
		final ThemeManager tm = app.getThemeManager();
		tm.removeListener(this);

		CoyoteServiceFacade service = app.getEngine();
        service.unregisterGuidanceCurrentRouteListener(this);
        service.unregisterGuidanceEtaListener(this);
        service.unregisterGuidanceAlternativeRouteListener(this);

		CustomLocalBroadcastManager customLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();
		customLocalBroadcastManager.unregisterReceiver(locationReceiver);
		customLocalBroadcastManager.unregisterReceiver(dayNightReceiver);

		// Everything here assumes start() created the map; without it only the listeners,
		// receivers and timers are released.
		if (mapView != null) {
			CoyoteGuidance.getInstance().removeRouteListener(this);

			mapReady = false;
			navController.clearDestination();
			navController.clearRoute();

			final ViewGroup mapPlaceHolder = (ViewGroup) findViewById(R.id.jumpto_map_placeholder);
				mapView.setMapInitListener(null);
				mapView.onPause();

				// Removes the map view that start() inserted at index 0 of the placeholder.
				mapPlaceHolder.removeViewAt(0);

				mapView = null;
				navController = null;

				// With currentRoute null, the next start() treats the first active route as new:
				// it sets the destination and runs a fresh lookup.
				this.currentRoute = null;
                mapOverlay.detach();
		}

		if (routeTask != null) {
			routeTask.cancel(true);
		}
		// Stops the 60-second ETA refresh; if the route request timer was still running it is
		// cancelled and marked pending, so start() can restart it.
		handler.removeCallbacks(refreshTask);
		if (etaTimer != null) {
			routeRequestsPending = true;
			cancelRefreshTimer();
		}
		searchBar.stopListening();
	}

	public final void clearRoutes() {
		// After this, the next polyline from onRouteUpdate goes to index 0 and starts the route
		// requests again.
		routes.clear();
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
            case R.id.first_section_layout:
                selectSection(1, false);
                CoyoteSoundManager.onSettingsChanged();
                break;
            case R.id.second_section_layout:
                selectSection(2, false);
                CoyoteSoundManager.onSettingsChanged();
                break;
            case R.id.third_section_layout:
                selectSection(3, false);
                CoyoteSoundManager.onSettingsChanged();
                break;
            case R.id.jumpto_stop_guidances:
                CoyoteSoundManager.playJumpOffBip();
                CoyoteGuidance.getInstance().stop();
                JumpNavigator.finishWithResult((Activity) getContext());
                break;
        }
	}

	/**
	 * force redraws even when the section is unchanged, which the alternative-route response needs
	 * after the list of routes has grown.
	 */
	private void selectSection(int section, boolean force) {
		if (selectedSection == section && !force) {
			return;
		}
		selectedSection = section;

		ThemeManager tm = CoyoteApplication.getInstance().getThemeManager();
		updateSectionColors(tm);

		// Select route on map
		int index = selectedSection;
		// A route is drawn only if the section has a matching entry and the map still exists; the
		// old route is cleared first so that only the selected one is shown.
		if (this.routes.size() >= index && this.navController != null) {
			navController.clearRoute();
			PolylineBuffer route = this.routes.get(index - 1);
            mapOverlay.updateRoute(route.points);
            navController.setNewRoute(route.getDirectBuffer(), route.startIndex, route.endIndex, true, true, 1F, 0.65F);
		}
	}

	private void updateSectionColors(ThemeManager tm) {
		for (int i = 0; i < sectionLayouts.length; i++) {
			int index = i + 1;
			sectionTexts[i].setTextColor(selectedSection == index ? tm.getColor("RouteDetailSelectedSectionColor") : tm.getColor("RouteDetailSectionColor"));
			sectionIcons[i].setImageDrawable(selectedSection == index ? tm.getDrawable("RouteDetailSectionNumberBackgroundSelected") : tm.getDrawable("RouteDetailSectionNumberBackground"));
			sectionTimes[i].setTextColor(selectedSection == index ? tm.getColor("RouteDetailSelectedSectionTextColor") : tm.getColor("RouteDetailSectionTextColor"));
			sectionDistances[i].setTextColor(selectedSection == index ? tm.getColor("RouteDetailSelectedSectionTextColor") : tm.getColor("RouteDetailSectionTextColor"));
		}

		// The layout follows the number of routes: 0 shows the loading section, 1 a single
		// full-width section without its number icon, 2 left and right sections, 3 left, centre
		// and right; sizes above three match no case and leave the layout as it was.
		switch (routes.size()) {
		case 0:
			loadingSection.setVisibility(View.VISIBLE);
			resultSection.setVisibility(View.GONE);
			loadingSection.setBackgroundDrawable(tm.getDrawable("RouteSectionBackground"));
			break;
		case 1:
			loadingSection.setVisibility(View.GONE);
			resultSection.setVisibility(View.VISIBLE);
			// First icon should be empty
			firstSectionIconLayout.setVisibility(View.GONE);
			sectionLayouts[0].setBackgroundDrawable(tm.getDrawable("RouteSectionBackground"));
			sectionLayouts[1].setVisibility(View.GONE);
			sectionLayouts[2].setVisibility(View.GONE);
			break;
		case 2:
			loadingSection.setVisibility(View.GONE);
			resultSection.setVisibility(View.VISIBLE);
			firstSectionIconLayout.setVisibility(View.VISIBLE);
			sectionLayouts[0].setBackgroundDrawable(selectedSection == 1 ? tm.getDrawable("RouteDetailLeftSectionSelected") : tm.getDrawable("RouteDetailLeftSection"));
			sectionLayouts[1].setBackgroundDrawable(selectedSection == 2 ? tm.getDrawable("RouteDetailRightSectionSelected") : tm.getDrawable("RouteDetailRightSection"));
			sectionLayouts[2].setVisibility(View.GONE);
			break;
		case 3:
			loadingSection.setVisibility(View.GONE);
			resultSection.setVisibility(View.VISIBLE);
			firstSectionIconLayout.setVisibility(View.VISIBLE);
			sectionLayouts[0].setBackgroundDrawable(selectedSection == 1 ? tm.getDrawable("RouteDetailLeftSectionSelected") : tm.getDrawable("RouteDetailLeftSection"));
			sectionLayouts[1].setBackgroundDrawable(selectedSection == 2 ? tm.getDrawable("RouteDetailCenterSectionSelected") : tm.getDrawable("RouteDetailCenterSection"));
			sectionLayouts[2].setBackgroundDrawable(selectedSection == 3 ? tm.getDrawable("RouteDetailRightSectionSelected") : tm.getDrawable("RouteDetailRightSection"));
			break;
		}

	}

	@Override
	public final void onRouteUpdate(GuidanceStatus state) {
		// Updates are ignored until the map has initialised and after stop().
		if (!mapReady || mapView == null) {
			return;
		}

		// ETA in route info has changed
		if (state.getArrivalTime() != null) {
			int correctionSeconds;
			// ETA calculated by server
			if (etaDate != null) {
				// Seconds from the update's timestamp, corrected by the clock offset, to the
				// server ETA. The correction is its difference from the locally remaining time,
				// which is added back before converting to minutes.
				long remainingSeconds = ((etaDate.getTime() - (state.getPosition().timestamp - Clock.getOffset())) / 1000);
				correctionSeconds = (int) remainingSeconds - state.getRemainingTime();
			} else {
				correctionSeconds = 0;
			}
			// Adding the correction back turns the sum into the server's remaining seconds.
			// Example: etaDate 1,000,000 ms, timestamp 400,000 ms, offset 0 gives 600 s; with 540
			// s remaining locally the correction is 60, so eta is (60 + 540) / 60 = 10 minutes,
			// and integer division drops any remaining seconds.
			int eta = (correctionSeconds + state.getRemainingTime()) / 60;
			sectionTimes[0].setText(formatEta(eta));

			int dist = state.getDistanceToDestination();
			// A distance of zero or less leaves the previous text in place.
			if (dist > 0) {
				sectionDistances[0].setText(formatDistance(dist));
			}
		}

		if (state.isRouteActive()) {
            RouteBuffer route = state.getInstructions();
            // currentRoute is null only for the first active route after start() or stop(), so the
            // compass, traffic and destination are set once per session.
            if (currentRoute == null) {
                mapView.setCompassVisible(false);
                mapView.setTrafficEnabled(trafficEnabled, true);

                // Set destination only once on new route

                userPosition = state.getGeometry();
                navController.setDestination((float) userPosition.latitude(), (float) userPosition.longitude());
            }

            // The check uses object identity: a new lookup runs only when guidance hands over a
            // different route buffer and a location fix exists.
            if (currentRoute != route && location != null) {
                currentRoute = route;

                // Cancel previous calculation and start a new one
                if (routeTask != null) {
                    routeTask.cancel(true);
                }

                routeTask = new JumpLookupTask(new ResultCallback() {
                    @Override
					public void onResult(PolylineBuffer polyline) {
						routeTask = null;
						if (routes.isEmpty()) {
							// Request to Server for update current route
							routes.add(polyline);

							startRouteRequestTimer();

						} else {
							routes.remove(0);
							routes.add(0, polyline);
						}
					}

				});
				// Only reached once location has been received.
				routeTask.execute(state, new LatLon(location.getLatitude(), location.getLongitude()));
			}
		}
	}

	@Override
	public final void onReroute() {
	}

	private void startRouteRequestTimer() {
		// Runs on the Timer's own thread: the first request goes out at once and then every 30000
		// ms, until a response, an error or stop() cancels the timer.
		etaTimer = new Timer();
		etaTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				GuidanceRouteRequest request = new GuidanceRouteRequest(
						LocationConverter.toLocationModel(location),
						new LocationModel(userPosition.latitude(),userPosition.longitude()), //end
						new int[] {7}, //filters
						CoyoteGuidance.getInstance().getRouteId() //routeId
				);
				CoyoteApplication.getInstance().getEngine().requestRoute(request, false, true);
			}
		}, 0, 30000);
	}

	private void cancelRefreshTimer() {
		// Cancels the timer and drops it; once etaTimer is null, further calls do nothing.
		if (etaTimer != null) {
			etaTimer.cancel();
			etaTimer.purge();
			etaTimer = null;
		}
	}

	@Override
	public final void onThemeChanged(ThemeManager themeManager, String themeKey, boolean firstTimeCall) {
		final ThemeManager tm = themeManager;

		// Applies the selected and unselected colours and backgrounds to the sections before the
		// theme's other drawables are set.
		updateSectionColors(tm);

		backgroundImage.setImageDrawable(tm.getDrawable("JumpToSectionBackgroundRoute"));

		StateListDrawable stateDrawable = StateListDrawableBuilder.create()
				.addState(tm.getDrawable("RouteDetailSharePressed"), StateListDrawableBuilder.State.PRESSED)
				.addState(tm.getDrawable("RouteDetailShare"), StateListDrawableBuilder.State.NOT_PRESSED)
				.build();
		shareButton.setImageDrawable(stateDrawable);

		stateDrawable = StateListDrawableBuilder.create()
				.addState(tm.getDrawable("RouteDetailGoPressed"), StateListDrawableBuilder.State.PRESSED)
				.addState(tm.getDrawable("RouteDetailGo"), StateListDrawableBuilder.State.NOT_PRESSED)
				.build();
		goButton.setImageDrawable(stateDrawable);

		stateDrawable = StateListDrawableBuilder.create()
				.addState(tm.getDrawable("JTSStopButtonPressed"), StateListDrawableBuilder.State.PRESSED)
				.addState(tm.getDrawable("JTSStopButton"), StateListDrawableBuilder.State.NOT_PRESSED)
				.build();
		stopButton.setBackgroundDrawable(stateDrawable);

		mapOverlayView.setBackgroundDrawable(tm.getDrawable("RouteDetailMapOverlay"));
		int textColor = tm.getColor("RouteDetailSectionTextColor");
		for (int i = 0; i < sectionLayouts.length; i++) {
			sectionTimes[i].setTextColor(textColor);
			sectionDistances[i].setTextColor(textColor);
		}

		goButton.setTextColor(tm.getColor("RouteDetailGoColor"));
		goButton.setTextColorPressed(tm.getColor("RouteDetailGoPressedColor"));

        // The first state matches while pressed, the second (negative attribute) while not
        // pressed.
        ColorStateList cslStop = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}},
                new int[]{tm.getColor("JTSStopPressedColor"), tm.getColor("JTSStopColor")});
        stopButton.setTextColor(cslStop);

		calculatingText.setTextColor(tm.getColor("RouteDetailSelectedSectionTextColor"));
	}

	static String formatEta(int eta) {
		String time = "";
		// Values under an hour become e.g. "45min" (negative values also take this branch, giving
		// "-3min"); 125 becomes "2h 05min", with the minutes padded to two digits.
		if (eta < 60) {
			time = String.valueOf(eta) + "min";
		} else {
			int h = eta / 60;
			int minute = eta - h * 60;
			time = String.format("%dh %02dmin", h, minute);
		}
		return time;
	}

	static String formatDistance(int dist) {
		// Short distances are rounded to coarser steps as they grow: 87 gives "90m", 230 gives
		// "250m", 740 gives "700m". From 1000 m on they show in km: 2345 gives "2.3km" (US locale
		// for the decimal point), and 12345 is rounded up to "13km".
		if (dist < 100) {
			return String.format("%dm", roundToStep(dist, 10));
		} else if (dist < 500) {
			return String.format("%dm", roundToStep(dist, 50));
		} else if (dist < 1000) {
			return String.format("%dm", roundToStep(dist, 100));
		} else if (dist < 10000) {
			return String.format(Locale.US, "%.1fkm", dist / 1000f);
		} else {
			return String.format("%dkm", (int) Math.ceil(dist / 1000f));
		}
	}

	private final static int roundToStep(int dist, int inc) {
		// Rounds to the nearest multiple of inc (23 with 10 gives 20, 25 gives 30); negative
		// results are clamped to 0.
		int out = Math.round((float) dist / inc) * inc;
		return out < 0 ? 0 : out;
	}

	@Override
	public void onCurrentRouteUpdated(GuidanceCurrentRouteResponse response) {
		// The response gives seconds, stored as milliseconds; with no ETA the field is cleared so
		// that onRouteUpdate falls back to the local remaining time.
		if (response.hasCurrentEta()) {
			this.etaDate = new Date(response.getCurrentEta() * 1000L);
		} else {
			this.etaDate = null;
		}
	}

	@Override
	public void onCurrentRouteError(GuidanceError error) {
	}

	@Override
	public final void onLocationChanged2(Location l) {
		// Only the first fix is kept; the receiver is unregistered right away, so the later fixes
		// it would deliver are not taken.
		if (location == null) {
			location = l;
			CustomLocalBroadcastManager.getInstance().unregisterReceiver(this.locationReceiver);
		}
	}

	@Override
	public void onGetEta(final List<GuidanceGetEtaResponse> response) {
		// View.post moves the updates to the UI thread, as the text views require.
		post(new Runnable() {

			@Override
			public void run() {

				for (GuidanceGetEtaResponse resp : response) {

					// resp.eta is treated as Unix seconds and compared with the current clock time
					// in seconds.
					long nowseconds = new Date(Clock.now()).getTime() /1000;
					long estimatedEta = resp.eta - nowseconds;
					int estimatedEtaInMinutes = (int) (estimatedEta / 60);

					// Ids that don't start with this session's prefix are skipped; the suffix is
					// the route index set in refreshTask, and only indexes that fit the three
					// sections are written.
					if (resp.id.startsWith(requestPrefix)) {
						int id = Integer.parseInt(resp.id.substring(requestPrefix.length()));
						if (id >= 0 && id < sectionTimes.length) {
							new StringBuilder("onGetEta : ").append(id).append(" eta=").append(resp.eta).append(" ett=").append(formatEta(estimatedEtaInMinutes));
							sectionTimes[id].setText(formatEta(estimatedEtaInMinutes));
						}
					}
				}
			}
		});
	}

	@Override
	public void onGetEtaError(GuidanceError error) {

	}

	@Override
	public void onAlternativeCurrentRouteResponse (final GuidanceRouteResponse response) {
		// A response has arrived, so the periodic route requests stop.
		cancelRefreshTimer();

		int size = response.routes.size();
		for (int idxRout = 0; idxRout < size; idxRout++) {
			com.fenlerix.library.common.model.guidance.Route route = response.routes.get(idxRout);
			// Style falls back from the route's own style to the current route id when it is
			// positive, and otherwise to 1.
			int routeStyle = 1;
			if (route.has_route_style) {
				routeStyle = route.route_style;
			}else if(CoyoteGuidance.getInstance().getRouteId()>0) {
				routeStyle = CoyoteGuidance.getInstance().getRouteId();
			}

            // Alternatives are appended after index 0, which stays the current guidance route.
            this.routes.add(new PolylineBuffer(route.route_id, route.eta, route.vectors, routeStyle));
        }

		// Restarts the ETA refresh so that its first run comes a full 60 seconds after this
		// response.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 60000);

		// Update the good display
		post(new Runnable() {

			@Override
			public void run() {
				int size = routes.size();
				Date now = new Date(Clock.now());
				long unixTime = now.getTime() / 1000;

				// Starts at 1 because section 1 gets its time and distance from onRouteUpdate; the
				// loop is bounded by both the routes and the three sections.
				for (int idxRout = 1; idxRout < size && idxRout < sectionLayouts.length; idxRout++) {
					PolylineBuffer route = routes.get(idxRout);

					// category is treated as an arrival time in Unix seconds, so the difference is
					// the remaining travel time.
					long eta = route.category - unixTime;
					int etaMinutes = (int) (eta / 60);
					sectionTimes[idxRout].setText(formatEta(etaMinutes));
                    sectionDistances[idxRout].setText(formatDistance(route.length));

					new StringBuilder("onRouteResponse : ").append(idxRout).append(" eta=").append(route.category).append(" ett=").append(formatEta(etaMinutes));
				}

				// Keeps an alternative selection while its route exists, otherwise falls back to
				// section 1; force makes the map and colours redraw for the new list of routes.
				if (selectedSection > 1 && selectedSection <= routes.size()) {
					selectSection(selectedSection, true);
				} else {
					selectSection(1, true);					
				}
			}
		});
	}

	@Override
	public void onAlternativeCurrentRouteError(final GuidanceError error) {
		// Stops the periodic requests; the dialog lets the user start them again.
		cancelRefreshTimer();

		new StringBuilder("onAlternativeCurrentRouteError : type=").append(error.getErrorType()).append(" code=").append(error.getErrorCode()).append(" description=").append(error.getErrorDescription());
		post(new Runnable() {

			@Override
			public void run() {
				// Retry restarts the route request timer; Close only hides the loading section.
				String text = getResources().getString(R.string.dialog_failed_calculating_route, error.getErrorCode());
				new JumpAlertDialogBuilder(getContext()).setType(JumpAlertDialog.Type.ERROR).setCancelable(true).setTitle(getResources().getString(R.string.dialog_title_error)).setMessage(text).setNegativeButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRouteRequestTimer();
					}
				}).setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingSection.setVisibility(View.GONE);
					}
				}).create().show();
			}
		});
	}

	@Override
	public final void onTextSubmitted(String text) {
	}

	@Override
	public final void onTextChanged(String newText) {
	}

	@Override
	public final void onTextCleared() {
		// Clearing the search text leaves this panel for the search screen.
		JumpNavigator.openSearch((Activity) getContext(), true);
	}

	@Override
	public final void onCount(int count) {
		// A count of 2 means night mode; any other count means day.
		boolean isDark = (count == 2);
		if (isDark != nightMode) {
			nightMode = isDark;
		}
	}
}
