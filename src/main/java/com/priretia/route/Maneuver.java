/*
 * Decodes one maneuver record from a ByteArrayBitReader and holds it: icon, start and end indexes,
 * distance, turn type, an offset index, a code string and, for schema 4 and later, shape points.
 * RouteLink.parse creates one when its maneuver flag is set and passes the link id as idBase. The
 * copy constructor shares the code, link and shapePoints references. formatTriggerPoints is
 * separate and turns a trigger-point string into a multi-line report.
 */
package com.priretia.route;

import com.vellavex.maneuvergen.TurnIcon;
import com.priretia.javax.microedition.util.ByteArrayBitReader;
import com.priretia.javax.microedition.util.Log;

import java.util.regex.Pattern;

/**
 * MANEUVERS
 */
public final class Maneuver {
    public int icon;
    public int turnType;
    public int distance;
    public boolean hasTriggers;
    public String code = "";
    public int startIndex;
    public int endIndex;
    public RouteLink link;
    /**
     * Zero when the stream value is zero, otherwise that value plus idBase, so zero means no
     * offset rather than index idBase.
     */
    protected int indexOffset;
    public ShapePoint shapePoints[];

    public Maneuver() {
	}

    public Maneuver(Maneuver other) {
		super();
		this.icon = other.icon;
		this.turnType = other.turnType;
		this.distance = other.distance;
		this.hasTriggers = other.hasTriggers;
		this.code = other.code;
		this.startIndex = other.startIndex;
		this.endIndex = other.endIndex;
		this.link = other.link;
		this.indexOffset = other.indexOffset;
		// The array is shared, so changing a ShapePoint through the copy also changes the
		// original.
		this.shapePoints = other.shapePoints;
	}

