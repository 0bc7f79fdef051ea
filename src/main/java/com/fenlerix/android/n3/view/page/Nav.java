/*
 * Runs the navigation map page. onViewCreated finds the child views, wires the three camera
 * buttons and starts the shared guidance engine; if that start throws, it shows a dialog that
 * exits the process. Each onResume builds a new map view, bridge and controller, and finishes
 * setup in the map-init callback, where the page registers for guidance callbacks. onPause removes
 * those registrations and drops the map objects, so the two methods must stay paired. Guidance
 * callbacks switch the panels, push routes and vehicle positions to the controller, and swap
 * between the drive and guidance overlay helpers. Map mode, zoom level and theme key are static,
 * so they carry over to later page instances.
 */
package com.fenlerix.android.n3.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ClickImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.StringCallback;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.alertoverlay.AlertMapOverlay;
import com.fenlerix.android.jump.alertoverlay.RouteOverlayController;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.ResultListener;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.GuidanceStateListener;
import com.fenlerix.android.jump.service.JumpGuidanceListener;
import com.fenlerix.android.jump.service.RouteUpdateListener;
import com.fenlerix.android.jump.service.VehicleUpdateListener;
import com.fenlerix.android.jump.utils.KeyboardUtils;
import com.fenlerix.android.jump.utils.PoiTypeNames;
import com.fenlerix.android.jump.view.component.DeclarationView;
import com.fenlerix.android.jump.view.component.JumpAlertDialog;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.android.jump.view.component.NavCalculating;
import com.fenlerix.android.jump.view.component.NavConfirmAlert;
import com.fenlerix.android.jump.view.component.NavDeclaration;
import com.fenlerix.android.jump.view.component.NavForecast;
import com.fenlerix.android.jump.view.component.NavJumpers;
import com.fenlerix.android.jump.view.component.NavPanel;
import com.fenlerix.android.jump.view.component.NavToast;
import com.fenlerix.android.jump.view.component.OnBitmapItemSelectedListener;
import com.fenlerix.android.jump.view.map.VellaVexMapView;
import com.fenlerix.android.jump.view.map.MainThreadEventQueuer;
import com.fenlerix.android.jump.view.menu.JumpMenuSection;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.broadcast.CountListener;
import com.fenlerix.android.ui.broadcast.DayNightModeChangedBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.DisplayRouteOverviewBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.PositionListener;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.profile.UnlockProfileModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.guidance.RouteBuffer;
import com.vellavex.maplib.LaunchState;
import com.vellavex.maplib.MapViewSurface;
import com.vellavex.navlib.NavBridge;
import com.vellavex.navlib.NavConfig;
import com.vellavex.navlib.NavController;
import com.vellavex.navlib.RouteDisplay;
import com.vellavex.navlib.VehicleUpdate;
import com.rennorex.clock.ValueHolder;
import com.rennorex.location.LatLon;

import eu.rennorex.fragment.RennoRexFragment;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Properties;

public class Nav extends RennoRexFragment implements StringListener, StringCallback, JumpGuidanceListener, RouteUpdateListener, GuidanceStateListener, VehicleUpdateListener, OnBitmapItemSelectedListener, CountListener, PositionListener, UpdateProfileConfigListener, ThemeListener, MapViewSurface.MapLongPressListener, MapViewSurface.MapOverheadPerspectiveListener, MapViewSurface.MapTouchAnimationsListener, MapViewSurface.MapViewListener, MapViewSurface.MapZoomLevelListener, NavController.NavCameraActiveListener, NavController.VehicleTouchListener  {

	/**
	 * Last zoom level reported by the map's zoom callback. It is static, so it seeds the launch
	 * state of the next map view, and onRouteUpdate compares it with the auto-zoom target before
	 * asking for a change.
	 */
	private static int zoomLevel = 16;
	
	/**
	 * Auto-zoom target that onRouteUpdate derives from the remaining distance; it is always 15, 16
	 * or 17.
	 */
	private static int guidanceZoomLevel = 17;

	/**
	 * Theme name the map resources were last loaded with. The map-init callback reloads map
	 * properties and paths only when the theme manager reports a different name, then stores the
	 * new one.
	 */
	public static String currentThemeKey = "";
		
	/**
	 * The two camera modes, stored in preferences as "perspective" and "northup_2d".
	 */
	enum MapMode {
		Perspective, // 3D map
		NorthUp2D    // 2D map, north up
	}
	/**
	 * Static current mode; overwritten from the "map_mode" preference on every resume and changed
	 * by the compass buttons.
	 */
	static MapMode mapMode = MapMode.Perspective;
	
	/**
	 * Container that receives the map view at index 0 on resume and loses it again at index 0 on
	 * pause, so the map sits beneath the controls already in the layout.
	 */
	private FrameLayout topView;
	// center button
	private ClickImageButton centerButton;
	// compass button
	private ImageButton compassButton;
	// compass active button
	private ImageButton compassActiveButton;

	/**
	 * Shows the bitmap that onMapTouch redraws for its shrinking-circle effect.
	 */
	ImageView circleAnimationView;
	
	NavPanel navigationPanel;

	private JumpMenuSection menuSection;

	private NavCalculating calculatingPanel;

	NavConfirmAlert confirmAlert;

	/**
	 * Created on each resume and set to null on pause; callbacks that use it depend on running
	 * between those two points.
	 */
	NavController navController;

	private NavBridge navBridge;

	VellaVexMapView mapView;

	private TextView zoomLevelText;
	
	/**
	 * Built once per view from its context and handed to every new controller created on resume.
	 */
	private MainThreadEventQueuer mapContext;

	/**
	 * Route last sent to the controller. It is compared with each status so the same route is not
	 * sent again, and it is cleared on reroute, when the route is lost and on pause.
	 */
	private RouteBuffer currentRoute;

	NavForecast forecastView;

	/**
	 * Preferences read for map mode, auto zoom and street-name display.
	 */
	final SharedPreferencesSettings settings = CoyoteApplication.getInstance().getPreferences();

    private TextView perspectiveRatioText;

    /**
     * Time of the last accepted compass click; set at construction, so clicks in the first 750 ms
     * of the page are ignored as well.
     */
    long lastClickTime = System.currentTimeMillis();
    
