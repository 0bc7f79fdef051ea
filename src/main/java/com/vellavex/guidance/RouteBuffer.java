package com.vellavex.guidance;

import com.vellavex.resource.ResourceLoader;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.EdgeMatcher;

import java.nio.ByteBuffer;

/**
 * The points of the matched route as latitude/longitude pairs (doubles, native order), one per
 * link start plus the end of the last link, ready for the map's route line.
 */
public final class RouteBuffer {
    private final ByteBuffer buffer;
    private final int pointCount;

    /**
     * Counts the links first so the buffer is sized exactly: n links give n + 1 points of 16 bytes
     * (two doubles), e.g. 3 links give 4 points and 64 bytes. With no graph, or no edge at index
     * auxEdgeCount, there are 0 points and the buffer is empty.
     */
    public RouteBuffer(EdgeMatcher matcher) {
        final Route2 route = matcher.hasGraph() ? matcher.activeGraph() : null;
        // Edges below auxEdgeCount are left out of the line. The walk starts at
        // edges[auxEdgeCount] and follows nextLink, which must end in null or neither loop stops.
        final RouteLink first = route != null && route.auxEdgeCount < route.edges.length ? route.edges[route.auxEdgeCount] : null;
        int count = 0;
        RouteLink last = null;
        for (RouteLink link = first; link != null; link = link.nextLink) {
            count++;
            last = link;
        }
        pointCount = last != null ? count + 1 : 0;
        buffer = ResourceLoader.allocateNativeBuffer(pointCount * 16);
        // Walks the same chain as the count, one point per link, so the puts fill the buffer
        // exactly.
        for (RouteLink link = first; link != null; link = link.nextLink) {
            buffer.putDouble(link.startLatitude / 600000.0).putDouble(link.endLongitude / 600000.0);
        }
        // The one extra point after the links, matching the + 1 in pointCount.
        if (last != null)
            buffer.putDouble(last.startLatitudeEnd / 600000.0).putDouble(last.endLatitude / 600000.0);
        // After the puts the position sits at the end; rewinding lets a reader start at the first
        // point.
        buffer.rewind();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getPointCount() {
        return pointCount;
    }
}
