/*
 * Mutable record of one maneuver's turn geometry, road-class and ramp flags, street references,
 * timing and text pieces, with public fields read and written directly. A maneuver can point at
 * the route edge it belongs to and at another Maneuver through prev. toString renders most fields
 * for debugging under short lowercase labels, so log output uses names like oang, tang and ds
 * rather than the field names.
 */
package com.vellavex.maneuvergen.impl;

import com.vellavex.maneuvergen.RouteEdge;
import com.vellavex.maneuvergen.RouteLink;

import java.util.ArrayList;
import java.util.List;

public final class Maneuver {
    public int clientRoadClass = 0;
    public String fork = null;
    public double oppositeAngle = 0.0;
    public double deltaAngle = 0.0;
    public double turnAngle = 0.0;
    public String side = null;
    public String acSummary = null;
    public String firstSegmentString = null;
    public String secondSegmentString = null;
    public String countryCode = null;
    public String thirdSegmentString = null;
    /**
     * Starts as an empty list; toString still tolerates null here and prints the word null.
     */
    public List<String> laneConstraints = new ArrayList<String>();
    /**
     * Starts as the empty string, unlike the other text fields, which start as null.
     */
    public String note = "";
    public int roadUseClass = 0;
    public String roadUse = null;
    public String dRoadUse = null;
    public double timePerDistance = 0.0;
    public double turnTime = 0.0;
    public double distanceSpan = 0.0;
    public double meters = 0.0;
    public RouteLink originStreetInfo = null;
    public RouteLink destinationStreetInfo = null;
    public RouteLink towardStreetInfo = null;
    public TurnStringInfo triggerPointStringInfo = null;
    public String continueString = null;
    public int compoundUorient = 0;
    public boolean ignored = false;
    public int exitCount = 0;
    public int exitLeg = 0;
    /**
     * Non-zero defaults: geometry starts at 1, minNonExitAngle at 180.0 and exitLegPriority at 5.
     */
    public int geometry = 1;
    public double minNonExitAngle = 180.0;
    public int exitLegPriority = 5;
    public int nonExitLegPriority = 0;
    public boolean attributedFork = false;
    public boolean ignoredFork = false;
    public boolean leaningManeuver = false;
    public boolean mergeManeuver = false;
    public boolean sameName = false;
    public boolean sameExit = false;
    public boolean otherRampOfLowerPriority = false;
    public boolean limitedOrRamp = false;
    public boolean classStays = false;
    public boolean goingToRamp = false;
    public boolean goingToLimited = false;
    public int unusedLevelA = 1;
    public int unusedLevelB = 1;
    public boolean goingToRoundabout = false;
    public boolean leaveRamp = false;
    public boolean toFrontage = false;
    public boolean isFrontage = false;
    public boolean toMain = false;
    public boolean isMain = false;
    public boolean isFakeName = false;
    /**
     * No initializer, so it starts false like the other boolean flags.
     */
    public boolean checked;
    public double absTurnAngle = 0.0;
    public RouteEdge associatedEdge = null;
    /**
     * Reference to another Maneuver, letting maneuvers form a linked chain; toString prints only
     * that maneuver's edge id.
     */
    public Maneuver prev = null;

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Leaves out secondSegmentString, thirdSegmentString, note, checked, unusedLevelA and
        // unusedLevelB.
        builder.append("{ clientRoadClass = ").append(this.clientRoadClass);
        builder.append(", fork = ").append(this.fork);
        builder.append(", oang = ").append(this.oppositeAngle);
        builder.append(", dang = ").append(this.deltaAngle);
        builder.append(", tang = ").append(this.turnAngle);
        builder.append(", side = ").append(this.side);
        builder.append(", ac = ").append(this.acSummary);
        builder.append(", s1 = ").append(this.firstSegmentString);
        builder.append(", cc = ").append(this.countryCode);
        // Each constraint is wrapped in angle brackets with no separator, so [a, b] prints as
        // <a><b>, and an empty list prints nothing after the label.
        builder.append(", lanecon = ");
        if (this.laneConstraints == null) {
            builder.append("null");
        } else {
            for (String laneConstraint : this.laneConstraints) {
                builder.append("<").append(laneConstraint).append(">");
            }
        }
        builder.append(", roadUseClass = ").append(this.roadUseClass);
        builder.append(", roadUse = ").append(this.roadUse);
        builder.append(", dRoadUse = ").append(this.dRoadUse);
        builder.append(", timeperdist = ").append(this.timePerDistance);
        builder.append(", turntime = ").append(this.turnTime);
        builder.append(", ds = ").append(this.distanceSpan);
        builder.append(", meters = ").append(this.meters);
        builder.append(", originStreetInfo = ").append(this.originStreetInfo);
        builder.append(", destinationStreetInfo = ").append(this.destinationStreetInfo);
        builder.append(", towardStreetInfo = ").append(this.towardStreetInfo);
        builder.append(", triggerPointStringInfo = ").append(this.triggerPointStringInfo);
        builder.append(", continueString = ").append(this.continueString);
        builder.append(", compoundUorient = ").append(this.compoundUorient);
        builder.append(", ignored = ").append(this.ignored);
        builder.append(", exitCnt = ").append(this.exitCount);
        builder.append(", exitLeg = ").append(this.exitLeg);
        builder.append(", geometry = ").append(this.geometry);
        builder.append(", minNonExitAngle = ").append(this.minNonExitAngle);
        builder.append(", exitLegPriority = ").append(this.exitLegPriority);
        builder.append(", nonexitLegPriority = ").append(this.nonExitLegPriority);
        builder.append(", attributedfork = ").append(this.attributedFork);
        builder.append(", ignoredfork = ").append(this.ignoredFork);
        builder.append(", leaningmaneuver = ").append(this.leaningManeuver);
        builder.append(", mergemaneuver = ").append(this.mergeManeuver);
        builder.append(", samename = ").append(this.sameName);
        builder.append(", sameexit = ").append(this.sameExit);
        builder.append(", otherRampOfLowerPriority = ").append(this.otherRampOfLowerPriority);
        builder.append(", limitedorramp = ").append(this.limitedOrRamp);
        builder.append(", classstays = ").append(this.classStays);
        builder.append(", goingtoramp = ").append(this.goingToRamp);
        builder.append(", goingtolim = ").append(this.goingToLimited);
        builder.append(", goingtoround = ").append(this.goingToRoundabout);
        builder.append(", leaveramp = ").append(this.leaveRamp);
        builder.append(", tofrontage = ").append(this.toFrontage);
        builder.append(", isfrontage = ").append(this.isFrontage);
        builder.append(", tomain = ").append(this.toMain);
        builder.append(", ismain = ").append(this.isMain);
        builder.append(", isfakename = ").append(this.isFakeName);
        builder.append(", absturnangle = ").append(this.absTurnAngle);
        // A missing edge prints as null pointer, while a missing prev below prints as plain null,
        // which tells the two cases apart in logs.
        builder.append(", associatedEdge = ").append(this.associatedEdge == null ? "null pointer" : this.associatedEdge.getId());
        builder.append(", prev = ");
        // Only the previous maneuver's edge id is printed, not prev.toString(), so output stays
        // one level deep instead of recursing through the whole chain.
        if (this.prev == null) {
            builder.append("null");
        } else {
            builder.append("associatedEdge = ");
            if (this.prev.associatedEdge == null) {
                builder.append("null");
            } else {
                builder.append(this.prev.associatedEdge.getId());
            }
        }
        builder.append(" }");
        return builder.toString();
    }
}