	/**
	 * Optional blocks that are not kept are still read, so the reader stays aligned for the next
	 * record. schema decides only whether the shape-point block is present.
	 */
	public final void parse(int idBase, ByteArrayBitReader pis, int schema) {

        boolean hasManeuverCode;
        boolean hasShapePoints;
        int nShapePoints;

        icon = pis.readBits(30);
        startIndex = pis.readSignedBitsOr(10, 16, 29);
        endIndex = pis.readSignedBitsOr(10, 16, 29);
        distance = pis.readSignedBitsOr(10, 16, 25);
        hasManeuverCode = pis.readFlag();
        // With the flag set, the stream holds no turn type, so turnType becomes 0 and no bits are
        // read for it.
        if (hasManeuverCode)
            turnType = 0;
        else
            turnType = pis.readBitsOr(8, 16, 22);
        int rsidOffset = pis.readSignedBitsOr(4, 12, 16);
        if (rsidOffset == 0)
            indexOffset = 0;
        else
            indexOffset = rsidOffset + idBase;
        hasTriggers = pis.readFlag();
        code = pis.readString();
        // Each of the two optional blocks is a readBits(16) count followed by that many
        // readSignedBits(8) values, all discarded.
        if (pis.readFlag()) {
            int codeCount = pis.readBits(16);
            for (int i = 0; i < codeCount; i++) {
                pis.readSignedBits(8);
            }
        }
        if (pis.readFlag()) {
            int triggerCount = pis.readBits(16);
            for (int i = 0; i < triggerCount; i++) {
                pis.readSignedBits(8);
            }
        }
        if (schema >= 4) {
            hasShapePoints = pis.readFlag();
            if (hasShapePoints) {
                // A negative count is clamped to 0, giving an empty array instead of a
                // NegativeArraySizeException.
                nShapePoints = Math.max(0, pis.readSignedBits(10));

                this.shapePoints = new ShapePoint[nShapePoints];
                for (int i = 0; i < nShapePoints; i++) {
                    shapePoints[i] = new ShapePoint();
                    shapePoints[i].x = pis.readSignedBitsOr(11, 16);
                    shapePoints[i].y = pis.readSignedBitsOr(11, 16);
                    // End coordinates are read as deltas from the start, e.g. x 100 with delta -4
                    // gives endX 96.
                    shapePoints[i].endX = pis.readSignedBitsOr(9, 13) + shapePoints[i].x;
                    shapePoints[i].endY = pis.readSignedBitsOr(9, 13) + shapePoints[i].y;
                    shapePoints[i].curvature = pis.readBitsOr(6, 10);
                }

            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("icon=");
        sb.append(new TurnIcon(icon));
        sb.append(";code=");
        sb.append(code);
        return sb.toString();
    }

    /**
     * Example "D1,50,!200\1,a=b,v": "D" is dropped, and the first part "1,50,!200" gives 2
     * triggers at 50 and !200. The part "1,a=b,v" then fills slot 0 with audio2 [a], audio1 [b]
     * and visual [v]. An empty input returns "--none--".
     */
    public static String formatTriggerPoints(String triggerPoints) {
        if (triggerPoints.length() == 0) {
            return "--none--";
        }
        try {
            if (triggerPoints.startsWith("D"))
                triggerPoints = triggerPoints.substring(1);
            String[] parts = triggerPoints.split(Pattern.quote("\\"));
            String[] p0 = parts[0].split(Pattern.quote(","));
            StringBuilder sb = new StringBuilder();
            // The first number is the highest trigger index, so "1" means 2 triggers, taken from
            // the next two comma fields.
            int n = Integer.parseInt(p0[0]) + 1;
            int next = 1;
            sb.append(n + " trigger points:");

            String[] distances = new String[n];
            boolean[] isNeg = new boolean[n];
            String[] audio1 = new String[n];
            String[] audio2 = new String[n];
            String[] visual = new String[n];
            for (int i = 0; i < n; i++) {
                String s = p0[next++];
                isNeg[i] = s.startsWith("!");
                if (isNeg[i]) {
                    s = s.substring(1);
                }
                distances[i] = s;
                audio1[i] = "";
                audio2[i] = "";
                visual[i] = "";
            }
            for(int i = 1; i < parts.length; i++) {
                String[] p1 = parts[i].split(",");
                for (int j = 0;  j < n; j++) {
                    // Slot j matches digit n-j-1, so trigger numbers count from the end: with n =
                    // 2, selector "1" fills slot 0. The test is a substring match, so a selector
                    // containing several digits fills each matching slot.
                    if (p1[0].contains(Integer.toString(n-j-1))) {
                        String s = p1[1];
                        if (s.contains("=")) {
                            // The text before "=" goes to audio 2 and the text after it to audio
                            // 1. Limit -1 keeps an empty trailing part, so s0[1] exists for "a=".
                            String[] s0 = s.split(Pattern.quote("="), -1);
                            if (s0[0].length() != 0) {
                                audio2[j] += " [" + s0[0] +"]";
                            }
                            if (s0[1].length() != 0) {
                                audio1[j] += " [" + s0[1] + "]";
                            }
                        } else {
                            audio1[j] += " [" + s + "]";
                            audio2[j] += " [" + s + "]";
                        }
                        if (p1.length > 2) {
                            visual[j] += " [" + p1[2] + "]";
                        }
                    }
                }
            }
            for (int i = 0; i < n; i++) {
                sb.append("\n\t\t" + (i + 1) + " Audio 1 [" + distances[i] + "m]:\t" + (isNeg[i] ? " !" : "") + audio1[i]);
                sb.append("\n\t\t  Audio 2 [" + distances[i] + "m]:\t" + (isNeg[i] ? " !" : "") + audio2[i]);
                sb.append("\n\t\t  Visual  [" + distances[i] + "m]:\t" + visual[i]);
            }
            return sb.toString();

        } catch (RuntimeException e) {
            Log.error(Log.LOOKAHEAD, "exception", e);
            return "--exception--";
        }
    }
}
