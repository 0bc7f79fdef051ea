/*
 * Bundles one route: the edge array, size and destination given at construction, plus values set
 * afterwards. Those values are name, label and description, raw data and index bytes, a list of
 * integers, lists of lane configurations and lane connections, maneuver summaries, and counters.
 * The three lists have the same element types as the lists RouteEdge.parseLine fills. Every setter
 * stores the reference it receives.
 */
package com.vellavex.maneuvergen;

import com.priretia.route.LaneConfiguration;
import com.priretia.route.LaneConnection;
import com.priretia.route.ManeuverSummary;

import java.util.ArrayList;

public final class Route2 {

	private RouteEdge[] edges;
	private String name;
	private String description;
	private byte[] rawData;
	private byte[] rawIndex;
	private ArrayList<Integer> indices;
	private ArrayList<LaneConfiguration> turns;
	private ArrayList<LaneConnection> links;
	private String label;
	private ManeuverSummary[] steps;
	private int count;
	private int[] offsets;
	private int flagCount;

	private int routeId;
	private int routeSize;
	private GeoPoint destination;
	
	
	/**
	 * routeSize is kept apart from edges.length, and nothing here compares the two.
	 */
	public Route2(RouteEdge[] edges, int routeSize, GeoPoint destination) {
		this.edges = edges;
		this.routeSize = routeSize;
		this.destination = destination;
	}
	
	public RouteEdge[] getEdges() {
		return edges;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] b) {
		this.rawData = b;
	}

	public byte[] getRawIndex() {
		return rawIndex;
	}

	public void setRawIndex(byte[] b) {
		this.rawIndex = b;
	}

	public ArrayList<Integer> getIndices() {
		return indices;
	}

	public void setIndices(ArrayList<Integer> indices) {
		this.indices = indices;
	}

	public ArrayList<LaneConfiguration> getTurns() {
		return turns;
	}

	public void setTurns(ArrayList<LaneConfiguration> turns) {
		this.turns = turns;
	}

	public ArrayList<LaneConnection> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<LaneConnection> links) {
		this.links = links;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		this.count = value;
	}
	
	public ManeuverSummary[] getSteps() {
		return this.steps;
	}
	
	public void setSteps(ManeuverSummary[] steps) {
		this.steps = steps;
	}
	
	public void setFlagCount(int value) {
		this.flagCount = value;
	}
	
	public void setOffsets(int[] values) {
		this.offsets = values;
	}
	
	public int getRouteId() {
		return this.routeId;
	}
	
	public void setRouteId(int value) {
		this.routeId = value;
	}
	
    /**
     * Prints the number of edges, not routeSize, then one tab-indented line per edge using
     * RouteEdge.toString. A null edges array or destination throws NullPointerException.
     */
    public String toString() {
    	StringBuilder b = new StringBuilder();
    	b.append(String.format("Route[size=%d,to=%s]", this.edges.length, this.destination.toString()));
    	for (int ix = 0; ix < this.edges.length; ix++) {
    		b.append("\n\tEdge: " + edges[ix]);
    	}
    	return b.toString();
    }

}
