package com.vellavex.guidance;

import com.priretia.route.RouteLink;

/** The route link a prompt refers to, as a chain of points along the route. */
public final class PromptInfo {
    private final RouteLink link;

    public PromptInfo(RouteLink link) {
        this.link = link;
    }

    /** latitude of the start of the link in degrees (route ticks are 1/600000 degree) */
    public double getLatitude() {
        // Example: 27000000 ticks is 45 degrees.
        return link.startLatitude / 600000.0;
    }

    public double getLongitude() {
        return link.endLongitude / 600000.0;
    }

    /** the prompt for the following link, or null at the end of the route */
    public PromptInfo next() {
        // Builds a new wrapper on each call.
        return link.nextLink != null ? new PromptInfo(link.nextLink) : null;
    }
}