    /**
     * Overlay that covers the map while it loads or while no vehicle location is known; its
     * background follows the day or night ground colour.
     */
    View mapOverview;
 
    private NavDeclaration declarationView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the child views are looked up later in onViewCreated.
		return inflater.inflate(R.layout.nav_page, null);
	}


	/**
	 * Records which overlay mode applyGuidanceState last applied so that it only acts on a change.
	 * Pause replaces it with an empty holder so the next map is always given an overlay.
	 */
	private ValueHolder<Boolean> pendingGuidanceFlag = new ValueHolder<Boolean>();
	
	/**
	 * Set by onCount; selects the night or day ground colour in updateMapOverlayColor.
	 */
	private boolean nightMode;




	/**
	 * Last state passed to onStateChanged. onRouteUpdate reads it to keep the panels up during
	 * REROUTING or RUNNING when a status has no route.
	 */
	private CoyoteGuidance.GuidanceState guidanceState;





	/**
	 * Latest string passed to onStringReceived.
	 */
	private String guidanceMessage;
	
	/**
	 * Overlay helpers attached to the controller and map. applyGuidanceState and onPause detach
	 * one before the other is attached, so at most one is attached: guidance while running or
	 * rerouting, drive otherwise.
	 */
	private RouteOverlayController guidanceMapHelper = new RouteOverlayController();
	private AlertMapOverlay driveMapHelper = new AlertMapOverlay();

	final HashMap<String, RouteDisplay> routeDisplays = new HashMap<String, RouteDisplay>();

	private NavJumpers jumpersView;

	private NavToast toastView;
	
	/**
	 * True once the map-init callback has run for the current map view; onProfilesUpdated ignores
	 * unlock changes until then, and pause resets it.
	 */
	boolean mapInitialized;
	
	boolean modeChangeAllowed = true;
	
	/**
	 * Set when starting guidance throws. Resume then skips all registration and pause returns at
	 * once, which leaves the page inert behind the exit dialog.
	 */
	private boolean guidanceError = false;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset because a new map view is created on every resume.
		mapInitialized = false;
		mapContext = new MainThreadEventQueuer(view.getContext());
		
		topView = (FrameLayout) view.findViewById(R.id.nav_top_view);
		navigationPanel = (NavPanel) view.findViewById(R.id.navigation_panel);
		calculatingPanel = (NavCalculating) view.findViewById(R.id.navigation_calculating_panel);
		menuSection = (JumpMenuSection) view.findViewById(R.id.navigation_section);
		forecastView = (NavForecast) view.findViewById(R.id.nav_forecast);
		
		centerButton = (ClickImageButton) view.findViewById(R.id.vellavex_map_view_center);
		compassButton = (ImageButton) view.findViewById(R.id.vellavex_map_view_compass);
		compassActiveButton = (ImageButton) view.findViewById(R.id.vellavex_map_view_compass_active);
		mapOverview = view.findViewById(R.id.map_overview);
		jumpersView = (NavJumpers) view.findViewById(R.id.nav_jumpers);
		zoomLevelText = (TextView) view.findViewById(R.id.nav_zoom_level);
		circleAnimationView = (ImageView) view.findViewById(R.id.circle_animation);
		
		perspectiveRatioText = (TextView) view.findViewById(R.id.perspective_ratio);
		
		declarationView = (NavDeclaration) view.findViewById(R.id.nav_declaration);
		
		confirmAlert = (NavConfirmAlert) view.findViewById(R.id.nav_confirmation_alert);
		
		toastView = (NavToast) view.findViewById(R.id.nav_toast);

		// Center button click handler
		centerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Turns the following camera back on. The second argument is true only if no route
				// overview was being shown, and the overview flag is cleared afterwards.
				if (navController != null && forecastView != null) {
					navController.setNavigationCameraActive(true, !routeOverviewShown);
					forecastView.hide();
					routeOverviewShown = false;
				}
			}
		});
		// Compass click handler
		compassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Debounce: a click counts only if more than 750 ms have passed since the last
				// accepted click. For example, a second tap 400 ms after the first is dropped.
				if((System.currentTimeMillis()-lastClickTime) > 750 && modeChangeAllowed) {
					CoyoteSoundManager.onSettingsChanged();
					MapMode oldMapMode = mapMode;
					// switch to the 2D north up mode
					MapMode newMapMode = MapMode.NorthUp2D;
					// prevent rapid user errors (getting lost in forth and back click)
					modeChangeAllowed = false;
					
					lastClickTime = System.currentTimeMillis();
					
					// The switch happens only when the mode really changes and a controller and
					// map view exist, that is, between resume and pause.
					if (oldMapMode != newMapMode && navController != null && mapView != null) {
						mapMode = newMapMode;

						String newMode;
						// Converts the enum to the preference string that registerListeners reads
						// back on the next resume.
						switch (mapMode) {
							case Perspective: newMode = "perspective"; break;
							case NorthUp2D: newMode = "northup_2d"; break;
							default: newMode = "perspective"; break;
						}
						CoyoteApplication.getInstance().getPreferences().setMapMode(newMode);

						navController.togglePerspective();
						mapView.setNorthUp(newMapMode == MapMode.NorthUp2D);
						// Updates auto zoom and the button visibility for the new mode.
						applyMapMode(mapMode);
					}
					modeChangeAllowed = true;
				}
			}
		});
		// Compass (active) click handler
		compassActiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Same debounce and guards as the other compass button, here switching back to
				// perspective.
				if((System.currentTimeMillis()-lastClickTime) > 750 && modeChangeAllowed) {
					CoyoteSoundManager.onSettingsChanged();
					MapMode oldMapMode = mapMode;
					// switch to the perspective mode
					MapMode newMapMode = MapMode.Perspective;
					// prevent rapid user errors (getting lost in forth and back click)
					modeChangeAllowed = false;
					
					lastClickTime = System.currentTimeMillis();
					
					if (oldMapMode != newMapMode && navController != null && mapView != null) {
						mapMode = newMapMode;

						String newMode;
						switch (mapMode) {
							case Perspective: newMode = "perspective"; break;
							case NorthUp2D: newMode = "northup_2d"; break;
							default: newMode = "perspective"; break;
						}
						CoyoteApplication.getInstance().getPreferences().setMapMode(newMode);

						navController.togglePerspective();
						mapView.setNorthUp(newMapMode == MapMode.NorthUp2D);
						applyMapMode(mapMode);
					}
					modeChangeAllowed = true;
				}
			}
		});
		// The guidance engine is a shared singleton, so it is started only if no earlier page
		// instance has started it.
		if (!CoyoteGuidance.getInstance().isStarted()) {
			try {
				CoyoteGuidance.getInstance().start();
			} catch (IllegalArgumentException ex) {
				// set flag for guidance exception
				guidanceError = true;
				
				// Send exception
				JumpTrackerProxy.getTracker().trackException(ex);
				// The dialog cannot be cancelled, and its only button ends the process. The return
				// skips initialising the theme key.
				JumpAlertDialog	errorDialog = new JumpAlertDialogBuilder(topView.getContext()).setType(JumpAlertDialog.Type.ERROR).setCancelable(false).setTitle(getString(R.string.dialog_title_error)).setMessage(R.string.dialog_guidance_config_error).setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() { public final void onClick(DialogInterface dialogInterface, int i) { System.exit(0); } }).create();
				errorDialog.show();
				return;
			}

		}
		
		// INIT currentThemeKey
		currentThemeKey = CoyoteApplication.getInstance().getThemeManager().getThemeName();
	}

	/**
	 * Auto zoom is enabled only in perspective mode and only if the "zoom_auto" preference is set,
	 * so NorthUp2D always disables it. The method shows the compass button for switching away from
	 * the current mode and hides the center button, which onNavCameraActive shows again when the
	 * camera stops following.
	 */
	private void applyMapMode(MapMode mapMode) {
		boolean autoZoomPreference = mapMode.equals(MapMode.Perspective) && settings.getBoolean("zoom_auto");
		navController.setAutoZoomEnabled(autoZoomPreference);
		// Kept in a field so onRouteUpdate can test auto zoom without asking the controller.
		autoZoomEnabled = autoZoomPreference;
		String msg = "Settings -> Auto zoom: " + (autoZoomPreference ? "enabled" : "disabled");
		compassButton.setVisibility(mapMode == MapMode.Perspective ? View.VISIBLE : View.GONE);
		compassActiveButton.setVisibility(mapMode == MapMode.NorthUp2D ? View.VISIBLE : View.GONE);
		centerButton.setVisibility(View.GONE);
	}

	@Override
    public void onResume() {
        super.onResume();
    	// Hides any soft keyboard, using this page's window token, before the map is built.
    	Object inputManager = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		KeyboardUtils.hideSoftInput(getView().getWindowToken(), inputManager);

    	// Setup is skipped after a guidance start error; onPause returns early in the same case,
    	// so the two stay symmetric.
    	if (guidanceError == false) {
    		registerListeners();
    	} 

	}

	/**
	 * Toggled by onVehicleUpdate. It turns true when an update with a location starts the fade-out
	 * of the overlay, and false when an update without a location fades it back in, so each fade
	 * runs once per transition. Pause resets it.
	 */
	private boolean mapOverviewVisible = false;

	/**
	 * Whether the start beep is still due. It is cleared after the beep plays on RUNNING, and only
	 * states handled by the default branch of onStateChanged set it again.
	 */
	private boolean soundPending = true;

    /**
     * Called on every resume. It creates the map view, bridge and controller from scratch, so
     * everything it creates or registers must be released in onPause. The map view has to exist
     * before the bridge and controller that wrap it, and the controller must be initialised before
     * the map-init callback uses it.
     */
    private void registerListeners() {
        NavForecast forecast = forecastView;
        CoyoteApplication application = CoyoteApplication.getInstance();
        application.getEngine().registerGuidanceForecastListener(forecast);
        application.getThemeManager().addListener(forecast);
        try {
            // The layout-listener registration is wrapped so that a failure there does not abort
            // the rest of setup.
            forecast.getViewTreeObserver().addOnGlobalLayoutListener(forecast);
        } catch (Exception e) {}
        menuSection.register();
        navigationPanel.registerListeners();
        toastView.registerGpsReceiver();
        
        // A missing or unknown preference value falls back to perspective.
        String mapModeSetting = settings.getString("map_mode");
        if ("perspective".equals(mapModeSetting)) {
            mapMode = MapMode.Perspective;
        } else if ("northup_2d".equals(mapModeSetting)) {
            mapMode = MapMode.NorthUp2D;
        } else {
            String.format("Unhandled MapMode(%s", mapModeSetting);
            mapMode = MapMode.Perspective;
        }
        
        Context context = getActivity().getApplicationContext();
        mapView = new VellaVexMapView(context);
        
		// Index 0 places the map beneath the buttons and panels the container already holds.
		topView.addView(mapView, 0);
		
		navBridge = new NavBridge(mapView, null);
		
		navController = new NavController(mapView, mapContext);
		navController.setNavCameraActiveListener(this);
		navController.setVehicleTouchListener(this);

		CoyoteApplication.getInstance().getThemeManager().addListener(this);
		
		// The launch state is seeded from the static mode and zoom, so the new map opens at the
		// last reported zoom.
		LaunchState launchState = CoyoteApplication.getAppUtils().createLaunchState(context, mapMode == MapMode.NorthUp2D, zoomLevel);

		String assetDir = CoyoteApplication.getInstance().getThemeManager().getMapDir();
		
		// Both boolean arguments receive the same north-up flag.
		NavConfig config = CoyoteGuidance.getInstance().createNavConfig(mapMode == MapMode.NorthUp2D, mapMode == MapMode.NorthUp2D, assetDir);

		navController.init(launchState, config);

		// display map overview over the map
		mapOverview.setVisibility(View.VISIBLE);
		
		// The remaining setup waits for the map's init callback. It reads the current mapView
		// field and does nothing if pause has already cleared it.
		mapView.setMapInitListener(new MapViewSurface.MapInitListener() {
			@Override
			public final void onMapInit(boolean mapInitialized) {
				final VellaVexMapView mapView = Nav.this.mapView;
				if (mapView != null) {
					// Map initialized
					Nav.this.mapInitialized = true;
					
					ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
					
					// Map resources are reloaded only when the theme has changed since they were
					// last loaded. For example, the first init after onViewCreated sees equal
					// names and skips the reload.
					if (!currentThemeKey.equals(themeManager.getThemeName())) {
						navController.updateMapPropertiesAndPaths(themeManager.getMapText(), themeManager.getMapDir(), themeManager.getArrowDir());
						currentThemeKey = themeManager.getThemeName();
					}
					
					mapView.setCompassVisible(false);
					mapView.setTrafficEnabled(false, false);
					mapView.onResume();

					// update the guidance state
					applyGuidanceState(CoyoteGuidance.getInstance().getState() == CoyoteGuidance.GuidanceState.RUNNING);

					// select the appropriate listener
					UnlockProfileModel unlockConfig = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel();
					
					// Long press and the touch-circle animation are switched together, and only
					// when either long-press unlock is on. longPressEnabled records the choice for
					// onProfilesUpdated.
					if (unlockConfig.isLongPressMapMenuUnlocked() || unlockConfig.isLongPressMapGoToUnlocked()) {
						mapView.setMapLongPressListener(Nav.this);
						// Indicating long press process
						mapView.setMapTouchAnimationsListener(Nav.this);
						longPressEnabled = true;
					} else {
						mapView.setMapLongPressListener(null);
						// Remove circle animation
						mapView.setMapTouchAnimationsListener(null);
						longPressEnabled = false;
					}
					
					// Route, state, error and vehicle callbacks are registered only after the map
					// is ready, because their handlers drive the controller; onPause removes the
					// same four.
					CoyoteGuidance guidance = CoyoteGuidance.getInstance();
					guidance.addRouteListener(Nav.this);
					guidance.addStateListener(Nav.this);
					guidance.addErrorListener(Nav.this);
					guidance.addVehicleUpdateListener(Nav.this);
					((ICoyoteNewApplication)CoyoteApplication.getInstance()).setCallback(Nav.this);
					
					CoyoteServiceFacade connection = CoyoteApplication.getInstance().getEngine();
					
					CustomLocalBroadcastManager.getInstance().registerReceiver(routeOverviewReceiver, DisplayRouteOverviewBroadcastReceiver.createIntentFilter());
					
					navigationPanel.setNavController(navController);
					forecastView.setNavController(navController);
					
					// display perspective map if needed.
					if (mapMode == MapMode.Perspective) {
						// In perspective mode the following camera starts active.
						navController.setNavigationCameraActive(true, false);
					}
					
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				    animation.setDuration(500);
				    animation.setStartOffset(250);
				    animation.setAnimationListener(new Animation.AnimationListener() 
				    { 
				    	public final void onAnimationStart(Animation animation) { }

						@Override
						public final void onAnimationEnd(Animation animation) {
							 mapOverview.setVisibility(View.GONE); 
						}

						@Override
						public final void onAnimationRepeat(Animation animation) { }
				    });
				    // Vehicle click and pulse follow the unlock profile; onProfilesUpdated keeps
				    // them current later.
				    navController.SetVehicleClickEnabled(unlockConfig.isLongPressVehiculeUnlocked());
					// The page listens for both profile names, but onProfilesUpdated acts only on
					// "UnlockConfig".
					connection.registerProfileConfigListener("UnlockConfig", Nav.this);
					connection.registerProfileConfigListener("AlertMapDisplayConfig", Nav.this);
					navController.setPulseVehicle(unlockConfig.isPulseVehiculeUnlocked());
					boolean isDisplayStreetName = settings.getBoolean("display_streets_name");
					mapView.setDisplayRoadNames(isDisplayStreetName);

					// Applied again once the controller is initialised, so auto zoom and button
					// visibility match mapMode.
					applyMapMode(mapMode);
					
					guidance.restartIfStopped();
				}
			}
		});
        // These listeners are attached straight away, not in the init callback.
        mapView.addZoomListener(this);
        mapView.setMapOverheadPerspectiveListener(this);
        mapView.setMapViewListener(this);
        
        declarationView.setmConfirmAlertListenerListener(this);
        

		CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
		
		broadcastManager.registerReceiver(routeOverviewReceiver, DisplayRouteOverviewBroadcastReceiver.createIntentFilter());
		broadcastManager.registerReceiver(countryUpdateReceiver, CountryServerUpdateBroadcastReceiver.getIntentFilter());
		broadcastManager.registerReceiver(dayNightReceiver, DayNightModeChangedBroadcastReceiver.createIntentFilter());
		
		// Set here and cleared in onPause.
		resumed = true;
		
		// Colours the overlay for the current day or night setting.
		updateMapOverlayColor();
	}

    /**
     * Reverses registerListeners. It detaches the overlays, removes listeners and receivers,
     * pauses the map view and takes it out of the container, then drops the map, controller,
     * bridge and route so the next resume starts fresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (guidanceError) {
        	return;
        }
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        if (driveMapHelper.isAttached()) {
        	driveMapHelper.detach();
        }
        
        if (guidanceMapHelper.isAttached()) {
        	guidanceMapHelper.detach();
        }
        
        // An empty holder makes the next applyGuidanceState attach an overlay to the new map,
        // whatever mode was last applied.
        pendingGuidanceFlag = new ValueHolder<Boolean>();

        NavForecast forecast = forecastView;
        CoyoteApplication application = CoyoteApplication.getInstance();
        application.getEngine().unregisterGuidanceForecastListener(forecast);
        application.getThemeManager().removeListener(forecast);
        try {
            // removeOnGlobalLayoutListener exists from API 16; older releases only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT > 15) {
                forecast.getViewTreeObserver().removeOnGlobalLayoutListener(forecast);
            } else {
                forecast.getViewTreeObserver().removeGlobalOnLayoutListener(forecast);
            }
        } catch (Exception e) {}
        
        menuSection.unregister();
        navigationPanel.unregisterListeners();
        resumed = false;

        CoyoteGuidance engine = CoyoteGuidance.getInstance();
        engine.removeRouteListener(this);
        engine.removeVehicleUpdateListener(Nav.this);
        engine.removeStateListener(this);
        engine.removeErrorListener(this);
        
        ((ICoyoteNewApplication)CoyoteApplication.getInstance()).setCallback(null);
        
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
		
		broadcastManager.unregisterReceiver(routeOverviewReceiver);
		broadcastManager.unregisterReceiver(countryUpdateReceiver);
		broadcastManager.unregisterReceiver(dayNightReceiver);
        
		toastView.unregisterGpsReceiver();
        
        CoyoteApplication.getInstance().getEngine().unregisterProfileConfigListener("UnlockConfig", Nav.this);
        CoyoteApplication.getInstance().getEngine().unregisterProfileConfigListener("AlertMapDisplayConfig", Nav.this);
        // Remove circle animation
        hideTouchCircle();
        // Clearing the init listener stops a late init callback from touching this page after
        // pause.
        mapView.setMapInitListener(null);
        mapView.setMapLongPressListener(null);
        // Remove circle animation
        mapView.setMapTouchAnimationsListener(null);
        mapView.setMapOverheadPerspectiveListener(null);
        mapView.removeZoomListener(this);
        mapView.onPause();
        // Removes the map view that registerListeners inserted at index 0.
        topView.removeViewAt(0);
        navigationPanel.setNavController(null);
        
        declarationView.setmConfirmAlertListenerListener(null);
        
        mapView = null;
        navController = null;
        navBridge = null;
        currentRoute = null;
        mapOverviewVisible = false;
        mapInitialized = false;
    }
    
	/**
	 * Whether the controller's camera is following, as reported by onNavCameraActive; auto zoom in
	 * onRouteUpdate requires it.
	 */
	private boolean navCameraActive;
	
    private boolean autoZoomEnabled;
    
    private boolean resumed;
    
	@Override
	public void onMapOverheadPerspectiveChange(boolean overhead) {
		String msg = "onMapOverheadPerspectiveChange : overhead=" + (overhead ? "TRUE" : "FALSE");
	}


	/**
	 * Any map move, zoom or tilt hides the perspective ratio text.
	 */
	@Override
	public void onMapViewChanged(float lat, float lon, int zoom, float perspectiveRatio, float yaw) {
		perspectiveRatioText.setVisibility(View.GONE);
	}


	/**
	 * Set by onPosition when a route overview is shown. The center button passes its negation to
	 * the camera and then clears it.
	 */
	boolean routeOverviewShown = false;
	
	
	/**
	 * If a route exists and the status has a prompt, it may adjust zoom and sends the route when
	 * it is new; then it shows the panels. Without a route it clears the controller's route once
	 * and hides the panels, unless guidance is still running or rerouting.
	 */
	@Override
	public final void onRouteUpdate(final GuidanceStatus status) {
		if (status.hasRoute()) {
			if (status.hasPrompt()) {
				boolean isForecastVisible = forecastView.isOpened();
				// Auto zoom acts only while the camera follows, auto zoom is enabled and the
				// forecast is closed.
				if (navCameraActive && autoZoomEnabled && !isForecastVisible) {
					int distanceToD = status.getDistanceToDestination();
					// Worked values: 20000 m gives 15; 15000 m, not above 15000, gives 16; 5000 m
					// gives 16; 400 m, not above 400, gives 17.
					guidanceZoomLevel = distanceToD > 15000 ? 15 : (distanceToD > 400 ? 16 : 17);
					// Compared with the last zoom the map reported, so the controller is not asked
					// for a level the map already has.
					if (zoomLevel != guidanceZoomLevel) {
						navController.setZoomLevel(guidanceZoomLevel);
					}
				}
				JumpTrackerProxy.getTracker().setMode(IJumpTracker.ModeId.Guidance);
				
				// A route is sent only when none has been sent yet or when equals reports a
				// different one; onReroute clears currentRoute to force the next send.
				if (currentRoute == null || !currentRoute.equals(status.getInstructions())) {
					RouteBuffer route = status.getInstructions();
					
					ByteBuffer routeBuffer = route.getBuffer();

					com.priretia.routing.model.Waypoint destination = status.getGeometry();
					// The controller takes longitude first and latitude second.
					navController.setDestination((float)destination.longitude(), (float)destination.latitude());
					// Sends the whole buffer from point 0 with the route's point count; the fourth
					// argument is true only for a route with at least one point.
					navController.setNewRoute(routeBuffer, 0, route.getPointCount(), route.getPointCount() > 0, false, 0, 0);
					currentRoute = route;
				}
			}
			
			navigationPanel.setVisibility(View.VISIBLE);
			forecastView.setVisibility(View.VISIBLE);
		}
		else {
			JumpTrackerProxy.getTracker().setMode(IJumpTracker.ModeId.Drive);
			
			// Clearing runs only once, on the first update without a route.
			if (currentRoute != null) {
				currentRoute = null;
				navController.clearRoute();
				navController.clearDestination();
			}
			
			// When the last state is REROUTING or RUNNING, an update without a route leaves the
			// panels up.
			if (guidanceState != CoyoteGuidance.GuidanceState.REROUTING && guidanceState != CoyoteGuidance.GuidanceState.RUNNING) {
				forecastView.setVisibility(View.GONE);
				navigationPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Forces the next route update to send its route again.
	 */
	@Override
	public final void onReroute() {
		currentRoute = null;
	}

	/**
	 * Receivers that call back into this page; registered on resume and unregistered on pause.
	 */
	private CountryServerUpdateBroadcastReceiver countryUpdateReceiver = new CountryServerUpdateBroadcastReceiver(this);

	/**
	 * Delivers its callbacks on the main thread.
	 */
	private DayNightModeChangedBroadcastReceiver dayNightReceiver = new DayNightModeChangedBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, this);

	DisplayRouteOverviewBroadcastReceiver routeOverviewReceiver = new DisplayRouteOverviewBroadcastReceiver(this);
	/**
	 * Created with no arguments, so it posts to the looper of the thread that built the page; it
	 * runs the touch-circle frames.
	 */
	Handler handler = new Handler();
	
	boolean longPressEnabled = false;
	
	/**
	 * A location counts as missing when its latitude or its longitude is exactly 0.0; for example,
	 * (0.0, 2.35) counts as missing. A fade is built for each update, out when the vehicle is
	 * located and in when it is not, but it starts only when the state has flipped.
	 */
	@Override
	public final void onVehicleUpdate(VehicleUpdate vehicleUpdate) {
		boolean newVisibility = false;
		boolean hasLocation = vehicleUpdate.getLatitude() != .0 && vehicleUpdate.getLongitude() != .0;
		AlphaAnimation animation;
		if (hasLocation) {
			animation = new AlphaAnimation(1.0f, 0.0f);
			newVisibility = false;
		}
		else {
			animation = new AlphaAnimation(0.0f, 1.0f);
			newVisibility = true;
		}
	    animation.setDuration(500);
	    animation.setStartOffset(250);
	    final boolean finalNewVisibility = newVisibility;
		animation.setAnimationListener(new Animation.AnimationListener() 
	    { 
	    	public final void onAnimationStart(Animation animation) { }

			@Override
			public final void onAnimationEnd(Animation animation) {
				mapOverview.setVisibility(finalNewVisibility ? View.VISIBLE : View.GONE); 
			}

			@Override
			public final void onAnimationRepeat(Animation animation) { }
	    });
		
	    if((mapOverviewVisible == false && hasLocation) || (mapOverviewVisible == true && !hasLocation)) {
	    	mapOverview.startAnimation(animation);
	    	mapOverviewVisible = !mapOverviewVisible;
	    }
		
		// The update is always passed to the controller, whatever the overlay is doing.
		navController.updateVehicle(vehicleUpdate);
	}

	/**
	 * When the camera stops following, the center button appears and both compass buttons hide.
	 * When it follows, only the compass button for the current mode shows. The null checks cover
	 * calls made before the views are found.
	 */
	@Override
	public void onNavCameraActive(boolean active) {
		navCameraActive = active;

		if (centerButton != null) {
			centerButton.setVisibility(active ? View.GONE : View.VISIBLE);
		}
		if (compassActiveButton != null) {
			int visibility = active && mapMode == MapMode.NorthUp2D ? View.VISIBLE : View.GONE;
			compassActiveButton.setVisibility(visibility);
		}
		if (compassButton != null) {
			int visibility = active && mapMode == MapMode.Perspective ? View.VISIBLE : View.GONE;
			compassButton.setVisibility(visibility);
		}
	}
	
	/**
	 * Hides the guidance panels and the calculating panel, then shows the menu and registers it.
	 */
	private void showMenuPanel() {
		forecastView.setVisibility(View.GONE);
		navigationPanel.setVisibility(View.GONE);
		menuSection.setVisibility(View.VISIBLE);
		menuSection.register();
		calculatingPanel.setVisibility(View.GONE);
	}
	
	/**
	 * The switch sets panel visibility. The state is stored before applyGuidanceState, so
	 * onRouteUpdate sees it, and the guidance overlay is requested for RUNNING and REROUTING.
	 */
	@Override
	public final void onStateChanged(CoyoteGuidance.GuidanceState state) {
		
		new StringBuilder().append("onGuidanceStateChanged: ").append(state.name());
		
		switch(state) {
		// The four waiting states show only the calculating panel and unregister the menu.
		case STARTED:
		case CALCULATING_ROUTE:
		case WAITING_FOR_POSITION:
		case WAITING_FOR_GPS:
			forecastView.setVisibility(View.GONE);
			navigationPanel.setVisibility(View.GONE);
			menuSection.setVisibility(View.GONE);
			menuSection.unregister();
			calculatingPanel.setVisibility(View.VISIBLE);
			break;
		case RUNNING:
			navigationPanel.setVisibility(View.VISIBLE);
			menuSection.setVisibility(View.GONE);
			menuSection.unregister();
			calculatingPanel.setVisibility(View.GONE);
			// The beep plays once per run: the first RUNNING plays it and clears the flag, and
			// later RUNNING states stay silent until a default-branch state sets the flag again.
			// DESTINATION_REACHED does not set it.
			if (soundPending) {
	        	CoyoteSoundManager.playJumpOnBip();
				soundPending = !soundPending;
	        }
			break;
		// Rerouting leaves the panels as they are.
		case REROUTING:
			break;
		case DESTINATION_REACHED:
			showMenuPanel();
			break;
		default:
			soundPending = true;
			showMenuPanel();
		}
		
		guidanceState = state;
		applyGuidanceState(state == CoyoteGuidance.GuidanceState.RUNNING || state == CoyoteGuidance.GuidanceState.REROUTING);
	}
	
	/**
	 * Acts only when nothing has been recorded yet or the requested mode differs from the recorded
	 * one. For example, RUNNING followed by REROUTING both request true, so the second call does
	 * nothing. It detaches the other helper before attaching, and it needs a live controller and
	 * map view.
	 */
	private void applyGuidanceState(boolean guidanceModeRequired) {
		if (!pendingGuidanceFlag.hasValue() || (pendingGuidanceFlag.getValue().booleanValue() != guidanceModeRequired)) {
			pendingGuidanceFlag.setValue(Boolean.valueOf(guidanceModeRequired));
			if (guidanceModeRequired && !guidanceMapHelper.isAttached()) {
				if (driveMapHelper.isAttached()) {
					driveMapHelper.detach();
				}
				guidanceMapHelper.attach(navController, mapView, AlertMapDisplayProfile.DisplayTypeMode.GUIDANCE);
			}
			else if(!guidanceModeRequired && !driveMapHelper.isAttached()) {
				if (guidanceMapHelper.isAttached()) {
					guidanceMapHelper.detach();
				}
				driveMapHelper.attach(navController, mapView);
			}
		}
	}

	/**
	 * A dialog appears only while guidance still has a route. Retry restarts the calculation;
	 * Close or cancelling the dialog stops guidance.
	 */
	@Override
	public final void onGuidanceError(CoyoteGuidance.JumpGuidanceAPIError error) {
		CoyoteGuidance guidance = CoyoteGuidance.getInstance();
		if (guidance.hasRoute()) {
			String message = getString(R.string.dialog_failed_calculating_route, error.getCode());
			JumpAlertDialog toast = new JumpAlertDialogBuilder(topView.getContext()).setType(JumpAlertDialog.Type.ERROR).setCancelable(true).setTitle(getString(R.string.dialog_title_error)).setMessage(message).setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() { public final void onClick(DialogInterface dialogInterface, int i) { CoyoteGuidance.getInstance().startCalculation(); } }).setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() { public final void onClick(DialogInterface dialogInterface, int i) { CoyoteGuidance.getInstance().stop(); } }).create();
			toast.setOnCancelListener(new DialogInterface.OnCancelListener() { public final void onCancel(DialogInterface dialogInterface) { CoyoteGuidance.getInstance().stop(); } });
			toast.show();
		}
	}

	/**
	 * Always shows the network dialog with the same choices: Retry restarts the calculation, while
	 * Close or cancelling stops guidance.
	 */
	@Override
	public final void onGuidanceWaiting() {
		JumpAlertDialog toast = new JumpAlertDialogBuilder(topView.getContext()).setType(JumpAlertDialog.Type.ERROR).setCancelable(true).setTitle(getString(R.string.dialog_title_error)).setMessage(R.string.dialog_check_network).setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() { public final void onClick(DialogInterface dialogInterface, int i) { CoyoteGuidance.getInstance().startCalculation(); } }).setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() { public final void onClick(DialogInterface dialogInterface, int i) { CoyoteGuidance.getInstance().stop(); } }).create();
		toast.setOnCancelListener(new DialogInterface.OnCancelListener() { public final void onCancel(DialogInterface dialogInterface) { CoyoteGuidance.getInstance().stop(); } });
		toast.show();
	}
	
	/**
	 * Rebuilds the normal and pressed drawables of the three map buttons from the new theme; each
	 * button is skipped if it has not been found yet.
	 */
	@Override
	public final void onThemeChanged(final ThemeManager themeManager, String themeName, final boolean done) {
		if (centerButton != null) {
			StateListDrawable stateListDrawable = StateListDrawableBuilder.create()
			    		  .addState(themeManager.getDrawable("NavLocateMe"), StateListDrawableBuilder.State.NOT_PRESSED)
			    		  .addState(themeManager.getDrawable("NavLocateMePressed"), StateListDrawableBuilder.State.PRESSED)
			    		  .build();
			centerButton.setImageDrawable(stateListDrawable);
		}

		if (compassButton != null) {
			StateListDrawable stateListDrawable = StateListDrawableBuilder.create()
		    		  .addState(themeManager.getDrawable("NavLocateMeCompass"), StateListDrawableBuilder.State.NOT_PRESSED)
		    		  .addState(themeManager.getDrawable("NavLocateMeCompassPressed"), StateListDrawableBuilder.State.PRESSED)
		    		  .build();
			compassButton.setImageDrawable(stateListDrawable);
		}
		
		if (compassActiveButton != null) {
			StateListDrawable stateListDrawable = StateListDrawableBuilder.create()
		    		  .addState(themeManager.getDrawable("NavCompassActive"), StateListDrawableBuilder.State.NOT_PRESSED)
		    		  .addState(themeManager.getDrawable("NavCompassActivePressed"), StateListDrawableBuilder.State.PRESSED)
		    		  .build();
			compassActiveButton.setImageDrawable(stateListDrawable);
		}
	}

	/**
	 * A non-null string opens search with that text filled in.
	 */
	@Override
	public final void onString(String string) {
		if (string != null) {
			JumpNavigator.openSearchWithText(getActivity(), string, false);
		}
	}

	/**
	 * Shows the route overview around the given position only when a route has been sent, and
	 * records it so the center button can restore the camera.
	 */
	@Override
	public final void onPosition(float longe, float lat) {
		if (currentRoute != null) {
			navController.displayRouteOverview(longe, lat);
			routeOverviewShown = true;
		}
	}

	/**
	 * The go-to unlock takes precedence over the menu unlock. The search result opens route detail
	 * only if the page still has an activity when the result arrives.
	 */
	@Override
	public void onMapLongPress(float x, float y, final float longitude, final float latitude) {
		// remove long press circle
		hideTouchCircle();
		final UnlockProfileModel unlock = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel();
		if (unlock.isLongPressMapGoToUnlocked()) {
			CoyoteGuidance.getInstance().searchNearby(new LatLon(latitude, longitude), new ResultListener() {
				@Override
				public final void onResult(L2SearchResult result) {
					Activity activity = Nav.this.getActivity();
					if (activity != null) {
						JumpNavigator.openRouteDetail(activity, result, false);
					}
				}
			});
		}
		else if(unlock.isLongPressMapMenuUnlocked()) {
			JumpNavigator.openJumpMenu(getActivity());
		}
	}

	/**
	 * Records the new level for auto zoom and the next launch state; the other flags are ignored.
	 */
	@Override
	public void onMapZoomLevelChanged(int newZoomLevel, boolean mapInitialized, boolean zommLevelDone) {
		zoomLevel = newZoomLevel;
	}

	@Override
	public void onVehicleClicked() {
	}

	/**
	 * Opens the jumpers view, if it was found.
	 */
	@Override
	public void onVehicleLongPressed() {
		if (jumpersView != null) {
			jumpersView.show();
		}
	}
	
	/*
	 * Draw an animation of a circle after a click/touch on the map.
	 */
	Runnable touchCircleRunnable;
	/**
	 * Current circle radius, shared between frames; a frame redraws and schedules the next only
	 * while the radius lies between 0 and maxRadius.
	 */
	float touchCircleRadius; 
	
	/**
	 * Draws a translucent white disc whose bitmap side is one third of the container width and
	 * places its view centred on the touch. After 250 ms, frames every 25 ms redraw a blue circle
	 * that shrinks from maxRadius to 0 over 1050 ms. For example, a width of 900 gives a 300 px
	 * bitmap, maxRadius 150 and margins of x minus 150 and y minus 150.
	 */
	@Override
	public void onMapTouch(float x, float y) {
		// compute the radius of the circle based on the screen dimensions
		int circleRadius = topView.getWidth() / 3;
		
		final Bitmap touchCircle = Bitmap.createBitmap(circleRadius, circleRadius, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(touchCircle);
		
		final float maxRadius = circleRadius / 2.0f;
		
		Paint mask = new Paint();
		mask.setColor(Color.argb(70, 255, 255, 255));
		mask.setStyle(Paint.Style.FILL);
		
		canvas.drawCircle(maxRadius, maxRadius, maxRadius, mask);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleAnimationView.getLayoutParams();
		params.topMargin = (int) (y - maxRadius);
		params.leftMargin = (int) (x - maxRadius);
		
		circleAnimationView.setLayoutParams(params);
		circleAnimationView.setImageBitmap(touchCircle);
		
		final Paint circle = new Paint();
		circle.setColor(Color.argb(100, 0, 0, 255));
		circle.setStyle(Paint.Style.FILL);


		touchCircleRadius = maxRadius; 
		
		final long startTime = System.currentTimeMillis();
		final int animDuration = 1050;
		
		touchCircleRunnable = new Runnable() 
		{
			@Override
			public final void run() {
				circleAnimationView.setVisibility(View.VISIBLE);
				// At the end the radius reaches 0 and stays in range, so frames keep being posted
				// until hideTouchCircle removes them.
				if (touchCircleRadius >= 0.0f && touchCircleRadius <= maxRadius) {
					circleAnimationView.setImageBitmap(touchCircle);
					// Example: 525 ms after the start the ratio is 0.5, so with maxRadius 150 the
					// radius becomes 75.
					float ratio = Math.min((System.currentTimeMillis() - startTime) / (float) animDuration, 1.0f);
					touchCircleRadius = maxRadius - ratio * maxRadius;
					// Clears the bitmap to transparent before each frame, which also erases the
					// initial white disc.
					canvas.drawColor(0, PorterDuff.Mode.CLEAR); 
					canvas.drawCircle(maxRadius, maxRadius, touchCircleRadius, circle);
					circleAnimationView.postInvalidate();
					
					// Removes any pending copy first, so only one frame is queued at a time.
					handler.removeCallbacks(touchCircleRunnable);
				    handler.postDelayed(touchCircleRunnable, 25);
				} 
			    
			}
		};

		// The first frame is delayed 250 ms; if the touch finishes sooner, hideTouchCircle cancels
		// it before anything shows.
		handler.postDelayed(touchCircleRunnable, 250);
	}


	/**
	 * Ends the circle effect when the finger lifts.
	 */
	@Override
	public void onMapTouchFinished() {
		hideTouchCircle();
	}


	/**
	 * Cancels the pending frame of the current runnable and hides the view; called when a touch
	 * finishes, on long press and on pause.
	 */
	private void hideTouchCircle() {
		handler.removeCallbacks(touchCircleRunnable);
		circleAnimationView.setVisibility(View.GONE);
	}

	/**
	 * Acts only on "UnlockConfig" and only after map init. It re-applies the vehicle flags, and
	 * adds or removes the long-press and touch listeners only when longPressEnabled must change;
	 * for example, a new unlock while already enabled does nothing.
	 */
	@Override
	public void onProfilesUpdated(String name) {
		if (name.equals("UnlockConfig") && mapInitialized) {
			if("UnlockConfig".equals(name)) {
				final UnlockProfileModel unlockProfileConfig = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel();
				navController.SetVehicleClickEnabled(unlockProfileConfig.isLongPressVehiculeUnlocked());
				navController.setPulseVehicle(unlockProfileConfig.isPulseVehiculeUnlocked());
				if (unlockProfileConfig.isLongPressMapMenuUnlocked() || unlockProfileConfig.isLongPressMapGoToUnlocked()) {
					if(!longPressEnabled) {
						mapView.setMapLongPressListener(this);
						mapView.setMapTouchAnimationsListener(this);
						longPressEnabled = true;
					}
				} else if(!unlockProfileConfig.isLongPressMapMenuUnlocked() && !unlockProfileConfig.isLongPressMapGoToUnlocked() && longPressEnabled) {
					mapView.setMapLongPressListener(null);
					mapView.setMapTouchAnimationsListener(null);
					longPressEnabled = false;
				}
			}
		}	
	}

	/**
	 * Builds "#" plus the night or day ground-colour property and parses it. A missing property
	 * yields "#null", which fails to parse, so a fixed fallback for the current mode is used
	 * instead.
	 */
	private void updateMapOverlayColor() {
		Properties themeProperties = CoyoteApplication.getAppUtils().getProperties();
    	StringBuilder colorString = new StringBuilder("#");
    	colorString.append(nightMode ? themeProperties.getProperty("GroundColorNight") : themeProperties.getProperty("GroundColorDay"));
    	int color = 0;
		try {
			color = Color.parseColor(colorString.toString());
		} catch (Exception e) {
			new StringBuilder("setMapOverlayColor unknown color : ").append(colorString.toString());
			// default coyote gray colors
			color = nightMode ? 0x7C7C74 : 0xF2F2E9;
		}
		mapOverview.setBackgroundColor(color);
	}
	
	/**
	 * A count of 2 is taken as night mode and any other count as day; the overlay colour is
	 * recomputed only when that changes.
	 */
	@Override
	public final void onCount(int count) {
		boolean isNightMode = count == 2;
		if (isNightMode != nightMode) {
			nightMode = isNightMode;
			updateMapOverlayColor();
		}
	}
	
	/**
	 * Stores the string for later use by this page.
	 */
	@Override
	public final void onStringReceived(String coyoteString) {
		guidanceMessage = coyoteString;
	}

	/**
	 * Shows the confirmation alert for the selected item: its buttons hidden, the confirm text,
	 * the theme drawable for the item's POI type, the acknowledgement timeout from the app profile
	 * and the declaration background colour. A tap dismisses it.
	 */
	@Override
	public final void onBitmapItemSelected(DeclarationView.BitmapItem bitmapItem) {
		Context context = getActivity().getApplicationContext();
		ThemeManager themeEngine = CoyoteApplication.getInstance().getThemeManager();
		
		confirmAlert.hideButtons();
		
		confirmAlert.setCentralText(context.getString(R.string.declaration_confirm));
		confirmAlert.setCentralImage(themeEngine.getDrawable(PoiTypeNames.getDeclarationName(bitmapItem.poiType, false, false)));
		
		confirmAlert.setTimeout(CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel().getAcknowledgementTimeoutMs(), true);
		confirmAlert.setBackgroundColor(themeEngine.getColor("DeclarationBackgroundColor"));
		
		confirmAlert.setVisibility(View.VISIBLE);
		
		confirmAlert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmAlert.dismiss();
			}
		});
	}
}
