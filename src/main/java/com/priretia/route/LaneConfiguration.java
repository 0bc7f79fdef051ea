/*
 * Holds counts and offsets for lane connections and lane guidance, plus compound and transition
 * distances, filled either by the five-value constructor or by parse, which reads all seven fields
 * in a fixed order from a ByteArrayBitReader. The getters expose the four lane values and
 * compoundOffset. compoundMeters and transitionMeters are only written and then printed by
 * toString.
 */
package com.priretia.route;

import com.priretia.javax.microedition.util.ByteArrayBitReader;

public final class LaneConfiguration {

    private int laneConnectionCount;

    private int laneConnectionOffset;

    private int laneGuidanceCount;

    private int laneGuidanceOffset;
    private int compoundMeters;
    private int compoundOffset;

    private int transitionMeters;

    public final int getLaneConnectionCount() {
		return laneConnectionCount;
	}

	public final int getLaneConnectionOffset() {
		return laneConnectionOffset;
	}

	public final int getLaneGuidanceCount() {
		return laneGuidanceCount;
	}

	public final int getLaneGuidanceOffset() {
		return laneGuidanceOffset;
	}

	/**
	 * Overwrites whatever parse or the constructor stored with the fixed value 300.
	 */
	public final void resetCompoundMeters() {
		this.compoundMeters = 300;
	}

	public final int getCompoundOffset() {
		return compoundOffset;
	}

	public final void setCompoundOffset(int compoundOffset) {
		this.compoundOffset = compoundOffset;
	}

    public LaneConfiguration() {
	}

	/**
	 * compoundMeters and compoundOffset always start at zero here; only parse, resetCompoundMeters
	 * or setCompoundOffset change them afterwards.
	 */
	public LaneConfiguration(int laneConnectionCount,
			int laneConnectionOffset, int laneGuidanceCount,
			int laneGuidanceOffset, int transitionMeters) {
		super();
		this.laneConnectionCount = laneConnectionCount;
		this.laneConnectionOffset = laneConnectionOffset;
		this.laneGuidanceCount = laneGuidanceCount;
		this.laneGuidanceOffset = laneGuidanceOffset;
		this.compoundMeters = 0;
		this.compoundOffset = 0;
		this.transitionMeters = transitionMeters;
	}

    /**
     * The call order is the stream layout. Guidance offset is read before guidance count, unlike
     * the field order above, so reordering these calls would misread this and every later field.
     * The reader must sit at the start of this record.
     */
    public final void parse(ByteArrayBitReader pis) {
        this.laneConnectionCount = pis.readBitsOr(4, 8);
        this.laneConnectionOffset = pis.readSignedBitsOr(8, 16, 24);
        this.laneGuidanceOffset = pis.readBitsOr(8, 16, 24);
        this.laneGuidanceCount = pis.readSignedBitsOr(4, 8);
        this.compoundMeters = pis.readSignedBitsOr(1, 8, 16);
        this.compoundOffset = pis.readSignedBitsOr(1, 8);
        this.transitionMeters = pis.readSignedBitsOr(1, 8, 16);
    }

    @Override
    public final String toString() {
		// Produces a quoted-key fragment such as "LaneConfiguration": { "laneConnectionCount": 2,
		// ... }, which needs enclosing braces to stand alone as JSON.
		StringBuilder sb = new StringBuilder();
        sb.append("\"LaneConfiguration\": {");
		sb.append(" \"laneConnectionCount\": " + laneConnectionCount);
		sb.append(", \"laneConnectionOffset\": " + laneConnectionOffset);
		sb.append(", \"laneGuidanceCount\": " + laneGuidanceCount);
		sb.append(", \"laneGuidanceOffset\": " + laneGuidanceOffset);
		sb.append(", \"compoundMeters\": " + compoundMeters);
		sb.append(", \"compoundOffset\": " + compoundOffset);
		sb.append(", \"transitionMeters\": " + transitionMeters);
        sb.append(" }");

        return sb.toString();
    }

}
