/*
 * Shows one of two panels, a radius panel (zone radius and a count) or a guidance panel (distance
 * and a count), chosen by zoneMode, which follows display mode updates. show() marks the view
 * active, reveals the matching panel and schedules hideRunnable to animate it out 5000 ms later.
 * Swapping panels is chained through the hide animations' end listeners: when one panel finishes
 * hiding while active and the mode now wants the other, the other panel's show animation starts.
 * Scout callbacks post text updates to the UI thread, and listeners are registered on attach and
 * removed on detach together with any pending hide.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.ui.countdown.CountdownFormatter;
import com.fenlerix.library.common.listener.display.CoyoteDisplayListener;
import com.fenlerix.library.common.listener.scouts.ScoutDataListener;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel;
import com.fenlerix.library.common.model.scouts.ScoutRoadModel;
import com.fenlerix.library.common.model.scouts.ScoutZoneModel;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class NavJumpers extends LinearLayout implements CoyoteDisplayListener, ScoutDataListener, ThemeListener {

    TextView guidanceDistance;
    TextView guidanceCount;
    LinearLayout guidanceLayout;
    LinearLayout radiusLayout;
    TextView radiusValue;
    TextView radiusCount;
    /**
     * True from show() until hideRunnable runs; while false, the end of a hide animation sets its
     * panel to GONE instead of swapping panels.
     */
    boolean active;
    /**
     * Starts true, so the radius panel is the one shown until a display mode arrives.
     */
    boolean zoneMode = true;
    /**
     * Mode last applied by refreshVisibility; it is compared with zoneMode only while a panel is
     * visible, so its false default cannot trigger a swap on the first show.
     */
    boolean previousZoneMode;

    Animation radiusShowAnim;
    Animation radiusHideAnim;
    Animation guidanceShowAnim;
    Animation guidanceHideAnim;
    private Handler handler;
    private Runnable hideRunnable;

	private TextView radiusKm;
	private TextView radiusLabel;
	private TextView guidanceLabel;
	private TextView guidanceKm;

    public NavJumpers(Context context) {
        super(context);

        initViews(context);
    }

    public NavJumpers(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

	public NavJumpers(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.jumpers, this);

	    radiusLayout = (LinearLayout) findViewById(R.id.jumpers_radius_layout);
	    radiusValue = (TextView) findViewById(R.id.jumpers_radius);
	    radiusCount = (TextView) findViewById(R.id.jumpers_radius_count);
	    radiusLabel = (TextView) findViewById(R.id.jumpers_radius_lbl);
	    radiusKm = (TextView) findViewById(R.id.jumpers_radius_km);

	    guidanceLayout = (LinearLayout) findViewById(R.id.jumpers_guidance_layout);
	    guidanceDistance = (TextView) findViewById(R.id.jumpers_guidance_distance);
	    guidanceCount = (TextView) findViewById(R.id.jumpers_guidance_count);
	    guidanceLabel = (TextView) findViewById(R.id.jumpers_guidance_lbl);
	    guidanceKm = (TextView) findViewById(R.id.jumpers_guidance_km);

	    // Each panel gets its own Animation instances because each hide animation carries a
	    // different end listener, even though both panels load the same animation resources.
	    radiusHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scaledown_left);
	    radiusShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scaleup_left);
	    guidanceHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scaledown_left);
	    guidanceShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scaleup_left);

	    radiusHideAnim.setAnimationListener(new Animation.AnimationListener() {

	        public final void onAnimationStart(Animation animation) {
	        }

	        // Inactive means the auto-hide ran, so the panel just disappears. If active and the
	        // mode has switched to guidance, the radius panel is removed and the guidance panel
	        // animates in. If active and still in zone mode, the radius panel stays visible.
	        public final void onAnimationEnd(Animation animation) {
	            if (!active) {
	                radiusLayout.setVisibility(View.GONE);
	            } else {
	                if (!zoneMode) {
	                    radiusLayout.setVisibility(View.GONE);

	                    guidanceLayout.startAnimation(guidanceShowAnim);
	                    guidanceLayout.setVisibility(View.VISIBLE);
	                }
	            }
	        }

	        public final void onAnimationRepeat(Animation animation) {

	        }
	    });
	    guidanceHideAnim.setAnimationListener(new Animation.AnimationListener() {

	        public final void onAnimationStart(Animation animation) {
	        }

	        // Mirror of the radius listener: while active, the radius panel replaces the guidance
	        // panel only if the mode has switched back to zone.
	        public final void onAnimationEnd(Animation animation) {
	            if (!active) {
	                guidanceLayout.setVisibility(View.GONE);
	            } else {
	                if (zoneMode) {
	                    guidanceLayout.setVisibility(View.GONE);

	                    radiusLayout.startAnimation(radiusShowAnim);
	                    radiusLayout.setVisibility(View.VISIBLE);
	                }
	            }
	        }

	        public final void onAnimationRepeat(Animation animation) {

	        }
	    });

	    // Bound to the main looper so hideRunnable starts animations on the UI thread.
	    handler = new Handler(Looper.getMainLooper());
	    // Hides the shown panel; the hide animation listeners set it to GONE once inactive.
	    hideRunnable = new Runnable() {
	        public void run() {
	            if (active) {
	                active = false;

	                // Hides whichever panel the current mode selects, matching the one
	                // refreshVisibility showed once any swap has finished.
	                if (zoneMode) {
	                    radiusLayout.startAnimation(radiusHideAnim);
	                } else {
	                    guidanceLayout.startAnimation(guidanceHideAnim);
	                }
	            }
	        }
	    };
	}



	/**
	 * Does nothing while already active, so repeated calls do not extend the timer: the panel
	 * hides 5000 ms after the first call.
	 */
	public final void show() {
	    if (!active) {
	        active = true;

	        refreshVisibility();

	        handler.postDelayed(hideRunnable, 5000);
	    }
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		CoyoteApplication.getInstance().getThemeManager().addListener(this);

		CoyoteApplication.getInstance().getEngine().registerCoyoteDisplayListener((CoyoteDisplayListener) this);
		CoyoteApplication.getInstance().getEngine().registerScoutDataListener((ScoutDataListener) this);
	}

	@Override
	protected void onDetachedFromWindow() {
		CoyoteApplication.getInstance().getEngine().unregisterCoyoteDisplayListener((CoyoteDisplayListener) this);
		CoyoteApplication.getInstance().getEngine().unregisterScoutDataListener((ScoutDataListener) this);

		CoyoteApplication.getInstance().getThemeManager().removeListener(this);

		// Drops a pending auto-hide so it cannot run against a detached view.
		handler.removeCallbacks(hideRunnable);

		super.onDetachedFromWindow();
	}

	///////////////////
	// RADAR DISPLAY //
	///////////////////

	@Override
	public void onCoyoteDisplayModeChanged(CoyoteDisplayModel coyoteDisplayModel) {
		// UNDEFINED and ZONE select the radius panel; ROAD and GUIDANCE_FORECAST select the
		// guidance panel. Any other mode leaves zoneMode unchanged.
		switch (coyoteDisplayModel.getMode()) {
			case UNDEFINED:
			case ZONE:
				zoneMode = true;
				break;
			case ROAD:
			case GUIDANCE_FORECAST:
				zoneMode = false;
				break;
		}

		// While inactive, the new mode is only stored and takes effect at the next show().
		if (active) {
	        refreshVisibility();
	    }
	}

	/**
	 * Posted so the visibility logic runs on the UI thread after any pending view work. Example:
	 * radius shown, mode becomes ROAD, so zoneMode is false and previousZoneMode is true;
	 * radiusHideAnim starts, and its end listener sets the radius panel GONE and animates the
	 * guidance panel in.
	 */
	private void refreshVisibility() {
		post(new Runnable() {
			public void run() {
				if (guidanceLayout.getVisibility() == View.VISIBLE || radiusLayout.getVisibility() == View.VISIBLE) {
					if (zoneMode != previousZoneMode) {
						if (zoneMode) {
							guidanceLayout.startAnimation(guidanceHideAnim);
						} else {
							radiusLayout.startAnimation(radiusHideAnim);
						}
					}
				} else {
					// No panel is visible, so the one matching the mode is shown directly without
					// a hide first.
					if (zoneMode) {
						radiusLayout.startAnimation(radiusShowAnim);
						radiusLayout.setVisibility(View.VISIBLE);
					} else {
						guidanceLayout.startAnimation(guidanceShowAnim);
						guidanceLayout.setVisibility(View.VISIBLE);
					}
				}

				// Recorded on every run so the next refresh swaps only on a real mode change.
				previousZoneMode = zoneMode;
			}
		});
	}

	@Override
	public void on_scout_zone(final ScoutZoneModel scout_zone) {
		post(new Runnable() {
			public void run() {
				radiusValue.setText(CountdownFormatter.formatSeconds(scout_zone.getZoneRadius()));

				// Sums the front, left and right counts. A negative sum shows "--" and anything
				// above 999 is capped. Example: 400 + 500 + 200 = 1100 displays "999".
				int radiusCountValue =  scout_zone.getFrontCount() + scout_zone.getLeftCount() + scout_zone.getRightCount();
				String radiusCountText;
				if (radiusCountValue < 0) {
					radiusCountText = "--";
				} else if (radiusCountValue > 999) {
					radiusCountText = "999";
				} else {
					radiusCountText = String.valueOf(radiusCountValue);
				}
				radiusCount.setText(radiusCountText);
			}
		});

	}

	@Override
	public void on_scout_road(final ScoutRoadModel scout) {
		post(new Runnable() {
			public void run() {
				// The "opposite_scout" preference decides whether opposite-way scouts count.
				// Example: 3 on the same way and 2 opposite give "5" with it set and "3" without.
				boolean scoutOppositeWay = CoyoteApplication.getInstance().getPreferences().getBoolean("opposite_scout");

				// The distance shown is the one to the closest scout on the same way, whatever the
				// preference says.
				guidanceDistance.setText(CountdownFormatter.formatSeconds(scout.getDistanceWithClosestSameWayScout()));

				int scoutOnSameWay = scout.getScoutsCountOnSameWay();
				int scoutOnOppositeWay = scout.getScoutsCountOnOppositeWay();

				int scoutOnWayCount = scoutOnSameWay + (scoutOppositeWay ? scoutOnOppositeWay : 0);
				String guidanceCountText;
				if (scoutOnWayCount < 0) {
					guidanceCountText = "--";
				} else if (scoutOnWayCount > 999) {
					guidanceCountText = "999";
				} else {
					guidanceCountText = String.valueOf(scoutOnWayCount);
				}
				guidanceCount.setText(guidanceCountText);
			}
		});
	}

	@Override
	public void on_scout_global_updated(int scoutId) {
		// Nothing to do.
	}

	@Override
	public void on_scout_reset() {
		post(new Runnable() {
			public void run() {
				// Resets all four values to the same placeholder used for negative counts.
				guidanceCount.setText("--");
				guidanceDistance.setText("--");
				radiusCount.setText("--");
				radiusValue.setText("--");
			}
		});
	}

	@Override
	public final void onThemeChanged(ThemeManager themeManager, String themeName, boolean isNightMode) {
    	// The two panels take separate background drawables, while all eight text views share the
    	// "GuidanceText" color.
    	radiusLayout.setBackgroundDrawable(themeManager.getDrawable("JumpersRadius"));
		guidanceLayout.setBackgroundDrawable(themeManager.getDrawable("JumpersGuidance"));

		radiusValue.setTextColor(themeManager.getColor("GuidanceText"));
	    radiusCount.setTextColor(themeManager.getColor("GuidanceText"));
	    guidanceDistance.setTextColor(themeManager.getColor("GuidanceText"));
	    guidanceCount.setTextColor(themeManager.getColor("GuidanceText"));

	    radiusKm.setTextColor(themeManager.getColor("GuidanceText"));
	    radiusLabel.setTextColor(themeManager.getColor("GuidanceText"));
	    guidanceLabel.setTextColor(themeManager.getColor("GuidanceText"));
	    guidanceKm.setTextColor(themeManager.getColor("GuidanceText"));
	}
}
