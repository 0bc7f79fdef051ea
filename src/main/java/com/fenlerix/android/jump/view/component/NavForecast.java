/*
 * Shows a vertical forecast strip of upcoming POI markers along the route and lets the user drag
 * or tap on it to preview points ahead on the map. Forecast updates rebuild a map of markers keyed
 * by id. Touch events on the touch layout turn the finger's Y into a fraction of the strip height.
 * selectNearestPoi turns that fraction into a distance along the track and matches it against the
 * markers, falling back to seekToPosition for a raw position. Both paths move the distance label
 * and ask the NavController to highlight the point. onGlobalLayout must run first, since it fills
 * the sizes and offsets every conversion uses.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.service.RouteUpdateListener;
import com.fenlerix.android.jump.view.forecast.ForecastMarker;
import com.fenlerix.android.ui.intent.DisplayRouteOverviewIntent;
import com.fenlerix.android.view.page.component.ForecastLayout;
import com.fenlerix.library.common.listener.guidance.GuidanceForecastListener;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile.ForecastDisplayType;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.IconDisplayType;
import com.fenlerix.library.common.model.guidance.ForecastPoi;
import com.fenlerix.library.common.model.guidance.GuidanceForecastModel;
import com.fenlerix.library.common.model.guidance.GuidanceForecastPosition;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.guidance.RouteBuffer;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.navlib.NavController;
import com.rennorex.location.LatLon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI component for the NavState section of the screen related to "forecast view" of POI ranges.
 */
