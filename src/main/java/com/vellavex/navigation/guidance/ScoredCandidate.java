package com.vellavex.navigation.guidance;

import com.priretia.route.RouteLink;

/**
 * ScoredCandidate objects represent a route segment and its score. They are
 * tied to the owning GpsPositionProvider.
 */
public final class ScoredCandidate implements Comparable {

    ScoredCandidate(GpsPositionProvider inner, RouteLink segment) {
        owner = inner;
        node = segment;

        // Score candidate details.
        squareMeters = GpsPositionProvider.squaredDistanceToEdge(owner, owner.latitude, owner.longitude, segment);
        // Signed heading difference in -180..180. Example: edge cost 90 and heading 0 give
        // (90+540)%360 = 270, so the delta is -90.
        headingDelta = 180.0F -
                ((GpsPositionProvider.getEdgeCost(segment) + 180 * 3 - owner.heading) % 360.0F);
        double meters = Math.sqrt(squareMeters);
        // Lower is better: the distance in meters, plus half the absolute heading difference when
        // heading penalties are on.
        score = meters;
        if (owner.hasHeading) {
            score += Math.abs(headingDelta) / 2.0;
        }

        // links that are neither main nor destination count their distance twice plus a penalty
        if (!segment.isMainOrDestination()) {
            // Counts the meters a second time and adds 10 + 2.5 * penaltyScale, e.g. 25 extra with
            // a scale of 6.
            score = meters + (10.0 + 2.5 * owner.penaltyScale) + score;
        }

        penalty = owner.penaltyEdges.get(segment);
        if (penalty != null) {
            // A listed penalty lowers the score, so larger values favor that link.
            score -= penalty.intValue();
        }
    }

    final GpsPositionProvider owner;

    public RouteLink node;

    private double squareMeters;
    private double headingDelta;
    double score;
    private Integer penalty;

    /**
     * Returns whether the score exceeds the owner's score threshold.
     */
    boolean isAboveThreshold() {
        // Uses the score after every adjustment made in the constructor.
        return score > owner.getSearchRadius();
    }

    /**
     * Returns a formatted string describing this link.
     * @return "id score [meters, heading] name"
     */
    @Override
    public String toString() {
        return String.format("%d %.2f [%3.1f m, %3.1f\u00b0] %s",
                new Object[]{
                    Short.valueOf(node.id), Double.valueOf(score),
                    Double.valueOf((Math.sqrt(squareMeters))), Double.valueOf(headingDelta), node.name
                });
    }

    @Override
    public int compareTo(Object object) {
        ScoredCandidate that = (ScoredCandidate) object;

        // Natural order is ascending score, so sorting puts the best candidate first.
        return Double.compare(score, that.score);
    }
}
