/*
 * Shows up to three alternative routes to a destination passed in the launching intent, draws the
 * selected one on an embedded map, and lets the user switch tabs, start guidance, share or add a
 * favorite. onCreate binds widgets, listeners and receivers; onResume builds the map and nav
 * controller, then takes the sticky last location or waits for a location broadcast. Once a
 * location exists and navState is running, requestRoutes registers the guidance listeners and
 * starts a 30 second timer running RouteRequestTask. onRouteResponse refills the shared routes
 * list under its lock, schedules an ETA refresh after one minute and posts ShowRoutesTask to the
 * UI thread, while selectRoute pushes one route to the map. onPause unregisters the listeners,
 * tears down the map, cancels the timer and the pending refresh, and unregisters the receivers.
 */
package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ClickImageButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.CoyoteStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.StateListener;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.alertoverlay.RouteOverlayController;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.service.DestinationManager.DestinationType;
import com.fenlerix.android.jump.utils.PolylineBuffer;
import com.fenlerix.android.jump.view.map.VellaVexMapView;
import com.fenlerix.android.jump.view.map.MainThreadEventQueuer;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.broadcast.CountListener;
import com.fenlerix.android.ui.broadcast.DayNightModeChangedBroadcastReceiver;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;
import com.fenlerix.library.common.model.guidance.Route;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.maplib.LaunchState;
import com.vellavex.navlib.NavConfig;
import com.vellavex.navlib.NavController;
import com.rennorex.android.layout.TextImageButton;
import com.rennorex.location.Location;

import eu.rennorex.android.location.LocationConverter;
import eu.rennorex.android.statemachine.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Displays the alternative routes to a selected destination.
 */
public class RouteDetailActivity extends MenuActivity implements StateListener, LocationListener2, CountListener, GuidanceGetEtaListener, GuidanceRouteResponseListener, ThemeListener
{
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause; it feeds
	 * onStateChanged.
	 */
	private CoyoteStateBroadcastReceiver 		stateReceiver;
	/**
	 * Registered in onResume only when there is no sticky location, and unregistered again after
	 * the first location arrives.
	 */
	private LocationBroadcastReceiver			locationReceiver;
	
	/**
	 * Delivers day/night mode changes to onCount.
	 */
	private DayNightModeChangedBroadcastReceiver dayNightReceiver;
	/**
	 * Set by onCount, where mode 2 means night.
	 */
	private boolean			nightModeActive;
	
	private final SharedPreferencesSettings settings = CoyoteApplication.getInstance().getPreferences();
	
	/**
	 * True between onResume and onPause.
	 */
	boolean			resumed;
	
	// widgets
	private TextView titleView;
	private ImageView backgroundView;
	private ClickImageButton closeButton;
	
	private ClickImageButton backButton;
	private TextView addressView;
	
	private ClickImageButton favoriteButton;
	private ClickImageButton shareButton;
	private TextImageButton	goButton;
	private ImageView mapOverlay;
	
	private ImageView bottomShadow;
	private ImageView bottomBackground;
	
	private LinearLayout loadingLayout;
	private LinearLayout resultLayout;
	private FrameLayout firstSectionIconLayout;
	
	/**
	 * The five section arrays are parallel: index 0 to 2 is the same tab in each, matching
	 * selectedSection 1 to 3.
	 */
	LinearLayout[] sectionLayouts;
	private TextView[] sectionTexts;
	private ImageView[] sectionIcons;
	TextView[] sectionTimes;
	TextView[] sectionDistances;
	private TextView calculatingText;
	
	private ImageView favoriteIcon;
	
	// data
	L2SearchResult searchResult;
	/**
	 * One-based: applySectionTheme compares it with i + 1, and selectRoute reads routes.get(index
	 * - 1).
	 */
	int selectedSection = 1;
	
	// map
	VellaVexMapView mapView;
	/**
	 * Non-null only while the map exists, between onResume and the teardown in onPause.
	 */
	NavController navController;
	/**
	 * Reset to false whenever onPause removes the map.
	 */
	boolean mapReady;
	
	// alert
	com.fenlerix.android.jump.alertoverlay.RouteOverlayController mapAlertManager;
	
