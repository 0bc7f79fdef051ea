/*
 * Speed limit record; RouteLink.parse sets only category and speedKph, so the indexes, label and
 * offsets keep these defaults.
 */
package com.priretia.route;

public final class SpeedLimit {
    public int category = 0;
    public int fromIndex = 0;
    public int toIndex = 0;
    public String label = null;
    public int speedKph = 0;
    public int startOffset = 0;
	public int endOffset = 0;

    public SpeedLimit() {
		super();
	}

	public SpeedLimit(SpeedLimit other) {
		super();
		this.category = other.category;
		this.fromIndex = other.fromIndex;
		this.toIndex = other.toIndex;
		this.label = other.label;
		this.speedKph = other.speedKph;
		this.startOffset = other.startOffset;
		this.endOffset = other.endOffset;
	}

}