public class NavForecast extends LinearLayout
                         implements ViewTreeObserver.OnGlobalLayoutListener,
                                    RouteUpdateListener, GuidanceForecastListener,
                                    ThemeListener {
    private final float centerRatio = 0.50f;
    ForecastLayout forecastLayout;
    private ImageView     cursorImage;
    /**
     * Markers keyed by their id, cleared and refilled on each forecast update; a later marker with
     * the same id replaces the earlier one.
     */
    ConcurrentHashMap<String, ForecastMarker> poiMarkers;
    private Paint fillPaint;
    // current width and height of the forecast layout
    int layoutWidth;
    int layoutHeight;
    private Context context;
    
    // total number of POIs in current forecast
    private int poiCount = 0;  
    // offset of cursor origin in pixels
    int cursorOffsetTop;
    // offset of cursor bottom in pixels
    private int cursorOffsetBottom;
    
    /**
     * Vertical middle of the distance line inside the distance display, subtracted when placing
     * the display so the line, not the display's top, sits at the chosen position; stays 0 until
     * layoutDistanceLabel runs.
     */
    private int distanceLineCenterY;
    
    // total length of current route
    private int trackLengthMeters;
    // total length of track from model 
    private int trackLengthFromModel;
    // swipe zoom threshold in Km
    private int zoomThresholdKm;
    
    // touch layout keeps track of drag events
    private View         touchLayout;
    RelativeLayout distanceDisplay;
    // section of the horizontal line with distance markings
    private ImageView distanceLine;
    // displays distance to selected point
    private TextView distanceText;
    private TextView distanceUnitText;
    // bird icon
    private ImageView birdviewIcon;
    private LinearLayout backgroundLayout;
    // current itinerary
    private RouteBuffer currentRoute;
    // and the previous one
    private RouteBuffer previousRoute;
    // current poi selected by touch
    String selectedPoiId;

    // indicates if the user is touching the screen 
    boolean isTouching = true;
    // y position at last touch event 
    float touchY;
    // smallest distance between down event and move event to trigger a drag
    float minDragDistance;
    // drag distance for which the scrolling is fastest
    float dragScale;
    // delay between steps in scrolling 
    int scrollDelay;
    // are we scrolling forward or backward (up or down)
    boolean scrollBackward;
    // scrolling currently happens in scrollRunnable below
    boolean isScrolling;
    // dragging is categorized as hscroll or vzoom
    boolean isSwipeZooming = false;
    // last Y axis velocity
    float yVelocity;
    // total length of current route in meters 
    float trackLength;
    // total length of current route
    int routeLength;
    // POI selection watchdog
    private Handler clearHandler;
    // poi selection deselection timer
    private Runnable clearSelectionRunnable;
    // timer handler to hide the distance display
    final Handler hideHandler = new Handler();
    // timer task to hide the distance display
    final Runnable hideRunnable = new Runnable() {
        // Posted by updateDistanceDisplay ten seconds after each update, and each new update
        // cancels the pending one first, so the label hides only after ten seconds without
        // updates.
        public void run() { 
            distanceDisplay.setVisibility(View.INVISIBLE);
        } };
    // smooth scrolling controls
    Handler scrollHandler;
    Runnable scrollRunnable;
    // map operations
    private NavController navController;
    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private SwipeZoomLevel zoomLevel;
    

	/**
	 * Map zoom levels handed to highlightManeuver while swipe zooming; DEFAULT (18) is used for
	 * distances shown in metres, the lower levels for longer distances in kilometres.
	 */
	public enum SwipeZoomLevel {
		ZoomLevel_DEFAULT(18),
		ZoomLevel_15(15),
		ZoomLevel_14(14),
		ZoomLevel_13(13),
		ZoomLevel_12(12);
		private int zoomLevel;

		SwipeZoomLevel(int zoomLevel) {
			this.zoomLevel = zoomLevel;
		}

		public int getZoomLevel() {
			return this.zoomLevel;
		}
	}    
    
    public NavForecast(Context context) {
        super(context);
        init(context);
    }

    public NavForecast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NavForecast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Inflates the layout, looks up the child views, creates the handlers and runnables, converts
     * the drag limits from millimetres to pixels and installs the touch listener. routeLength
     * starts at -1 so selection and seeking do nothing until the first forecast update arrives.
     */
    private void init(Context context) { 
        setWillNotDraw(false);
        this.context = context;
        layoutWidth = 0;
        layoutHeight = 0;
        routeLength = -1;
        
    	View.inflate(context, R.layout.nav_forecast, this);
    	forecastLayout = (ForecastLayout) findViewById(R.id.forecast_poi_ranges);
    	cursorImage    = (ImageView)      findViewById(R.id.forecast_cursor);
    	
    	distanceDisplay = (RelativeLayout) findViewById(R.id.birdview_position_display);
    	distanceText       = (TextView)   findViewById(R.id.birdview_distance);
    	distanceUnitText   = (TextView)   findViewById(R.id.birdview_distance_unit);
    	distanceLine       = (ImageView)  findViewById(R.id.birdview_distance_line);
    	birdviewIcon = (ImageView)  findViewById(R.id.birdview_icon);
    	poiMarkers = new ConcurrentHashMap<String, ForecastMarker>();
    	backgroundLayout = (LinearLayout) findViewById(R.id.forecast_background_layout);

        scrollHandler = new Handler();
        scrollRunnable = new Runnable() {
            public void run() 
            {
                // Re-posts itself every scrollDelay ms while the finger is down; stopScroll
                // removes the pending post, and once isTouching is false the chain ends on its
                // own.
                if (isTouching)
                {
                    // Touch Y is shifted into forecast layout coordinates and divided by its
                    // height, e.g. touchY 300, offset 50, height 500 gives ratio 0.5.
                    selectNearestPoi((touchY - cursorOffsetTop) / (float) layoutHeight, 0.50f, true);
                    scrollHandler.postDelayed(scrollRunnable, scrollDelay);
                }
            } };
            // Deselects the current marker after the delay set in selectPoi; the id is cleared
            // even when the marker has left the map after a forecast update.
            clearSelectionRunnable = new Runnable() {
                public void run() {
                    if (selectedPoiId != null)
                    {
                        ForecastMarker selected = poiMarkers.get(selectedPoiId);
                        if (selected != null)
                        {
                            selected.setSelected(false);
                            forecastLayout.invalidate();
                        }
                        selectedPoiId = null; 
                    }
                } 
            };
            
            clearHandler = new Handler();
        	fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        	fillPaint.setStyle(Paint.Style.FILL);
        	
        	// millimetre equivalents for scrolling limits
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 3 mm of travel is needed before a move counts as a drag; 20 mm beyond that gives the
            // fastest scroll rate.
            minDragDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3f, metrics);
            dragScale =       TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 20f, metrics);

        	touchLayout = findViewById(R.id.touch_layout); // receives the screen touch events
        	hide();

        	// Created once and fed every move event, giving the Y velocity in pixels per second
        	// that highlightRoute compares against 800.
        	VelocityTracker tracker = VelocityTracker.obtain();
        	
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
				public final boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					
						case MotionEvent.ACTION_DOWN: {
							CoyoteSoundManager.onSettingsChanged();
							isTouching = true;
							// Records the start point; a move must get more than minDragDistance
							// away from it to start a drag.
							touchY = motionEvent.getY();
							break;
	                    }

						case MotionEvent.ACTION_UP: break;
						case MotionEvent.ACTION_CANCEL: break;

	                    case MotionEvent.ACTION_MOVE: {
	                        float y = motionEvent.getY();
	                        float d = touchY - y;
	                        float absd = Math.abs(d);
	                        // start dragging once the finger has moved far enough
	                        if (absd > minDragDistance) {
	                            // A finger moving down the screen (y growing) sets scrollBackward,
	                            // which selectNearestPoi uses to keep only markers on the matching
	                            // side.
	                            scrollBackward = d < 0;
	                            // Delay falls linearly from 1000 ms just past the threshold to 300
	                            // ms once the extra travel reaches dragScale; e.g. extra travel of
	                            // half of dragScale gives 1000 - 0.5 * 700 = 650 ms.
	                            scrollDelay = (int) (1000.0f - (Math.min(absd - minDragDistance, dragScale) / dragScale) * 700.0f);
	                            // Resets the reference point so the next move is measured from
	                            // here, not from the down event.
	                            touchY = y;
	                            isScrolling = true;
	                            // start scroll as soon as possible if we have a large enough swipe
	                            scrollHandler.post(scrollRunnable);
	                            // Marks the gesture as a swipe so the lift runs a major-step
	                            // selection and highlightRoute passes a zoom level.
	                            isSwipeZooming = true;
	                        } else if (isScrolling) {
	                           // A short move after a drag stops the repeated scrolling without
	                           // ending the gesture.
	                           stopScroll();
	                        }
	                        tracker.addMovement(motionEvent);
	                        tracker.computeCurrentVelocity(1000);
	                        yVelocity = tracker.getYVelocity();
	                        break;
	                    }

					}
					// Handled after the switch so the final selection runs while isTouching is
					// still true; selectPoi does nothing once isTouching is false.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP
					 || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						if (isScrolling) {
							stopScroll();
						}
						if (isSwipeZooming) {
							isSwipeZooming = false;
							touchY = motionEvent.getY();
							// After a swipe, the lift position selects the nearest marker on the
							// side of travel, with a 0.5 s camera move.
							selectNearestPoi((touchY - cursorOffsetTop) / layoutHeight, 0.5f, true);
						} else {
							// A plain tap uses the down position, accepts markers on either side
							// and uses a 1 s camera move.
							selectNearestPoi((touchY - cursorOffsetTop) / layoutHeight, 1.0f, false);
						}
						isTouching = false;
					}
	                return true;
	            }
	        });
        
        // Played by setVisibility when the view is shown or hidden.
        zoomInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scaleup_right);
        zoomOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scaledown_right);
        
        // default value at init
        zoomLevel = SwipeZoomLevel.ZoomLevel_DEFAULT;
    }
    
    @Override
    public void onGlobalLayout() {
        // Sizes and screen offsets cached for all touch-to-ratio conversions and placement code;
        // they stay 0 until the first layout pass.
        layoutWidth =  forecastLayout.getWidth();
        layoutHeight = forecastLayout.getHeight();
        
        int[] touchLoc = new int[2];
        forecastLayout.getLocationOnScreen(touchLoc);
        int touchTop = touchLoc[1];
        
        int[] localLoc = new int[2];
        touchLayout.getLocationOnScreen(localLoc);
        int localTop = localLoc[1];
        
        int[] backgroundLoc = new int[2];
        backgroundLayout.getLocationOnScreen(backgroundLoc);
        int backgroundTop = backgroundLoc[1];
        
        // Gap from the touch layout's top to the forecast layout's top, subtracted from touch Y
        // (measured in the touch layout) to get a position within the forecast layout.
        cursorOffsetTop = touchTop - localTop;
        // Offset of the forecast layout below the background layout, used by resizeCursor to place
        // the cursor at the bottom of the POI region.
        cursorOffsetBottom = touchTop - backgroundTop;
        
        layoutDistanceLabel();
        resizeCursor();
    }
    
    /**
     * Removing the pending post ends the self-repeating scroll chain.
     */
    final void stopScroll() {
        isScrolling = false;
        scrollHandler.removeCallbacks(scrollRunnable);
    }
	
    @Override
    public void setVisibility(int visibility) {
    	// The animation runs only on an actual change, so repeated calls with the same value do
    	// nothing.
    	if (visibility != getVisibility()) {
    		if (visibility == View.VISIBLE)
        		startAnimation(this.zoomInAnimation);
    		else
        		startAnimation(this.zoomOutAnimation);
    		
    		super.setVisibility(visibility);
    	}
    }
    
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String theme, boolean night) {
        backgroundLayout.setBackgroundDrawable(themeManager.getDrawable("NavForecastBackground"));
        cursorImage.setImageDrawable(themeManager.getDrawable("NavForecastCursor"));
        distanceText.setTextColor(themeManager.getColor("NavForecastGuidanceTextColor"));
        distanceUnitText.setTextColor(themeManager.getColor("NavForecastGuidanceTextColor"));
        birdviewIcon.setImageDrawable(themeManager.getDrawable("NavForecastGuidanceFocusDistanceIcon"));
        distanceLine.setBackgroundDrawable(themeManager.getDrawable("NavForecastGuidanceFocusLine"));
        // Placement is re-run because layoutDistanceLabel needs the icon drawable set here before
        // it can place the label.
        layoutDistanceLabel();
        resizeCursor();
    }

	@Override
	public void onGuidanceForecastUpdated(GuidanceForecastModel model) {
        List<ForecastMarker> pois = new ArrayList<ForecastMarker>();
        
        trackLengthFromModel = (int)model.getTrackLength();
        trackLength = (float)trackLengthFromModel;
        routeLength = trackLengthFromModel;
        trackLengthMeters = trackLengthFromModel;
        
        // make threeshold for swipe zoom 75% of the total length
        zoomThresholdKm  = (int) (trackLengthMeters * 0.75);
        zoomThresholdKm /= 1000;
        
        poiCount = model.getList().size();

        IconDisplayType type;
        for (ForecastPoi forecastModel : model.getList()) {
        	type = forecastModel.getIconDisplayType();
            if (forecastModel.getForecastDisplayType() != ForecastDisplayType.NONE) {
                switch (type) {
                    case NONE:
                    // An icon type of NONE is treated as a start marker.
                    case BEGIN: {
                        pois.add(ForecastMarker.createStart(forecastModel));
                        break;
                    }
                    case END: {
                        pois.add(ForecastMarker.createEnd(forecastModel));
                        break;
                    }
                    case BOTH: {
                        pois.add(ForecastMarker.createStart(forecastModel));
                        pois.add(ForecastMarker.createEnd(forecastModel));
                        break;
                    }
                }
            }
        }
        
        // order list (mostly for selection in scrolling)
        Collections.sort(pois, new Comparator<ForecastMarker>() {
            @SuppressWarnings("MagicNumber")
            public final int compare(ForecastMarker o1, ForecastMarker o2) {
                // Sorts by distance, farthest first.
                return o1.getDistance() > o2.getDistance() ? -1 : 1;
            }
        });
        
        // Markers missing from the new model are dropped here.
        poiMarkers.clear();
        
        for (ForecastMarker poi : pois) {
            poiMarkers.put(poi.getId(), poi);    
        }
        
        // restore marker selection if displaying currently selected data
         if (selectedPoiId != null)
        {
            ForecastMarker selected = poiMarkers.get(selectedPoiId);
            if (selected != null)
            {
                selected.setSelected(true);
            }
        }
        forecastLayout.setForecasts(pois);
        		
	}

	@Override
	public final void onRouteUpdate(GuidanceStatus guidanceStatus) {
        // Check if itinerary has really changed.
        if (guidanceStatus.getInstructions() != currentRoute) {
            previousRoute = currentRoute;
            currentRoute = guidanceStatus.getInstructions();
        }
	}

	@Override
	public final void onReroute() {
	}
	
    // select a POI marker located from an Y position
    private void selectNearestPoi(float ratio, float scrollDuration, boolean majorStepsOnly)
    {
        if(this.routeLength > 0) {
        	// Touching at or above the top of the strip leaves the forecast and asks for the route
        	// overview.
        	if (ratio <= 0.0f) {
        		hide();
				CustomLocalBroadcastManager.getInstance().sendBroadcast(new DisplayRouteOverviewIntent((byte) 0));
        		return;
        	}
        	
        	// offset between the cursor and the matched POI, as a fraction of the layout height
        	float halfH = (layoutWidth << 1) * 0.39f * 0.9f;
        	int foo = (int) halfH >> 1;
        	float alphaPoiCursorSpacing = (float) foo / layoutHeight;
            // The top of the strip is the far end: e.g. trackLength 10000, ratio 0.5 and spacing
            // 0.07 give 10000 * 0.43 = 4300 m.
            double matchDistance = trackLength * (1 - (ratio + alphaPoiCursorSpacing));
            ForecastMarker maybeMatch = null;
            double maybeDistance = Double.MAX_VALUE;
			final AlertMapDisplayProfile displayProfile = CoyoteApplication.getInstance().getGuidanceService().getAlertMapDisplayProfile();
			for (ForecastMarker poi : poiMarkers.values()) {
                double poiDistance = poi.getDistance();
				final IconDisplayType iconDisplayType = displayProfile.getIconDisplayType(poi.getPoiType(), poi.getCountryCode());
				// !todo change condition to not use default values
                if (poiDistance == Double.MIN_VALUE || (poiDistance < 0 && iconDisplayType != IconDisplayType.BOTH)) {
					continue;
				} else {
					double error = Math.abs(poiDistance - matchDistance);
					// Equal errors fall through, so among ties the marker later in map iteration
					// order wins.
					if (error > maybeDistance) {
						continue;
					}
					if (majorStepsOnly) {
						// see if we are on the correct side of the poi
						if (!(!scrollBackward && poiDistance >= matchDistance || scrollBackward && poiDistance <= matchDistance)) {
							continue;
						}
					}
					maybeDistance = error;
					maybeMatch = poi;
				}
            }
            if (maybeMatch != null)
            {
                // E.g. a 10000 m track accepts a match up to 500 m away.
                if (maybeDistance <= trackLength * 0.05f) {
                    if (selectedPoiId == null) {
                        // select the poi if next to current
                        hide();
                        selectPoi(maybeMatch, scrollDuration);
                    } else {
                        if (selectedPoiId.equals(maybeMatch.getId())) {
                            hide();
                            selectPoi(maybeMatch, scrollDuration);
                        } else {
                            // Deselects the previous marker before moving to the new one.
                            ForecastMarker selected = poiMarkers.get(selectedPoiId);
                            if (selected != null) {
                                selected.setSelected(false);
                            }
                            hide();
                            selectPoi(maybeMatch, scrollDuration);
                        }
                    }
                } else {
                    if (majorStepsOnly) {
                        // Too far from any marker: seek to the raw touch position; after a tap the
                        // camera move takes 2 s.
                        seekToPosition((touchY - cursorOffsetTop) / (float) layoutHeight, scrollDuration);
                    } else {
                        seekToPosition((touchY - cursorOffsetTop) / (float) layoutHeight, 2.0f);
                    }
                }
            } else {
                seekToPosition((touchY - cursorOffsetTop) / (float) layoutHeight, 2.0f);
            }
		}
    }
    
    /**
     * Marks the marker selected, redraws, moves the distance label to it, highlights it on the map
     * and schedules deselection after scrollDuration seconds, e.g. 0.5 gives 500 ms. Acts only
     * while isTouching is true.
     */
    private void selectPoi(ForecastMarker selected, float scrollDuration) {
        selectedPoiId = selected.getId();
        ForecastMarker poi = poiMarkers.get(selectedPoiId);
        if (poi != null && isTouching) {
            poi.setSelected(true);
            forecastLayout.invalidate();
            int dist = (int)selected.getDistance();
            if (dist != Double.MIN_VALUE) {
                if (trackLength > 0) {
                    // Position as a fraction from the top: e.g. 2000 m on a 10000 m track gives
                    // 0.8.
                    updateDistanceDisplay(1.0f - (float) dist / trackLength, dist, false);
                }
                highlightRoute(selected.getLatitude(), selected.getLongitude(), selected.getBearing(), scrollDuration, zoomLevel);
                clearHandler.removeCallbacks(clearSelectionRunnable);
                clearHandler.postDelayed(clearSelectionRunnable, (long)(scrollDuration * 1000.0f));
            }
        }
    }
    
    /**
     * Ratio 0 or below opens the route overview; 1 or above reactivates the navigation camera and
     * hides the label. In between, the engine supplies the point at fraction 1 - ratio of the
     * route, e.g. ratio 0.25 on 10000 m gives 7500 m.
     */
    private void seekToPosition(float ratio, float scrollDuration) {
        if (routeLength > 0) {
        	if (ratio <= 0.0f) {
        		hide();
				CustomLocalBroadcastManager.getInstance().sendBroadcast(new DisplayRouteOverviewIntent((byte) 0));
        	} else if (ratio >= 1.0f) {
        		if (navController != null) {
        			navController.setNavigationCameraActive(true, true);
	        		hide();
        		}
        	} else {
				GuidanceForecastPosition forecastPosition = new GuidanceForecastPosition();
            	CoyoteApplication.getInstance().getEngine().setForecastPosition(1.0f - ratio, forecastPosition);
                LatLon latLon = forecastPosition.getPosition();
                if (latLon != null) {
                	int distance = (int) (trackLength * (1.0f - ratio)); 
                	updateDistanceDisplay(ratio, distance, true);
                	highlightRoute(latLon.latitude, latLon.longitude, (float) forecastPosition.getHeading(), scrollDuration, zoomLevel);
                }
            }
        }
    }

    /**
     * Places the label so the distance line sits at position times the strip height, fills in the
     * text, picks a zoom level while swiping and restarts the ten second hide timer. Positions
     * above 1 hide the label instead.
     */
    private void updateDistanceDisplay(float position, int distance, boolean showIcon) {
        hideHandler.removeCallbacks(hideRunnable);
        if (position > 1.0f) {
            hide();
        } else    {
            int top = (int) (layoutHeight * position) + cursorOffsetTop - distanceLineCenterY;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)(distanceDisplay.getLayoutParams());
            params.topMargin = top;
            distanceDisplay.setLayoutParams(params);
            String unit;
            // Above 1000 m shows whole kilometres, truncated, e.g. 2500 → 2 km; exactly 1000 stays
            // 1000 m, and negatives show 0 m.
            if (distance > 1000) {
            	distance /= 1000;
                distanceText.setText(String.valueOf(distance));
                unit = "km";
                distanceUnitText.setText(unit);
            } else {
                distanceText.setText(distance < 0 ? "0" : String.valueOf(distance));
                unit = "m";
                distanceUnitText.setText(unit);
            }
            if (isSwipeZooming) {
				// @TODO for this, we can keep exp/average speed to see
				// how much time/KMs we have away from the instruction
				
            	if (unit.equals("km")) {
	            	if (distance <= 25) {
	            		zoomLevel = SwipeZoomLevel.ZoomLevel_15;
	            	} else if (distance > 25 && distance <= 50) {
	                    zoomLevel = SwipeZoomLevel.ZoomLevel_14;
	            	} else if (distance > 50 && distance <= 75) {
	                    zoomLevel = SwipeZoomLevel.ZoomLevel_13;
	            	} else {
	            		zoomLevel = SwipeZoomLevel.ZoomLevel_12;
	            	}
	                
	                if (distance > zoomThresholdKm) {
	                    zoomLevel = SwipeZoomLevel.ZoomLevel_15;
	                }
            	} else {
            		zoomLevel = SwipeZoomLevel.ZoomLevel_DEFAULT;
            	}
            }
            distanceDisplay.setVisibility(View.VISIBLE);
            if (showIcon) {
                birdviewIcon.setVisibility(View.VISIBLE);
            } else {
                birdviewIcon.setVisibility(View.INVISIBLE);
            }
            hideHandler.postDelayed(hideRunnable, 10 * 1000);
        }
    }

	public final void hide() {
        distanceDisplay.setVisibility(View.INVISIBLE);
    }

    /** True while the forecast shows a position ahead of the vehicle, until it hides again. */
    public final boolean isOpened() {
        return distanceDisplay.getVisibility() == View.VISIBLE;
    }

    /**
     * The body runs only while the right margin is still 0 and the icon drawable and width are
     * known, so the label is placed once. Its right margin is 39% of the width less half the icon,
     * e.g. width 400 and icon 40 give 156 - 20 = 136.
     */
    private void layoutDistanceLabel() {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) distanceDisplay.getLayoutParams();
        if (p.rightMargin == 0 && birdviewIcon.getDrawable() != null && layoutWidth > 0) {
            int iconWidth = birdviewIcon.getDrawable().getBounds().width();
            int posX = (int) (layoutWidth * 0.39f - 0.5 * iconWidth);
            p = (FrameLayout.LayoutParams) distanceDisplay.getLayoutParams();
            p.rightMargin = posX;
            distanceDisplay.setLayoutParams(p);
            ImageView iv = distanceLine;
            // Addition binds tighter than the shift, so this is the midpoint of the line's top and
            // bottom.
            distanceLineCenterY = iv.getTop() + iv.getBottom() >> 1;
            iv.getLayoutParams().width = layoutWidth >> 1;
        }
    }

    /**
     * Cursor width is 78% of the layout width, e.g. 400 → 312 px, and its top margin places it
     * just below the POI region.
     */
    private void resizeCursor() {
        if (layoutWidth > 0)
        {
            int height = (int)((layoutWidth << 1) * 0.39f);

            // scale the cursor width from the layout width
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cursorImage.getLayoutParams();
            int topMargin = (int) (cursorOffsetBottom + layoutHeight * 1.0f);
            // Set only on a change: setting the params asks for a new layout, which calls back
            // here, so the screen would be laid out again on every frame.
            if (p.width != height || p.topMargin != topMargin) {
                p.width = height;
                // position at the bottom of the poi region
                p.topMargin = topMargin;
                cursorImage.setLayoutParams(p);
            }
        }
    }
    
    public void setNavController(NavController navController) {
    	this.navController = navController;
    }
    
    /**
     * True from the first drag move of a gesture until that gesture's lift or cancel.
     */
    public final boolean isDragging() {
        return isSwipeZooming;
    }
    
    /**
     * While swiping, passes the zoom level and whether the finger moved faster than 800 px/s;
     * otherwise asks for a highlight without zoom. Does nothing without a NavController.
     */
    private void highlightRoute(double latitude, double longitude, float heading, float scrollDuration, SwipeZoomLevel zoomLevel) {
    	if (navController != null) {
            if (isSwipeZooming && zoomLevel != null) {
                if (Math.abs(yVelocity) > 800) {
                	navController.highlightManeuver(latitude, longitude, heading, scrollDuration, true, zoomLevel.getZoomLevel(), true);
                } else {
                	navController.highlightManeuver(latitude, longitude, heading, scrollDuration, true, zoomLevel.getZoomLevel(), false);
                }
            } else {
                navController.highlightManeuver(latitude, longitude, heading, scrollDuration, false);
            }
    	}
    }
}