	// pre-calculated routes and etas
	private State navState;
	/**
	 * Shared between the guidance callback thread and the UI thread; onRouteResponse and
	 * selectRoute both lock on it. Its size decides which tab layout applySectionTheme shows.
	 */
	List<PolylineBuffer> routes;
	/**
	 * Null until the first location; onStateChanged requests routes only once this is set.
	 */
	LocationModel currentLocation;

    /**
     * Reset on each resume, so requestRoutes registers the guidance listeners at most once per
     * resume; onPause unregisters them.
     */
    private boolean listenersRegistered = false;
	/**
	 * Null whenever no periodic route request is scheduled.
	 */
	private Timer refreshTimer;
	Handler handler;
	/**
	 * Posted on handler one minute after each route response.
	 */
	Runnable routeRefreshTask;
	
	// flag to store if guidance was already active
	private boolean guidanceWasActive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_details_page);
		// Routes are requested only after onStateChanged reports STATE_RUNNING, so the screen
		// starts in the paused state.
		navState = N3State.STATE_PAUSED;
		routes = new ArrayList<PolylineBuffer>();
		
		// Everything below depends on this destination; without it no widgets, receivers or
		// handler are set up.
		searchResult = (L2SearchResult) getIntent().getSerializableExtra("routeDetailDestination");
		
		if (searchResult != null)
		{		
			loadingLayout = (LinearLayout) findViewById(R.id.loading_section_layout);
			resultLayout = (LinearLayout) findViewById(R.id.result_section_layout);
			firstSectionIconLayout = (FrameLayout)findViewById(R.id.first_section_icon_layout);
			
			sectionLayouts = new LinearLayout[] {
				(LinearLayout) findViewById(R.id.first_section_layout),
				(LinearLayout) findViewById(R.id.second_section_layout),
				(LinearLayout) findViewById(R.id.third_section_layout)
			};
			
			sectionTexts = new TextView[] {
				(TextView) findViewById(R.id.first_section_text),
				(TextView) findViewById(R.id.second_section_text),
				(TextView) findViewById(R.id.third_section_text)
			};
			
			sectionIcons = new ImageView[] {
				(ImageView) findViewById(R.id.first_section_icon),
				(ImageView) findViewById(R.id.second_section_icon),
				(ImageView) findViewById(R.id.third_section_icon)
			};
			
			sectionTimes = new TextView[] {
				(TextView) findViewById(R.id.first_section_time),
				(TextView) findViewById(R.id.second_section_time),
				(TextView) findViewById(R.id.third_section_time)
			};
			
			sectionDistances = new TextView[] {
				(TextView) findViewById(R.id.first_section_distance),
				(TextView) findViewById(R.id.second_section_distance),
				(TextView) findViewById(R.id.third_section_distance)
			};
			
			// Records the destination as a recent one each time the activity is created.
			DestinationManager.getInstance().addDestination(searchResult, DestinationType.RECENT);
			
			backgroundView = (ImageView)findViewById(R.id.route_detail_background);
			titleView = (TextView)findViewById(R.id.title);
			favoriteButton = (ClickImageButton) findViewById(R.id.route_detail_favoris);
			closeButton = (ClickImageButton) findViewById(R.id.close_button);
			goButton = (TextImageButton) findViewById(R.id.route_detail_go);
			shareButton = (ClickImageButton) findViewById(R.id.route_detail_share);
			addressView = (TextView) findViewById(R.id.route_detail_address);
			bottomBackground = (ImageView)findViewById(R.id.bottom_background);
			bottomShadow = (ImageView)findViewById(R.id.bottom_shadow);
			backButton = (ClickImageButton) findViewById(R.id.back_button);
			mapOverlay = (ImageView)findViewById(R.id.route_detail_map_overlay);
			calculatingText = (TextView)findViewById(R.id.calculating_text);
			favoriteIcon = (ImageView)findViewById(R.id.route_detail_favoris_icon);

			backButton.setOnClickListener(new RouteDetailBackClickListener(this));
			
			closeButton.setOnClickListener(new RouteDetailCloseClickListener(this));	
			
			// start guidance on the selected route
			goButton.setOnClickListener(new StartGuidanceClickListener(this));
												
			Bundle extras = getIntent().getExtras();
			// Defaults to true only when there are no extras at all; if extras exist without
			// "showBackButton", getBoolean returns false and the button is hidden.
			boolean isBackButtonActivated = extras != null ? extras.getBoolean("showBackButton") : true;
			backButton.setVisibility(isBackButtonActivated ? View.VISIBLE : View.INVISIBLE);
					
			// hide
			goButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			shareButton.setOnClickListener(new RouteShareClickListener(this));
			
			favoriteButton.setOnClickListener(new AddFavoriteClickListener(this));
			
			// set up tabs
			for (int i = 0; i < sectionLayouts.length; ++i)
			{
				// Tab i gets a listener carrying the zero-based index i.
				sectionLayouts[i].setOnClickListener(new RouteTabClickListener(this, i));
			}
			
			// for refreshing etas
			handler = new Handler();
			// The refresh task is only posted later, from onRouteResponse.
			routeRefreshTask = new EtaRefreshTask(this);
			
			// location
			locationReceiver = new LocationBroadcastReceiver(ThreadCallback.MAIN_THREAD, this);
			
			// state
			stateReceiver = new CoyoteStateBroadcastReceiver(this, ThreadCallback.MAIN_THREAD);
			
			// day/night mode
			dayNightReceiver = new DayNightModeChangedBroadcastReceiver(this);
			
			// alert
			mapAlertManager = new RouteOverlayController();		
	    }
	}
	
	// update route and section to display
	void selectRoute(int index, boolean updateRoute)
	{
		// Repeating the current tab does nothing unless updateRoute forces a redraw; e.g. index 2
		// with selectedSection 2 and updateRoute false returns at once.
		if (index != selectedSection || updateRoute)
		{
			selectedSection = index;
			ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
		
			// update theme for sections
			applySectionTheme(theme);

			synchronized (routes)
			{
				// Because index is one-based, routes.size() >= index keeps routes.get(index - 1)
				// in range: with two routes, index 3 is skipped. A null navController means the
				// map is not attached.
				if (routes.size() >= index && navController != null)
				{
					// The previous route is cleared before the new polyline is set, and the
					// overlay controller gets the same points as the map.
					navController.clearRoute();
					PolylineBuffer buffer = routes.get(index - 1);
					mapAlertManager.updateRoute(buffer.points);
					// setup nav controller
					navController.setNewRoute(buffer.getDirectBuffer(), 0, buffer.endIndex, true, true, 0.9f, 0.8f);
				}
			}
		}
	}
	
	// apply theme for section background and icons
	private void applySectionTheme(ThemeManager theme)
	{
		// text colors
		for (int i = 0; i < sectionLayouts.length; ++i)
		{
			// The tab whose one-based number equals selectedSection gets the selected colours and
			// number badge; the others get the plain ones.
			sectionTexts[i].setTextColor(selectedSection == i + 1 ? 
					theme.getColor("RouteDetailSelectedSectionColor") : theme.getColor("RouteDetailSectionColor"));
			sectionIcons[i].setImageDrawable(selectedSection == i + 1 ? 
					theme.getDrawable("RouteDetailSectionNumberBackgroundSelected") : theme.getDrawable("RouteDetailSectionNumberBackground"));
			sectionTimes[i].setTextColor(selectedSection == i + 1 ? 
					theme.getColor("RouteDetailSelectedSectionTextColor") : theme.getColor("RouteDetailSectionTextColor"));
			sectionDistances[i].setTextColor(selectedSection == i + 1 ? 
					theme.getColor("RouteDetailSelectedSectionTextColor") : theme.getColor("RouteDetailSectionTextColor"));
		}
		
		// background
		switch(routes.size())
		{
			case 0:
				loadingLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				goButton.setVisibility(View.INVISIBLE);
				
				loadingLayout.setBackgroundDrawable(theme.getDrawable("RouteSectionBackground"));
				
				break;
			case 1:
				loadingLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				firstSectionIconLayout.setVisibility(View.GONE);
				goButton.setVisibility(View.VISIBLE);
				
				sectionLayouts[0].setBackgroundDrawable(theme.getDrawable("RouteSectionBackground"));
				sectionLayouts[1].setVisibility(View.GONE);
				sectionLayouts[2].setVisibility(View.GONE);
				
				break;
			case 2:
				loadingLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				firstSectionIconLayout.setVisibility(View.VISIBLE);
				goButton.setVisibility(View.VISIBLE);
				
				sectionLayouts[0].setBackgroundDrawable((selectedSection == 1) ?
						theme.getDrawable("RouteDetailLeftSectionSelected") : theme.getDrawable("RouteDetailLeftSection"));
				sectionLayouts[1].setBackgroundDrawable((selectedSection == 2) ?
						theme.getDrawable("RouteDetailRightSectionSelected") : theme.getDrawable("RouteDetailRightSection"));
				sectionLayouts[2].setVisibility(View.GONE);
				
				break;
			case 3:
				loadingLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				firstSectionIconLayout.setVisibility(View.VISIBLE);
				goButton.setVisibility(View.VISIBLE);
				
				sectionLayouts[0].setBackgroundDrawable((selectedSection == 1) ?
						theme.getDrawable("RouteDetailLeftSectionSelected") : theme.getDrawable("RouteDetailLeftSection"));
				sectionLayouts[1].setBackgroundDrawable((selectedSection == 2) ?
						theme.getDrawable("RouteDetailCenterSectionSelected") : theme.getDrawable("RouteDetailCenterSection"));
				sectionLayouts[2].setBackgroundDrawable((selectedSection == 3) ?
						theme.getDrawable("RouteDetailRightSectionSelected") : theme.getDrawable("RouteDetailRightSection"));
				
				break;
		}
	}
	
	@Override
	public final void onThemeChanged(ThemeManager themeManager, String eventName, boolean stateChanged)
	{
		// Every themed drawable and colour on the screen is reapplied here, so a day/night or
		// theme switch repaints the tabs, favorite icon and buttons in one pass.
		applySectionTheme(themeManager);
		applyFavoriteIcon(themeManager);
		
		backgroundView.setImageDrawable(themeManager.getDrawable("RouteDetailBackground"));
		
		// Each button gets a state list with a pressed and a not-pressed drawable from the theme.
		StateListDrawable stateDrawable = StateListDrawableBuilder.create()
		.addState(themeManager.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
		.addState(themeManager.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED).build();
		closeButton.setImageDrawable(stateDrawable);
		
		StateListDrawable backStateDrawable = StateListDrawableBuilder.create()
		.addState(themeManager.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
		.addState(themeManager.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED).build();
		backButton.setImageDrawable(backStateDrawable);
			
		bottomBackground.setImageDrawable(themeManager.getDrawable("JumpMenuBackground"));
		bottomShadow.setImageDrawable(themeManager.getDrawable("JumpMenuShadow"));
		
		// favorite
		StateListDrawable favoriteStateDrawable = StateListDrawableBuilder.create()
		.addState(themeManager.getDrawable("RouteDetailAddFavoritePressed"), StateListDrawableBuilder.State.PRESSED)
		.addState(themeManager.getDrawable("RouteDetailAddFavorite"), StateListDrawableBuilder.State.NOT_PRESSED).build();
		favoriteButton.setImageDrawable(favoriteStateDrawable);
				
		StateListDrawable shareStateDrawable = StateListDrawableBuilder.create()
		.addState(themeManager.getDrawable("RouteDetailSharePressed"), StateListDrawableBuilder.State.PRESSED)
		.addState(themeManager.getDrawable("RouteDetailShare"), StateListDrawableBuilder.State.NOT_PRESSED).build();
		shareButton.setImageDrawable(shareStateDrawable);
		
		StateListDrawable goStateDrawable = StateListDrawableBuilder.create()
		.addState(themeManager.getDrawable("RouteDetailGoPressed"), StateListDrawableBuilder.State.PRESSED)
		.addState(themeManager.getDrawable("RouteDetailGo"), StateListDrawableBuilder.State.NOT_PRESSED).build();
		goButton.setImageDrawable(goStateDrawable);

		mapOverlay.setBackgroundDrawable(themeManager.getDrawable("RouteDetailMapOverlay"));
		
		// configure common color
		addressView.setTextColor(themeManager.getColor("RouteDetailDestinationColor"));
		titleView.setTextColor(themeManager.getColor("RouteDetailTitleColor"));
		goButton.setTextColor(themeManager.getColor("RouteDetailGoColor"));
		goButton.setTextColorPressed(themeManager.getColor("RouteDetailGoPressedColor"));
		calculatingText.setTextColor(themeManager.getColor("RouteDetailSelectedSectionTextColor"));
	}

	private void applyFavoriteIcon(ThemeManager theme)
	{
		// can this destination be put in favorite
		if (searchResult.getFavoriteType() != null)
		{
			switch (searchResult.getFavoriteType())
			{
				case NONE:
					favoriteIcon.setVisibility(View.GONE);
					favoriteButton.setVisibility(View.VISIBLE);
					break;
				case WORK:
					favoriteButton.setVisibility(View.INVISIBLE);
					favoriteIcon.setImageDrawable(theme.getDrawable("RouteDetailWork"));
					favoriteIcon.setVisibility(View.VISIBLE);
					break;
				case HOME:
					favoriteButton.setVisibility(View.INVISIBLE);
					favoriteIcon.setImageDrawable(theme.getDrawable("RouteDetailHome"));
					favoriteIcon.setVisibility(View.VISIBLE);
					break;
				case OTHER:
					favoriteButton.setVisibility(View.INVISIBLE);
					favoriteIcon.setImageDrawable(theme.getDrawable("RouteDetailFavoris"));
					favoriteIcon.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Widget and receiver setup lives in onCreate; per-visit work (map, routes, receivers,
		// theme listener) starts here and is undone in onPause.
		resumed = true;

        // guidance listeners are registered again after each resume
        listenersRegistered = false;

        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.RouteDetail);
        
		CoyoteApplication app = CoyoteApplication.getInstance();
        
        // map
		if (mapView == null)
        {
        	ViewGroup mapContainer = (ViewGroup) findViewById(R.id.route_detail_map_placeholder);
        	Context applicationContext = getApplicationContext();
        	mapView = new VellaVexMapView(applicationContext);
        	// place below other elements
        	mapContainer.addView(mapView, 0);

        	navController = new NavController(mapView, new MainThreadEventQueuer(applicationContext));
        	LaunchState launchState = CoyoteApplication.getAppUtils().createLaunchState(applicationContext, true, 5);
        	String tilePath = CoyoteApplication.getInstance().getThemeManager().getMapDir();
        	NavConfig navConfig = CoyoteGuidance.getInstance().createNavConfig(true, true, tilePath);
        	navController.init(launchState, navConfig);
        	
        	// The map reports readiness through this listener; onPause clears it before dropping
        	// the map.
        	mapView.setMapInitListener(new RouteMapInitListener(this));
        }
        
        // save guidance
        guidanceWasActive = CoyoteGuidance.getInstance().isNavigating();
        // reactivate voice
        CoyoteGuidance.getInstance().setVoiceMuted(false);
        
		// request route
		routes.clear();
		
		CustomLocalBroadcastManager custoomLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();
		// A sticky last location lets routes be requested at once; otherwise the screen waits for
		// the next location broadcast and shows the waiting text.
		final LocationIntent lastLocation = (LocationIntent)custoomLocalBroadcastManager.getStickyIntent("LocationIntent");
		if (lastLocation != null && lastLocation.getLocation() != null)
		{
			applyLocation(lastLocation.getLocation());
		}
		else
		{
			// location
			custoomLocalBroadcastManager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
			calculatingText.setText(R.string.search_waiting_for_position);
		}
		
		// address, or name when there is no first address line
		StringBuilder addressBuilder = new StringBuilder();
		boolean hasAddress1 = searchResult.hasAddress1();
		boolean hasAddress2 = searchResult.hasAddress2();
		boolean hasName = searchResult.hasName();
		if (hasAddress1)
		{
			addressBuilder.append(searchResult.getAddress1());
			if (hasAddress2)
				addressBuilder.append('\n');
		}
		else if (hasName)
		{
			addressBuilder.append(searchResult.getName());
			if (hasAddress2)
				addressBuilder.append('\n');
		}
		if (hasAddress2)
			addressBuilder.append(searchResult.getAddress2());
		addressView.setText(addressBuilder.toString());
		        
        // register for broadcast
        custoomLocalBroadcastManager.registerReceiver(stateReceiver, CoyoteStateBroadcastReceiver.getIntentFilter());
        custoomLocalBroadcastManager.registerReceiver(dayNightReceiver, DayNightModeChangedBroadcastReceiver.createIntentFilter());
        
    	app.getThemeManager().addListener(this);
	}
	
    // called when a started activity returns a modified favorite
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
   	    super.onActivityResult(requestCode, resultCode, data);
    	// Request code 11 with RESULT_OK replaces the destination with the returned "favorite"
    	// extra. onResume runs afterwards, so the address and, through requestRoutes, the favorite
    	// icon are redrawn from the new object.
    	if (requestCode == 11 && resultCode == Activity.RESULT_OK)
    	{
    		if (data != null)
    		{
        		L2SearchResult modifiedFavorite = (L2SearchResult) data.getSerializableExtra("favorite");
        		
        		if (modifiedFavorite != null)
        		{
        			// reference to new
        	    	searchResult = modifiedFavorite;
        		}
    		}
    	}
   	}	

	@Override
	protected void onPause()
	{
		// Guidance listeners go first so no route or ETA callback arrives while the map is being
		// torn down.
		resumed = false;
		
		CoyoteApplication app = CoyoteApplication.getInstance();
		CoyoteServiceFacade service = app.getEngine();
		
		service.unregisterGuidanceEtaListener(this);
		service.unregisterGuidanceRouteListener(this);
		
		// close mapview
        if (mapView != null)
        {
        	// Mirrors the map setup in onResume: routes are cleared, the init listener is removed
        	// and the view is paused, detached and dropped, so the next resume builds a fresh map.
        	navController.clearDestination();
        	navController.clearRoute();
        	
        	ViewGroup mapContainer = (ViewGroup) findViewById(R.id.route_detail_map_placeholder);
        	mapView.setMapInitListener(null);
        	mapView.onPause();
        	mapContainer.removeViewAt(0);
        	mapView = null;
        	navController = null;
        	mapReady = false;

        	// remove alerts and listeners
         	mapAlertManager.detach();
        }
        
        // Removed here and added again in onResume.
        app.getThemeManager().removeListener(this);
        
        if (!guidanceWasActive)
        	CoyoteGuidance.getInstance().setVoiceMuted(guidanceWasActive);
        
        // Routes, the periodic request timer and any pending ETA refresh are all cancelled, so no
        // route work continues while paused.
        routes.clear();
        stopRefreshTimer();
        handler.removeCallbacks(routeRefreshTask);
		
		if (navController != null)
			navController.clearRoute();

        CustomLocalBroadcastManager custoomLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();
        
		// All three receivers are unregistered, including the location receiver, which may still
		// be waiting for a first fix.
		custoomLocalBroadcastManager.unregisterReceiver(locationReceiver);
        custoomLocalBroadcastManager.unregisterReceiver(stateReceiver);
        custoomLocalBroadcastManager.unregisterReceiver(dayNightReceiver);

        // Ends the tracking started in onResume.
        JumpTrackerProxy.getTracker().onActivityEnd(this);
		
		super.onPause();
	}
	
	private final static int roundToStep(int value, int step)
	{
		// Rounds to the nearest multiple of step and clamps negatives to 0: 47 with step 10 gives
		// 4.7, then 5, then 50; -7 with step 10 gives -10, clamped to 0.
		int rounded = Math.round((float) value / step) * step;
		return (rounded < 0) ? 0 : rounded;
	}
	
	// formats a duration given in minutes
	static String formatDuration(int minutes)
	{
		// Example: 45 gives "45min"; 135 gives 2 hours and 15, so "2h 15min"; 61 gives "1h 01min"
		// because minutes are zero-padded.
		String text;
		if (minutes < 60)
		{
			text = String.valueOf(minutes) + "min";
		}
		else
		{
			int hours = minutes / 60;
			text = String.format("%dh %02dmin", hours, minutes - hours * 60);
		}
		return text;
	}
	
	// formats a distance given in meters
	static String formatDistance(int distance)
	{
		// Steps grow with distance: 47 gives "50m"; 320 rounds by 50 to "300m"; 760 rounds by 100
		// to "800m"; 995 gives "1000m"; 2345 gives "2.3km" with Locale.US forcing the dot; 12001
		// is rounded up to "13km".
		return (distance < 100) ? String.format("%dm", roundToStep(distance, 10)) :
		(distance < 500) ? String.format("%dm", roundToStep(distance, 50)) :
		(distance < 1000) ? String.format("%dm", roundToStep(distance, 100)) :
		(distance < 10000) ? String.format(Locale.US, "%.1fkm", distance / 1000.0f) :
		String.format("%dkm", (int)Math.ceil(distance / 1000.0f));
	}
	
	@Override
	public void onGetEta(final List<GuidanceGetEtaResponse> responses)
	{
		// ETAs arrive on a guidance callback thread, so the display update is posted to the UI
		// thread.
		runOnUiThread(new ShowEtasTask(this, responses));
	}
	
	@Override
	public void onGetEtaError(GuidanceError error)
	{
	}
	
	@Override
	public void onRouteResponse(GuidanceRouteResponse response)
	{
		// stop timer
		stopRefreshTimer();
		
		int numSections = response.routes.size();
		String.format("onRouteResponse(%d)", numSections);
		
		// copy responses to the list
		synchronized (routes)
		{
			routes.clear();
			
			// Posted while holding the lock but runs later on the UI thread.
			runOnUiThread(new ClearSectionValuesTask(this));
			
			for (int i = 0; i < numSections; ++i)
			{
				Route route = response.routes.get(i);
				
				// Each route's id, ETA, vectors and style are copied into a PolylineBuffer, kept
				// in response order.
				routes.add(new PolylineBuffer(route.route_id, route.eta, route.vectors, route.route_style));
			}			
		}

        // schedule the ETA refresh
        handler.removeCallbacks(routeRefreshTask);
        handler.postDelayed(routeRefreshTask, 60000);
		
		// Rendering the new routes is left to the UI thread.
		runOnUiThread(new ShowRoutesTask(this));
	}

	@Override
	public void onRouteError(GuidanceError error)
	{
		// stop timer
		stopRefreshTimer();
		
		new StringBuilder("onRouteError : type=").append(error.getErrorType()).append(" code=").append(error.getErrorCode())
				.append(" description=").append(error.getErrorDescription());
		// if in foreground, display an error dialog with option for the user to retry
		runOnUiThread(new RouteErrorDialogTask(this, error));
	}

	@Override
	public final void onLocationChanged2(Location location)
	{
		// no need to receive locations now
		CustomLocalBroadcastManager.getInstance().unregisterReceiver(locationReceiver);

		// Only the first location is needed; later updates are ignored once the receiver is gone.
		applyLocation(location);
	}
	
	private void applyLocation(Location location)
	{
		// The location is stored before the request, so a later onStateChanged can request routes
		// with it if the state is not running yet.
		currentLocation = LocationConverter.toLocationModel(location);
			
		requestRoutes();
	}

	private void requestRoutes()
	{
		// request routes only once the state is running
		if (navState == N3State.STATE_RUNNING)
		{
			// The running state and a location are both present at this point.
			calculatingText.setText(R.string.nav_calculating_route);

            CoyoteApplication application = CoyoteApplication.getInstance();

			// server is connected and we have location, request for route
			if (!listenersRegistered)
			{
                // listeners are registered only once per resume
			    listenersRegistered = true;
                CoyoteServiceFacade service = application.getEngine();
                service.registerGuidanceRouteListener(this);
                service.registerGuidanceEtaListener(this);
            }

			// The first request runs immediately (delay 0), then every 30 seconds until a
			// response, an error or onPause stops the timer.
			startRefreshTimer();

            // Reapplies the favorite icon, which picks up a favorite changed through
            // onActivityResult.
            applyFavoriteIcon(application.getThemeManager());
		}
		else
		{
			calculatingText.setText(R.string.nav_connecting_to_server);
		}
	}
	
	final void startRefreshTimer()
	{		
		// Stopping first means a restart never leaves two timers running.
		stopRefreshTimer();
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new RouteRequestTask(this), 0, 30 * 1000 /* = 30s */);
	}

	private void stopRefreshTimer()
	{
		// Calling this with no timer does nothing; cancel and purge drop any scheduled request.
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}



	@Override
	public final void onStateChanged(State state)
	{
		// Example: paused then RUNNING sets navState and requests routes; running then PAUSED
		// stores PAUSED and requests again, where requestRoutes only shows the connecting text;
		// paused then another non-running state changes nothing. RUNNING while already running
		// also counts as a change.
		boolean stateChanged = false;

		if (state == N3State.STATE_RUNNING)
		{
			navState = state;
			stateChanged = true;
		}

		if (navState == N3State.STATE_RUNNING)
		{
			if (state != N3State.STATE_RUNNING)
			{
				navState = state;
				stateChanged = true;
			}
		}
		// if state changed, request routes
		if (stateChanged && currentLocation != null)
			requestRoutes();
	}

	// update day/night mode
	@Override
	public final void onCount(int mode)
	{
		// Mode 2 means night; any other value means day, and only the stored flag changes.
		boolean isNight = (mode == 2);
		
		if (isNight != nightModeActive)
		{			
			nightModeActive = isNight;
		}
	}
}
