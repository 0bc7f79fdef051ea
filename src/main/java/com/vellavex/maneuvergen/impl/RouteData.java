/*
 * Mutable container for one route's shared state: its edges and lookup maps, lane data, bounds and
 * scale, locale and language settings, source metadata, and the start and end edges and maneuvers.
 * It has no behaviour; every field is public and assigned directly by the code that uses it.
 */
package com.vellavex.maneuvergen.impl;

import com.vellavex.maneuvergen.GeoPoint;
import com.vellavex.maneuvergen.ItemListHolder;
import com.vellavex.maneuvergen.RouteEdge;
import com.vellavex.maneuvergen.RouteSettings;
import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics;
import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.priretia.route.LaneConfiguration;
import com.priretia.route.LaneConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RouteData {
    public String routeName = null;
    public ItemListHolder startPoint = null;
    /**
     * Unlike the list fields, which start empty, this map and edgesByName start as null and must
     * be assigned before lookups.
     */
    public HashMap<String, Integer> indexByName = null;
    public ArrayList<Integer> indices = new ArrayList<Integer>();
    public ArrayList<LaneConfiguration> laneConfigurations = new ArrayList<LaneConfiguration>();
    public ArrayList<LaneConnection> laneConnections = new ArrayList<LaneConnection>();
    public RouteEdge focusEdge = null;
    public StringLists stringLists = new StringLists();
    public boolean enabled = true;
    public double minX = 0.0;
    public double minY = 0.0;
    public double maxX = 0.0;
    public double maxY = 0.0;
    public double scale = 0.0;
    public int retryCount = 0;
    public HashMap<String, String> properties = new HashMap<String, String>();
    public RouteEdge lastEdge = null;
    public String summary = null;
    public String description = null;
    public String locale = null;
    public String region = null;
    public String provider = null;
    public String version = null;
    public Double elevation = null;
    /**
     * No initializer, so edges is null until assigned, as are startEdge, endEdge and both
     * maneuvers.
     */
    public List<RouteEdge> edges;
    public boolean ready = false;
    public RoutingLanguage language = null;
    public LanguageBase languageSpecifics = null;
    /**
     * Starts at UNKNOWN rather than null; precision starts at 4, and the bounds and scale start at
     * zero.
     */
    public RoutingCountrySpecifics.CountryCode countryCodeValue = RoutingCountrySpecifics.CountryCode.UNKNOWN;
    public int precision = 4;
    public boolean strictMode = false;
    public boolean debug = false;
    public HashMap<String, RouteEdge> edgesByName = null;
    public int counter = 0;
    public List<GeoPoint> waypoints = null;
    public String tag = null;
    public String sourceName = null;
    public byte[] payload = null;
    public byte[] checksum = null;
    public RouteSettings shape = null;
    public EdgeRef startEdge = null;
    public EdgeRef endEdge = null;
    public Maneuver startManeuver = null;
    public Maneuver endManeuver = null;
}
