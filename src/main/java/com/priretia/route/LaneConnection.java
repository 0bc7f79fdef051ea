/*
 * Plain holder mapping a begin/end range of source lanes to a begin/end range of target lanes,
 * with a toString that prints all four values as a quoted-key fragment.
 */
package com.priretia.route;

public final class LaneConnection {

    public int fromLaneBegin;

    public int fromLaneEnd;

    public int toLaneBegin;

    public int toLaneEnd;

    public LaneConnection() {
	}

	/**
	 * Values are stored as given, with no check that begin is at most end.
	 */
	public LaneConnection(int fromLaneBegin, int fromLaneEnd,
			int toLaneBegin, int toLaneEnd) {
		super();
		this.fromLaneBegin = fromLaneBegin;
		this.fromLaneEnd = fromLaneEnd;
		this.toLaneBegin = toLaneBegin;
		this.toLaneEnd = toLaneEnd;
	}

    @Override
    public final String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("\"LaneConnection\": {");
		sb.append(" \"fromLaneBegin\": " + fromLaneBegin);
		sb.append(", \"fromLaneEnd\": " + fromLaneEnd);
		sb.append(", \"toLaneBegin\": " + toLaneBegin);
		sb.append(", \"toLaneEnd\": " + toLaneEnd);
        sb.append(" }");

        return sb.toString();
    }

}
