/*
 * Both constructors use action "RouteOverviewIntent" and differ only in the float scale extras
 * they set.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class DisplayRouteOverviewIntent extends Intent
{
    public DisplayRouteOverviewIntent() {
        super("RouteOverviewIntent");
        putExtra("scaleHeight", 1.0f);
        putExtra("scaleWidth", 1.0f);
    }
    
    /**
     * The byte argument is never read. It only selects this overload, which sets a height scale of
     * 0.85 and a width scale of 0.71.
     */
    public DisplayRouteOverviewIntent(byte b) {
        super("RouteOverviewIntent");
        putExtra("scaleHeight", 0.850000f);
        putExtra("scaleWidth", 0.710000f);
    }
}
