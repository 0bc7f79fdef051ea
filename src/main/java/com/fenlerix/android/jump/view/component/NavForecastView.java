/*
 * A forecast view that registers as a forecast and theme listener but ignores both callbacks, so
 * it only lays out its children as a plain LinearLayout.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlerix.library.common.listener.guidance.GuidanceForecastListener;
import com.fenlerix.library.common.model.guidance.GuidanceForecastModel;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class NavForecastView extends LinearLayout implements GuidanceForecastListener,
                                                             ThemeListener {

    public NavForecastView(Context context) {
        super(context);
    }

    public NavForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Theme changes leave this view unchanged.
     */
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String theme, boolean night) {
    }

    /**
     * Forecast updates are accepted and dropped; nothing is stored or drawn.
     */
    @Override
    public void onGuidanceForecastUpdated(GuidanceForecastModel forecast) {
    }
}
