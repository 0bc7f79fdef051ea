/*
 * Decodes a bit-packed route message into an array of RouteLink edges and route-wide data, and
 * keeps that array current across later messages. The data covers the header, names, audio,
 * maneuver summaries, lane data and hints. decode and decodeMerge first drop edges already behind
 * the route (trimEdges), then decodeData reads each section in a fixed order gated by the version
 * read from the data. It then turns delta-coded edge values into absolute ones, computes running
 * distances, and splices the new edges into the existing array (mergeEdges), which also rebuilds
 * the nextLink chain. The fields auxEdgeCount and knownEdgeStart are shared by these steps and
 * mark where main edges and already-known edges begin in the array.
 */
package com.priretia.route;

import com.vellavex.maneuvergen.TurnIcon;
import com.priretia.javax.microedition.util.ByteArrayBitReader;
import com.priretia.javax.microedition.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Instances of this class hold a representation of a calculated route
 * as a flat list of route segments that together describe the route's location
 * and the maneuvers the user has to take to reach the destination. The route segments
 * are chained through their {@link RouteLink#nextLink} fields.
 *
 * To load a route into a Route2 instance, use the {@link #decode(byte[], int) decode} method,
 * passing in a byte array containing the route data. To merge route data into the
 * existing route, use {@link #decodeMerge(byte[], int) decodeMerge} instead.
 */
public final class Route2 {
    /**
     * Route identifier.
     */
    public int routeId = 0;

    /**
     * The number of auxiliary edges at the start of the edge collection.
     */
    public int auxEdgeCount = 0;

    /**
     * The index of the first edge that is known in the current edge collection.
     */
    public int knownEdgeStart = 0;

    /**
     * Requested lookahead depth, capped at 30.
     */
    public int lookaheadDepth = 0;

    /**
     * Square of the lookahead depth.
     */
    public long depthSquared = 0;

    /**
     * True if the route data is complete.
     */
    public boolean routeComplete = false;

    /**
     * Route label.
     */
    public String label = null;

    /**
     * Whether tolled roads are avoided by this route.
     */
    protected boolean avoidTolls = false;

    /**
     * Whether highways are avoided by this route.
     */
    protected boolean avoidHighways = false;

    /**
     * Whether ferries are avoided by this route.
     */
    protected boolean avoidFerries = false;

    /**
     * Whether unpaved roads are avoided by this route.
     */
    protected boolean avoidUnpaved = false;

    /**
     * Whether traffic is avoided by this route.
     */
    protected boolean avoidTraffic = false;

    /**
     * The route's transport mode.
     */
    protected int travelMode = 0;

    /**
     * The route's vehicle type.
     */
    private int vehicleType = 2;

    /**
     * Format version of the route data, capped at 13.
     */
    public int formatVersion = 0;

    /**
     * Nested lookahead data, keyed by the id read before each block.
     */
    public Hashtable<Integer, byte[]> recursiveLookahead = new Hashtable<>();

    /**
     * Range value as transmitted.
     */
    public int rangeNm;

    /**
     * Square of the range, divided by 1000.
     */
    public int rangeSq;

    /**
     * Range multiplied by 1853 and divided by 1000.
     */
    public int rangeMeters;

    /**
     * Whether the received edges use new ids.
     */
    public boolean hasNewIds;

    /**
     * Update timestamp as transmitted.
     */
    public long updateTime;

    /**
     * Update sequence number as transmitted.
     */
    public int updateSeq;

    /**
     * Update count as transmitted.
     */
    public int updateCount;

    /**
     * The origin of the coordinates in all the edges in internal coordinates.
     */
    public int originX, originY;

    /**
     * The maximum internal coordinate difference from the origin for this route.
     */
    protected int extentX, extentY;

    private String nameCache;

    /**
     * Name of start-of-trip.
     */
    protected String startName;

    /**
     * Name of end-of-trip.
     */
    protected String endName;

    /**
     * Name of the via point.
     */
    protected String viaName;

    /**
     * Name of destination of last maneuver.
     */
    protected String destName;

    /**
     * Binary map description. May be null.
     */
    public byte[] mapData;

    /**
     * Chain of edges that this route contains, with the first element representing the
     * first edge. All edges in this array are connected, using their
     * {@link RouteLink#nextLink} fields, such that the first edge contains a link to the
     * second edge etc.
     */
    public RouteLink[] edges;

    /**
     * Raw edge data as read from the decoder input stream.
     */
    public byte[] edgeData;

    /**
     * Time offset as transmitted.
     */
    public int timeOffset;

    /**
     * Index of the edges by id, built when first needed.
     */
    private Hashtable<Integer, RouteLink> edgeIndex;

    /**
     * Audio names and blocks, read only when the format version is at least 5; decodeData stores
     * an empty block as null, so readers of the data fields must expect null.
     */
    private String firstAudioName;
    private String lastAudioName;
    private byte[] firstAudioData;
    private byte[] lastAudioData;

    /**
     * Route-level maneuver summaries.
     */
    private ManeuverSummary[] extraManeuvers;

    /**
     * Number of entries in {@link #extraManeuvers extraManeuvers} array.
     */
    private int extraManeuverCount;

    /**
     * The number of hints provided.
     */
    private int hintCount;

    /**
     * The hints, as pairs of coordinates.
     */
    private int[] hints;

    /**
     * Hint offset as transmitted.
     */
    private int hintOffset;

    /**
     * Static road classification data.
     */
    public ArrayList<Integer> roadClasses;

    /**
     * Static lane boundary data.
     */
    public ArrayList<LaneConnection> bounds;

    /**
     * Dynamic lane configurations data.
     */
    public ArrayList<LaneConfiguration> zones;

    /**
     * Creates a new route descriptor object.
     */
    public Route2(int formatVersion) {
        // Starts as an empty array rather than null, so trimEdges and the copy constructor can
        // read its length before any data has been decoded.
        this.edges = new RouteLink[0];

        Log.info( Log.LOOKAHEAD, "<init>(version = " + formatVersion + ")" );
        this.formatVersion = formatVersion;
        // Versions above 0x000D are clamped, e.g. 14 becomes 13; decodeData later replaces this
        // value with the version read from the data.
        if ( this.formatVersion > 0x000D ) this.formatVersion = 0x000D;
    }

    /**
     * Copy constructor.
     */
    public Route2(Route2 s) {
        // Maps each edge of the source route to its copy, so the second loop can point nextLink at
        // the copies instead of at the source route's edges.
        Hashtable original2merge = new Hashtable();

        // straight field copy
        this.routeId = s.routeId;
        this.rangeNm = s.rangeNm;
        this.rangeSq = s.rangeSq;
        this.rangeMeters = s.rangeMeters;
        this.hasNewIds = s.hasNewIds;
        this.updateTime = s.updateTime;
        this.updateSeq = s.updateSeq;
        this.updateCount = s.updateCount;
        this.originX = s.originX;
        this.originY = s.originY;
        this.extentX = s.extentX;
        this.extentY = s.extentY;
        this.nameCache = s.nameCache;
        this.startName = s.startName;
        this.endName = s.endName;
        this.viaName = s.viaName;
        this.destName = s.destName;

        // map
        if (s.mapData != null) {
            // The map bytes go into a fresh array, so writes to one route's map do not show in the
            // other.
            this.mapData = new byte[s.mapData.length];
            System.arraycopy(s.mapData, 0, this.mapData, 0, s.mapData.length);
        }

        // edges
        this.edges = new RouteLink[s.edges.length];
        // Every edge must be copied before any link is remapped, because a nextLink may point at
        // an edge with a higher index.
        for (int i = 0; i < s.edges.length; i++) {
            this.edges[ i ] = new RouteLink(s.edges[ i ]);
            original2merge.put(s.edges[ i ], this.edges[ i ]);
        }

        for (int i = 0; i < s.edges.length; i++) {
            RouteLink mine = this.edges[ i ];
            RouteLink his = s.edges[ i ];

            // link
            if (his.nextLink != null) {
                // Hashtable.get returns null for an edge that is not in the source array, so such
                // a link ends the copy's chain there.
                mine.nextLink = ( RouteLink ) original2merge.get(his.nextLink);
            }
        }

        if (s.edgeData != null) {
            edgeData = new byte[s.edgeData.length];
            System.arraycopy(s.edgeData, 0, edgeData, 0, s.edgeData.length);
        }

        this.auxEdgeCount = s.auxEdgeCount;
        this.timeOffset = s.timeOffset;
        // Left null so mergeEdges builds a new index over the copied edges on demand; reusing the
        // source's index would map ids to the source's edge objects.
        this.edgeIndex = null;

        this.knownEdgeStart = s.knownEdgeStart;
        this.lookaheadDepth = s.lookaheadDepth;
        this.depthSquared = s.depthSquared;
        this.routeComplete = s.routeComplete;
        this.avoidTolls = s.avoidTolls;
        this.avoidHighways = s.avoidHighways;
        this.avoidFerries = s.avoidFerries;
        this.avoidUnpaved = s.avoidUnpaved;
        this.avoidTraffic = s.avoidTraffic;
        this.travelMode = s.travelMode;
        this.vehicleType = s.vehicleType;

        this.formatVersion = s.formatVersion;
        if ( s.recursiveLookahead != null ) {
            // The table is new, but putAll puts the same byte arrays into it, so both routes share
            // the nested lookahead data.
            this.recursiveLookahead = new Hashtable<>();
            this.recursiveLookahead.putAll( s.recursiveLookahead );
        }
        this.firstAudioName = s.firstAudioName;
        this.lastAudioName = s.lastAudioName;
        if ( s.firstAudioData != null ) {
            this.firstAudioData = new byte[ s.firstAudioData.length ];
            System.arraycopy( s.firstAudioData, 0, this.firstAudioData, 0, s.firstAudioData.length );
        }
        if ( s.lastAudioData != null ) {
            this.lastAudioData = new byte[ s.lastAudioData.length ];
            System.arraycopy( s.lastAudioData, 0, this.lastAudioData, 0, s.lastAudioData.length );
        }
        if ( s.extraManeuvers != null ) {
            // Summaries are copied one by one through the ManeuverSummary copy constructor, so
            // flags such as valid are set per route by markExtraManeuvers.
            this.extraManeuvers = new ManeuverSummary[ s.extraManeuvers.length ];
            for ( int i = 0; i < s.extraManeuvers.length; i++ ) {
                this.extraManeuvers[ i ] = new ManeuverSummary( s.extraManeuvers[ i ] );
            }
        }
        this.extraManeuverCount = s.extraManeuverCount;
        this.hintCount = s.hintCount;
        // Plain reference assignment: the hints array and, below, the roadClasses, bounds and
        // zones lists are shared with the source route, so a change made through one route is seen
        // by the other.
        this.hints = s.hints;
        this.hintOffset = s.hintOffset;

        this.roadClasses = s.roadClasses;
        this.bounds = s.bounds;
        this.zones = s.zones;
    }

    /**
     * Identity comparison.
     * @param s another object to compare to this object.
     * @return true if s is the same object as this one; false otherwise.
     */
    @Override
    public final boolean equals(Object s) {
        // Object's default hashCode is also identity-based, so the two stay consistent and
        // hash-based lookups treat every route as distinct.
        return s == this;
    }

    /**
     * Creates an empty route with format version 0.
     */
    public Route2() {
        this(0);
    }

    /**
     * Decodes the supplied route data.
     * @param data the route data.
     * @param dataSize the number of bytes of route data.
     */
    public final synchronized void decode(byte[] data, int dataSize) {
        // Synchronized on the route, so a decode cannot interleave with another decode or
        // decodeMerge on the same instance; trimming must come first because decodeData overwrites
        // auxEdgeCount.
        trimEdges();
        decodeNext(data, dataSize, false);
    }

    /**
     * Decodes the supplied route data and merges it into the existing route.
     * @param data the route data.
     * @param dataSize the number of bytes of route data.
     */
    public final synchronized void decodeMerge(byte[] data, int dataSize) {
        // Logs the edges before trimming; mergeEdges logs them again at its end, so the two
        // listings show the effect of one merge.
        if ( Log.debugEnabled( Log.LOOKAHEAD_MERGE ) ) {
            logEdges();
        }
        trimEdges();
        decodeNext(data, dataSize, true);
    }

    /**
     * Drops the auxiliary edges and the edges before the first known edge.
     */
    private void trimEdges() {
        // Worked example: 10 edges, auxEdgeCount 3, knownEdgeStart 5. knownEdgeStart becomes 2,
        // the first copy keeps old edges 3..9 (7 entries), and the second keeps old edges 5..9
        // with knownEdgeStart reset to 0. The result starts at the first known main edge.
        // auxEdgeCount must not exceed the array length, or the array size below is negative and
        // creation throws.
        this.knownEdgeStart -= this.auxEdgeCount;
        if (this.knownEdgeStart < 0) {
            this.knownEdgeStart = 0;
        }

        // unset first list
        RouteLink[] s = new RouteLink[this.edges.length - this.auxEdgeCount];
        System.arraycopy(this.edges, this.auxEdgeCount, s, 0, s.length);
        this.edges = s;

        // unset second list
        if (this.knownEdgeStart > 0) {
            // Only reached when known edges start past the beginning; afterwards index 0 is the
            // first known edge, which the reset to 0 records.
            RouteLink[] t = new RouteLink[this.edges.length - this.knownEdgeStart];
            System.arraycopy(this.edges, this.knownEdgeStart, t, 0, t.length);
            this.edges = t;

            this.knownEdgeStart = 0;
        }
    }

    /**
     * Entry point for top-level decodes; recursive is false here, which decides which dump and
     * whether unpackRecursive runs at the end of decodeData.
     */
    private void decodeNext( byte[] data, int dataSize, boolean merge ) {
        decodeData( data, dataSize, merge, false );
    }

    /**
     * The reader is sequential and has no section markers, so every field must be read in exactly
     * this order and width; adding or reordering a read shifts every later value.
     */
    private void decodeData( byte[] data, int dataSize, boolean merge, boolean recursive ) {
        if ( Log.debugEnabled( Log.LOOKAHEAD ) ) {
            Log.debug( Log.LOOKAHEAD, "decoding " + dataSize + " bytes " + ( merge ? "nmea" : "next" ), !recursive && Log.fineEnabled( Log.LOOKAHEAD ) );
        }
        ByteArrayBitReader decoder = new ByteArrayBitReader(data, dataSize);

        // Replaces the constructor's value with the version from the data; every version check
        // below uses this value.
        this.formatVersion = decoder.readSignedBits( 32 );
        this.avoidUnpaved = decoder.readFlag();
        this.avoidFerries = decoder.readFlag();
        this.avoidHighways = decoder.readFlag();
        this.avoidTolls = decoder.readFlag();
        this.avoidTraffic = decoder.readFlag();
        this.travelMode = decoder.readSignedBits( 8 );
        this.vehicleType = decoder.readSignedBits( 8 );
        this.originX = decoder.readSignedBits( 32 );
        this.originY = decoder.readSignedBits( 32 );
        this.extentX = decoder.readSignedBits( 32 );
        this.extentY = decoder.readSignedBits( 32 );
        this.startName = decoder.readString();
        this.endName = decoder.readString();
        this.viaName = decoder.readString();
        this.destName = decoder.readString();

        this.hasNewIds = decoder.readFlag();
        if ( Log.fineEnabled( Log.LOOKAHEAD ) ) Log.fine( Log.LOOKAHEAD, "   newIds = " + this.hasNewIds );
        this.timeOffset = decoder.readSignedBits( 16 );
        this.lookaheadDepth = decoder.readSignedBits( 32 );
        // Depths above 30 are cut to 30, e.g. 45 gives 30 and depthSquared 900, while 7 gives 49.
        if ( this.lookaheadDepth > 30 ) this.lookaheadDepth = 30;
        this.depthSquared = this.lookaheadDepth * this.lookaheadDepth;

        // The update block is optional; when its flag is clear, the previous updateTime, updateSeq
        // and updateCount stay as they were.
        if ( decoder.readFlag() ) {
            // The low word is masked with 0xFFFFFFFFL so its sign extension cannot overwrite the
            // high word, e.g. high 1 and low -1 give 0x1FFFFFFFF.
            this.updateTime = ( ( long ) decoder.readSignedBits( 32 ) << 32 ) | ( decoder.readSignedBits( 32 ) & 0xFFFFFFFFL );
            this.updateSeq = decoder.readSignedBits( 32 );
            this.updateCount = decoder.readSignedBits( 32 );
        }

        // Map bytes are only replaced when the flag is set; otherwise mapData keeps the map from
        // an earlier decode.
        if ( decoder.readFlag() ) {
            this.mapData = decoder.readBytes();
            if ( Log.fineEnabled( Log.LOOKAHEAD ) ) Log.fine( Log.LOOKAHEAD, "   map = " + this.mapData.length );
        }

        // Integer division truncates both derived values, e.g. rangeNm 100 gives rangeSq
        // 10000/1000 = 10 and rangeMeters 185300/1000 = 185.
        this.rangeNm = decoder.readSignedBits( 16 );
        this.rangeSq = ( this.rangeNm * this.rangeNm ) / 1000;
        this.rangeMeters = ( this.rangeNm * 1853 ) / 1000;

        // Passed into every RouteLink.parse call; its values are only read for the debug bandwidth
        // log below.
        ParseCounters counters = new ParseCounters();

        // next edge list
        int bitCount = decoder.bitPosition();
        // decode
        int edgeCount;
        // The edge count is 24 bits wide from version 0x000B on and 16 bits before; the auxiliary
        // count below uses the same width.
        if ( this.formatVersion >= 0x000B ) {
            edgeCount = decoder.readBits( 24 );
        } else {
            edgeCount = decoder.readBits( 16 );
        }
        // Caps the count by the bits left, so corrupt data cannot request an array larger than the
        // input could describe.
        edgeCount = boundedCount( edgeCount, decoder, dataSize );
        RouteLink[] newEdges = new RouteLink[edgeCount];
        // Each parse gets the id of the edge decoded just before it, and 0 for the first edge.
        short prevEdgeId = 0;
        for ( int i = 0; i < newEdges.length; i++ ) {
            newEdges[ i ] = new RouteLink();
            newEdges[ i ].parse( prevEdgeId, decoder, this.formatVersion, counters );
            prevEdgeId = newEdges[ i ].id;
        }
        if ( this.formatVersion >= 0x000B ) {
            this.auxEdgeCount = decoder.readBits( 24 );
        } else {
            this.auxEdgeCount = decoder.readBits( 16 );
        }
        // Clamped to the range 0..edgeCount, e.g. 9 with 5 edges becomes 5, so the aux prefix
        // never runs past the new edges that mergeEdges slices.
        if ( this.auxEdgeCount < 0 ) {
            this.auxEdgeCount = 0;
        } else if ( this.auxEdgeCount > edgeCount ) {
            this.auxEdgeCount = edgeCount;
        }
        this.edgeData = decoder.readBytes();
        if ( Log.debugEnabled( Log.LOOKAHEAD ) ) {
            Log.debug( Log.LOOKAHEAD, "   #edges = " + edgeCount + " (" + ( edgeCount - this.auxEdgeCount ) + " main, " + this.auxEdgeCount + " auxiliary)" );
            Log.debug( Log.LOOKAHEAD, "   #maneuvers = " + counters.nestedCount );
            logBandwidth( "edges+maneuvers", decoder.bitPosition() - bitCount );
            logBandwidth( "edges", counters.bitCount );
            logBandwidth( "maneuvers", counters.entryCount );
        }

        // Everything from here on depends on the version: routeComplete and nested lookaheads from
        // 2, audio from 5, summaries from 6, hints from 8, label and lane data from 0x000C.
        if ( this.formatVersion >= 2 ) {
            this.routeComplete = decoder.readFlag();

            decoder.clearBitBuffer();
            if ( Log.debugEnabled( Log.LOOKAHEAD ) ) Log.debug( Log.LOOKAHEAD, "   routeComplete = " + this.routeComplete );

            // nested lookaheads
            int recursiveCount = decoder.readSignedBits( 8 );
            // The table is only replaced when there are nested blocks or new ids; otherwise
            // entries from an earlier decode remain.
            if ( recursiveCount > 0 || this.hasNewIds ) {
                this.recursiveLookahead = new Hashtable<>();
            }
            if ( Log.debugEnabled( Log.LOOKAHEAD ) ) Log.debug( Log.LOOKAHEAD, "   #recursive responses = " + recursiveCount );
            bitCount = decoder.bitPosition();
            // Each block is keyed by the 16-bit value read before it; a repeated key replaces the
            // earlier block, as Hashtable.put does.
            for ( int i = 0; i < recursiveCount; i++ ) {
                int edgeIndex = decoder.readSignedBits( 16 );
                byte[] recursiveData = decoder.readBytes();
                this.recursiveLookahead.put( edgeIndex, recursiveData );
            }
            logBandwidth( "recursive next", decoder.bitPosition() - bitCount );
        }

        if ( this.formatVersion >= 5 ) {
            bitCount = decoder.bitPosition();
            this.firstAudioName = decoder.readString();
            this.lastAudioName = decoder.readString();
            this.firstAudioData = decoder.readBytes();
            if ( this.firstAudioData.length == 0 ) this.firstAudioData = null;
            this.lastAudioData = decoder.readBytes();
            if ( this.lastAudioData.length == 0 ) this.lastAudioData = null;
            logBandwidth( "intial audio", decoder.bitPosition() - bitCount );
        }

        // addon summary
        if ( this.formatVersion >= 6 ) {
            // If the block count is zero or negative, extraManeuvers and extraManeuverCount keep
            // their previous values.
            bitCount = decoder.bitPosition();
            int summaryBlocks = decoder.readSignedBits( 16 );
            if ( summaryBlocks > 0 ) {
                this.extraManeuverCount = summaryBlocks;
                this.extraManeuvers = new ManeuverSummary[ this.extraManeuverCount ];
                for ( int i = 0; i < this.extraManeuverCount; i++ ) {
                    this.extraManeuvers[ i ] = new ManeuverSummary();
                    ManeuverSummary summary = this.extraManeuvers[ i ];
                    summary.routeSeconds = decoder.readSignedBits( 32 );
                    summary.routeMeters = decoder.readSignedBits( 32 );
                    summary.manLatBeg = decoder.readSignedBits( 32 );
                    summary.manLonBeg = decoder.readSignedBits( 32 );
                    summary.manLatEnd = decoder.readSignedBits( 32 );
                    summary.manLonEnd = decoder.readSignedBits( 32 );
                    summary.manIcon = decoder.readSignedBits( 32 );
                    summary.manString = decoder.readString();
                }
            }
            // bitCount is reused here to hold the number of bits this section consumed, which the
            // log reports.
            bitCount = decoder.bitPosition() - bitCount;
            if ( Log.debugEnabled( Log.LOOKAHEAD ) ) {
                Log.debug( Log.LOOKAHEAD, "   #extra maneuvers = " + summaryBlocks );
                logBandwidth( "extra maneuvers", bitCount );
            }
        }

        if ( this.formatVersion >= 0x000C ) {
            // label
            this.label = decoder.readString();

            // road classifications
            int classCount = boundedCount( decoder.readSignedBits( 24 ), decoder, dataSize );
            this.roadClasses = new ArrayList<>( classCount );
            for ( int i = 0; i < classCount; i++ ) {
                // Two-level encoding: flag 1 then flag 1 gives 32767, flag 1 then flag 0 gives 0,
                // and flag 0 is followed by a signed 16-bit value.
                if ( decoder.readFlag() ) {
                    this.roadClasses.add( i, Integer.valueOf( decoder.readFlag() ? 32767 : 0 ) );
                } else {
                    this.roadClasses.add( i, Integer.valueOf( decoder.readSignedBits( 16 ) ) );
                }
            }

            // lane boundaries
            int connectionCount = boundedCount( decoder.readSignedBits( 24 ), decoder, dataSize );
            this.bounds = new ArrayList<>( connectionCount );
            for ( int i = 0; i < connectionCount; i++ ) {
                LaneConnection laneBounds = new LaneConnection();
                laneBounds.fromLaneBegin = decoder.readSignedBitsOr( 4, 8 );
                laneBounds.fromLaneEnd = decoder.readSignedBitsOr( 4, 8 );
                laneBounds.toLaneBegin = decoder.readSignedBitsOr( 4, 8 );
                laneBounds.toLaneEnd = decoder.readSignedBitsOr( 4, 8 );
                this.bounds.add( i, laneBounds );
            }

            // lane configuration
            int configurationCount = boundedCount( decoder.readSignedBits( 24 ), decoder, dataSize );
            this.zones = new ArrayList<>( configurationCount );
            for ( int i = 0; i < configurationCount; i++ ) {
                LaneConfiguration configuration = new LaneConfiguration();
                configuration.parse( decoder );
                this.zones.add( i, configuration );
            }
        }

        // hints
        if ( this.formatVersion >= 8 && this.routeComplete ) {
            bitCount = decoder.bitPosition();
            this.hintCount = decoder.readSignedBits( 16 );
            if ( this.hintCount > 0 ) {
                this.hintOffset = decoder.readSignedBits( 16 );
                this.hints = new int[ this.hintCount * 2 ];
                for ( int i = 0; i < this.hintCount; i++ ) {
                    this.hints[ i * 2    ] = decoder.readSignedBits( 32 );
                    this.hints[ i * 2 + 1 ] = decoder.readSignedBits( 32 );
                }
            }
            if ( Log.debugEnabled( Log.LOOKAHEAD ) ) {
                bitCount = decoder.bitPosition() - bitCount;
                Log.debug( Log.LOOKAHEAD, "   #hints = " + this.hintCount );
                logBandwidth( "hints", bitCount );
            }
        }

        // Bits left after all sections, used only for logging, e.g. 100 bytes of data read up to
        // bit 700 leaves 100 bits.
        int stringCount = dataSize * 8 - decoder.bitPosition();
        if ( Log.debugEnabled( Log.LOOKAHEAD ) ) {
            Log.debug( Log.LOOKAHEAD, "   strings " );
            logBandwidth( "total, without strings", decoder.bitPosition() );
            logBandwidth( "strings", stringCount );
        }

        // accumulateManeuvers must run first: accumulateDistances reads maneuver distances and
        // turn types, which must already be absolute. Both must run before mergeEdges, which reads
        // the new edges' dtm, dtd and coordinates.
        accumulateManeuvers(this.formatVersion, newEdges);
        accumulateDistances(newEdges);

        // verbose
        if ( Log.fineEnabled( Log.LOOKAHEAD ) && recursive ) {
            Log.fine( Log.LOOKAHEAD, "--------- dump of recursive route" );
            dumpEdges( 5, Log.LOOKAHEAD, newEdges );
            logExtraManeuvers( 5, Log.LOOKAHEAD, this.extraManeuvers );
        }

        // Passes the flag just read from the data, which decides whether old edges are replaced or
        // joined with the new ones.
        mergeEdges(this.hasNewIds, merge, newEdges);

        // Cleared after the merge, so the next lookup indexes the final array instead of one built
        // mid-merge.
        this.edgeIndex = null;

        markExtraManeuvers();

        // Nested blocks are unpacked only when fine logging is on and this is a top-level decode,
        // so recursive decodes never recurse further.
        if ( Log.fineEnabled( Log.LOOKAHEAD ) && !recursive ) {
            Log.fine( Log.LOOKAHEAD, "--------- dump of route" );
            dumpEdges( 5, Log.LOOKAHEAD, newEdges );
            logExtraManeuvers( 5, Log.LOOKAHEAD, this.extraManeuvers );
            unpackRecursive();
        }
    }

    /**
     * Limits an element count read from the route data to the number of bits left to read.
     */
    private static int boundedCount( int count, ByteArrayBitReader decoder, int dataSize ) {
        // Computed in long so dataSize * 8 cannot overflow. A negative count or a position past
        // the end gives 0; otherwise the result is the smaller of count and bits left, e.g. count
        // 1000 with 50 bytes read up to bit 100 gives 300.
        long available = ( long ) dataSize * 8 - decoder.bitPosition();
        if ( count < 0 || available < 0 ) {
            return 0;
        }
        return ( int ) Math.min( count, available );
    }

    /**
     * Marks the extra maneuvers up to the one matching the last maneuver of the route.
     */
    private void markExtraManeuvers() {
        // Null when there are no main edges, so the loop below does nothing and no summary is
        // marked.
        RouteLink firstMainEdge = this.auxEdgeCount < this.edges.length ? this.edges[ this.auxEdgeCount ] : null;
        RouteLink lastManeuverEdge = null;
        Log.fine( Log.LOOKAHEAD, "   marking extra maneuvers that are duplicated in route" );
        // Walks the nextLink chain rather than the array, so only edges reachable from the first
        // main edge count; the last edge found with a maneuver and dtm 0 wins.
        for ( RouteLink link = firstMainEdge; link != null; link = link.nextLink ) {
            if ( link.maneuver != null && link.dtm == 0 ) {
                Log.fine( Log.LOOKAHEAD, "     maneuver on edge #" + link.id + ": " + formatFrom( link ) + " -> " + formatTo( link ) );
                lastManeuverEdge = link;
            }
        }
        if ( lastManeuverEdge != null ) {
            Log.fine( Log.LOOKAHEAD, "     last maneuver on edge " + lastManeuverEdge.id + ": " + formatFrom( lastManeuverEdge ) + " -> " + formatTo( lastManeuverEdge ) );
            // Every summary up to and including the one whose four coordinates exactly equal the
            // last maneuver edge's start and end gets valid set; if none matches, all of them are
            // marked. logExtraManeuvers prints marked entries as "[dup]".
            for ( int i = 0; i < this.extraManeuverCount; i++ ) {
                Log.fine( Log.LOOKAHEAD, "        (" + this.extraManeuvers[ i ].manLatBeg / 600000.0f + "/" + this.extraManeuvers[ i ].manLonBeg / 600000.0f +
                                          ") -> (" + this.extraManeuvers[ i ].manLatEnd / 600000.0f + "/" + this.extraManeuvers[ i ].manLonEnd / 600000.0f +
                                          "), " + this.extraManeuvers[ i ].routeMeters + "m" );
                this.extraManeuvers[ i ].valid = true;
                if ( this.extraManeuvers[ i ].manLonBeg == lastManeuverEdge.endLongitude &&
                     this.extraManeuvers[ i ].manLatBeg == lastManeuverEdge.startLatitude &&
                     this.extraManeuvers[ i ].manLonEnd == lastManeuverEdge.endLatitude &&
                     this.extraManeuvers[ i ].manLatEnd == lastManeuverEdge.startLatitudeEnd ) {
                    Log.fine( Log.LOOKAHEAD, "     match" );
                    break;
                }
             }
        }
    }

    /**
     * Combines the existing edges with newly decoded ones. Empty input keeps the array as it is.
     * An empty route, or a merge with new ids, takes the new edges. A merge without new ids joins
     * the new edges to old ones at a referenced id. A plain decode gives new aux edges, then all
     * old edges, then the new main edges. It then rebuilds every nextLink and end point.
     */
    private void mergeEdges(boolean hasNewIds, boolean merge, RouteLink[] newEdges) {
        // Index of editManeuver in the array, used by the final pass to recompute distances on the
        // edges before it.
        int foundManeuver = -1;
        RouteLink editManeuver = null;
        if (newEdges.length == 0) {
            // nothing to merge
        } else if (this.edges == null || this.edges.length == 0) {
            this.edges = newEdges;
            this.knownEdgeStart = this.auxEdgeCount;
        } else if (merge && hasNewIds) {
            this.edges = newEdges;
            this.knownEdgeStart = this.auxEdgeCount;
        } else if (merge && !hasNewIds) {
            // This branch requires the last new edge to carry a maneuver; its indexOffset names
            // the id of the old edge where the new edges rejoin the known route.
            editManeuver = newEdges[ newEdges.length - 1 ];
            foundManeuver = newEdges.length - 1;
            int prevId = editManeuver.maneuver.indexOffset;
            if (prevId != 0) {
                boolean joined = false;
                // append the known edges from the one referenced by the last new maneuver
                for ( int i = 0; i < this.edges.length; i++ ) {
                    if (this.edges[ i ].id == prevId) {
                        // E.g. 4 new edges, 10 old and a match at index 6 give 8 entries: new
                        // 0..3, then old 6..9.
                        RouteLink[] s = new RouteLink[newEdges.length + this.edges.length - i];
                        System.arraycopy(newEdges, 0, s, 0, newEdges.length);
                        System.arraycopy(this.edges, i, s, newEdges.length, this.edges.length - i);
                        this.edges = s;
                        // Once joined, the rejoin maneuver is dropped when it has a positive
                        // turnType or no icon.
                        if ( editManeuver.maneuver.turnType > 0 || editManeuver.maneuver.icon == 0 ) {
                            editManeuver.maneuver = null;
                        }
                        joined = true;
                        break;
                    }
                }
                // When the referenced id is not among the old edges, the new edges replace them.
                if (!joined) {
                    this.edges = newEdges;
                }
            } else {
                this.edges = newEdges;
            }
            this.knownEdgeStart = this.auxEdgeCount;
        } else if (!merge) {
            // zero all
            if (hasNewIds) {
                for ( int i = 0; i < this.edges.length; i++ ) {
                    this.edges[ i ].id = 0;
                    if (this.edges[ i ].maneuver != null)
                        this.edges[ i ].maneuver.indexOffset = 0;
                }
            }

            // set to last maneuver
            editManeuver = this.edges[ this.edges.length - 1 ];
            foundManeuver = this.edges.length - 1;
            // Needs at least one main new edge, since its dtm, dtd, length and id are read below.
            if (editManeuver.maneuver != null && this.auxEdgeCount < newEdges.length) {
                // A nonzero turnType drops the last old maneuver, and distances are rebuilt
                // backwards from the first main new edge. E.g. dtm 200 and length 50 give 250 for
                // the last old edge; if that edge has length 30, the one before gets 280, and so
                // on until an edge with a maneuver.
                if (editManeuver.maneuver.turnType != 0) {
                    editManeuver.maneuver = null;
                    int runningDtm = newEdges[ this.auxEdgeCount ].dtm + newEdges[ this.auxEdgeCount ].length;
                    int runningDtd = newEdges[ this.auxEdgeCount ].dtd + newEdges[ this.auxEdgeCount ].length;
                    for ( int i = this.edges.length - 1; i >= 0; i-- ) {
                        RouteLink 		thisEdge = this.edges[ i ];
                        if ( thisEdge.maneuver != null ) { break; }
                        thisEdge.dtm = runningDtm;
                        runningDtm += thisEdge.length;
                        thisEdge.dtd = runningDtd;
                        runningDtd += thisEdge.length;
                    }
                } else {
                    // Otherwise the last old maneuver is pointed at the first main new edge by id,
                    // which the linking loop resolves.
                    editManeuver.maneuver.indexOffset = newEdges[ this.auxEdgeCount ].id;
                }
            }

            // E.g. 2 aux new edges, 5 old and 6 new give 11 entries: new 0..1, old 0..4 at 2..6,
            // then new 2..5 at 7..10.
            RouteLink[] s = new RouteLink[this.edges.length + newEdges.length];
            System.arraycopy(newEdges, 0, s, 0, this.auxEdgeCount);
            System.arraycopy(this.edges, 0, s, this.auxEdgeCount, this.edges.length);
            System.arraycopy(newEdges, this.auxEdgeCount, s, this.auxEdgeCount + this.edges.length, newEdges.length - this.auxEdgeCount);
            this.edges = s;
            // Known edges moved right by the aux prefix just inserted ahead of them.
            this.knownEdgeStart += this.auxEdgeCount;
        }

        // clear
        if (this.knownEdgeStart < 0) {
            this.knownEdgeStart = 0;
        }
        if (this.auxEdgeCount < 0) {
            this.auxEdgeCount = 0;
        }

        // build edge links
        RouteLink tempNextLink = null;
        RouteLink tempEdge;
        Maneuver tempManeuver;
        // Walks backwards, so tempNextLink is always the edge at the next index; by default the
        // chain follows array order and the last edge links to null.
        for ( int i = this.edges.length - 1; i >= 0; i-- ) {
            // skip / get link
            tempEdge = this.edges[ i ];
            tempEdge.mainEdge = ( i >= this.auxEdgeCount );
            tempManeuver = tempEdge.maneuver;
            // Array order is kept for edges without a maneuver, and for edges whose maneuver is
            // resolved and already linked. Otherwise the maneuver's indexOffset is resolved to an
            // edge.
            if (tempManeuver == null || ( tempManeuver.link != null && tempEdge.nextLink != null )) {
                tempEdge.nextLink = tempNextLink;
            } else {
                int id = tempManeuver.indexOffset;

                // no referenced edge
                if (id == 0) {
                    tempManeuver.link = null;
                } else {
                    // build an edge index when first needed
                    if (this.edgeIndex == null) {
                        this.edgeIndex = new Hashtable<>();
                        for ( int j = 0; j < this.edges.length; j++ ) {
                            // index
                            RouteLink target = this.edges[ j ];
                            Integer tempInt = new Integer(target.id);
                            this.edgeIndex.put(tempInt, target);
                        }
                    }

                    // search
                    Integer tempInt = new Integer(id);
                    // An id missing from the index gives null, which ends the chain at this edge.
                    tempManeuver.link = this.edgeIndex.get(tempInt);
                }
                tempEdge.nextLink = tempManeuver.link;
            }
            // With a successor, this edge's end fields are copied from the successor's start
            // fields, the same pairs formatFrom and formatTo print.
            if (tempEdge.nextLink != null) {
                tempEdge.endLatitude = tempEdge.nextLink.endLongitude;
                tempEdge.startLatitudeEnd = tempEdge.nextLink.startLatitude;
            } else {
                // estimate the end point from the edge's length and direction
                tempEdge.endLatitude = ( int ) ( tempEdge.length * Math.sin( tempEdge.direction * 0.017453292519943295 )
                        / Math.cos( tempEdge.startLatitude * 0.017453292519943295 / 600000.0 ) * 5.3898 ) + tempEdge.endLongitude;
                tempEdge.startLatitudeEnd = ( int ) ( tempEdge.length * ( Math.cos( tempEdge.direction * 0.017453292519943295 ) * 5.3898 ) ) + tempEdge.startLatitude;
            }
            tempNextLink = tempEdge;
        }
        // maneuver at the end of the new edges without its own data: eliminate it
        if ( editManeuver != null && editManeuver.maneuver != null && editManeuver.nextLink != null ) {
            if ( editManeuver.maneuver.icon == 0 && editManeuver.maneuver.turnType == 0 ) {
                editManeuver.dtd = editManeuver.nextLink.dtd + editManeuver.nextLink.length;
                editManeuver.dtm = editManeuver.nextLink.dtm + editManeuver.nextLink.length;
                editManeuver.maneuver = null;
                int runningDtd = editManeuver.dtd + editManeuver.length;
                int runningDtm = editManeuver.dtm + editManeuver.length;
                // Stops at the first earlier edge that carries a maneuver or at the aux boundary,
                // so aux edges and earlier maneuver segments keep their distances.
                for ( int i = foundManeuver - 1; i >= this.auxEdgeCount; i-- ) {
                    RouteLink		thisEdge = this.edges[ i ];
                    if ( thisEdge.maneuver != null ) break;
                    thisEdge.dtd = runningDtd;
                    thisEdge.dtm = runningDtm;
                    runningDtd += thisEdge.length;
                    runningDtm += thisEdge.length;
                }
            }
        }

        if ( Log.debugEnabled( Log.LOOKAHEAD_MERGE ) ) {
            logEdges();
        }
    }

    /**
     * Updates the route edges with cumulative distance counters: for
     * each edge, the distance to the next maneuver, and the distance
     * to the end of the route.
     */
    private static void accumulateDistances( RouteLink[] route ) {
        // Walks backwards carrying two running totals. A maneuver edge that is not a destination
        // and has turnType and icon both 0 gets the totals written into its maneuver; otherwise
        // the totals restart from the maneuver's values. E.g. lengths 10, 20, 30 with a maneuver
        // only on the last edge (distance 0, turnType 0, icon 5) give dtm and dtd of 0, 30 and 50,
        // from last to first.
        int preDestCount = 0;
        int nextDestDist = 0;
        for ( int i = route.length - 1; i >= 0; i-- ) {
            if ( route[ i ].maneuver != null ) {
                if ( !route[ i ].destination && route[ i ].maneuver.turnType == 0 && route[ i ].maneuver.icon == 0 ) {
                    route[ i ].maneuver.turnType = preDestCount;
                    route[ i ].maneuver.distance = nextDestDist;
                }
                preDestCount = route[ i ].maneuver.turnType;
                nextDestDist = route[ i ].maneuver.distance;
            }

            route[ i ].dtd = nextDestDist;
            route[ i ].dtm = preDestCount;
            nextDestDist = route[ i ].length + nextDestDist;
            preDestCount += route[ i ].length;
        }
    }

    /**
     * Turns the delta-encoded coordinates and values of the edges and maneuvers into absolute ones.
     */
    private static void accumulateManeuvers(int formatVersion, RouteLink[] route) {
        // Walks backwards because every value is a delta to the following edge or maneuver. A
        // maneuver's startIndex, endIndex and distance add onto the next maneuver's. Each edge's
        // endLongitude and startLatitude add onto the following edge's, or onto the maneuver's
        // startIndex and endIndex at a maneuver edge. startIndex, endIndex and direction add onto
        // the following edge's and restart at 0 at each maneuver. E.g. maneuver startIndex 1000
        // and edge delta 5 give 1005; a preceding delta of -3 gives 1002.
        Maneuver nextManeuver = null;
        int i = route.length - 1;
        int startLatitudeDelta = 0, endLatitudeDelta2 = 0;
        short direction = 0;
        short endIndex = 0, startIndex = 0;
        int routeMeters = 0;
        while ( i >= 0 ) {
            if ( route[ i ].maneuver != null ) {
                if ( nextManeuver != null ) {
                    route[ i ].maneuver.startIndex += nextManeuver.startIndex;
                    route[ i ].maneuver.endIndex += nextManeuver.endIndex;
                    route[ i ].maneuver.distance += nextManeuver.distance;
                }
                // From version 4, shape points are stored relative to their maneuver and are
                // shifted by its now absolute startIndex and endIndex.
                if ( formatVersion >= 4 && route[ i ].maneuver.shapePoints != null ) {
                    for ( int j = 0; j < route[ i ].maneuver.shapePoints.length; j++ ) {
                        route[ i ].maneuver.shapePoints[ j ].x += route[ i ].maneuver.startIndex;
                        route[ i ].maneuver.shapePoints[ j ].y += route[ i ].maneuver.endIndex;
                        route[ i ].maneuver.shapePoints[ j ].endX += route[ i ].maneuver.startIndex;
                        route[ i ].maneuver.shapePoints[ j ].endY += route[ i ].maneuver.endIndex;
                    }
                }
                nextManeuver = route[ i ].maneuver;
                startLatitudeDelta = nextManeuver.startIndex;
                endLatitudeDelta2 = nextManeuver.endIndex;
                routeMeters = route[ i ].routeTravelTime;
                direction = startIndex = endIndex = 0;
            } else {
                // routeTravelTime becomes a running sum from the next maneuver edge, e.g. 5 at the
                // maneuver edge, then 2 and 3 on the edges before it give 7 and 10.
                routeMeters += route[ i ].routeTravelTime;
                route[ i ].routeTravelTime = routeMeters;
            }
            route[ i ].endLongitude = route[ i ].endLongitude + startLatitudeDelta;
            route[ i ].startLatitude = route[ i ].startLatitude + endLatitudeDelta2;
            route[ i ].startIndex = ( short ) ( route[ i ].startIndex + startIndex );
            route[ i ].endIndex = ( short ) ( route[ i ].endIndex + endIndex );
            route[ i ].direction = ( short ) ( route[ i ].direction + direction );
            startLatitudeDelta = route[ i ].endLongitude;
            endLatitudeDelta2 = route[ i ].startLatitude;
            startIndex = route[ i ].startIndex;
            endIndex = route[ i ].endIndex;
            direction = route[ i ].direction;
            --i;
        }
    }

    /**
     * These accessors return and store the references themselves; the name and data fields are
     * independent, and none of the arrays are copied.
     */
    public final String getFirstAudioName() {
        return this.firstAudioName;
    }

    public final String getLastAudioName() {
        return this.lastAudioName;
    }

    public final byte[] getFirstAudioData() {
        return this.firstAudioData;
    }

    public final byte[] getLastAudioData() {
        return this.lastAudioData;
    }

    public final void setFirstAudioName( String name ) {
        this.firstAudioName = name;
    }

    public final void setLastAudioName( String name ) {
        this.lastAudioName = name;
    }

    public final void setFirstAudioData( byte[] data ) {
        this.firstAudioData = data;
    }

    public final void setLastAudioData( byte[] data ) {
        this.lastAudioData = data;
    }

    public final ManeuverSummary[] getExtraManeuvers() {
        return this.extraManeuvers;
    }

    /**
     * Set separately from the array; markExtraManeuvers and logExtraManeuvers index the first
     * count entries, so the count must not exceed the array's length.
     */
    public final void setExtraManeuverCount( int count ) {
        this.extraManeuverCount = count;
    }

    public final void setExtraManeuvers( ManeuverSummary[] maneuvers ) {
        this.extraManeuvers = maneuvers;
    }

    /**
     * Decodes each stored nested block into a throwaway copy of this route. With fine logging on,
     * decodeData dumps the result; the copy is then discarded.
     */
    private void unpackRecursive() {
        // stored side lookaheads
        if ( this.recursiveLookahead != null ) {
            for ( Map.Entry<Integer, byte[]> entry : this.recursiveLookahead.entrySet() ) {
                Log.fine( Log.LOOKAHEAD, "recursively unpacking lookahead for " + entry.getKey() );
                Route2 uturn = new Route2( this );
                // Decoded as a recursive merge, so the copy takes the dump branch for nested
                // routes and does not unpack nested blocks of its own.
                uturn.decodeData( entry.getValue(), entry.getValue().length, true, true );
            }
        }
    }

    /**
     * Prints the first extraManeuverCount summaries of the array passed in, but only when this
     * route's version is at least 6.
     */
    private void logExtraManeuvers(int severity, Log log, ManeuverSummary[] extraManeuvers) {
        if ( this.formatVersion >= 6 ) {
            for ( int i = 0; i < this.extraManeuverCount; i++ ) {
                Log.log( severity, log, "   addon maneuver" + ( extraManeuvers[ i ].valid ? "[dup] " : " " ) + extraManeuvers[ i ].routeMeters + "m '" + extraManeuvers[ i ].manString + "' " + extraManeuvers[ i ].manIcon );
                Log.log( severity, log, "      (" + extraManeuvers[ i ].manLatBeg +
                        "/" + extraManeuvers[ i ].manLonBeg + ") -> (" + extraManeuvers[ i ].manLatEnd +
                        "/" + extraManeuvers[ i ].manLonEnd + ")" );
            }
        }
    }

    /**
     * Each edge prints one line with its index, id, distances, name, coordinates and successor,
     * plus maneuver lines when present. Destination edges also print controlledAccess and ferry
     * under the labels left and right.
     */
    public static void dumpEdges(int severity, Log log, RouteLink[] route) {
        Log.log( severity, log, "edge format: edge[<type>] @<seqno> #<id> <toManeuver> <toDestination> <name> <from> <to> --> #<successor id> <type> #<id> <name>" );
        Log.log( severity, log, "               maneuver[<type>] <next edge name> <icon> <coord>" );
        for ( int i = 0; i < route.length; i++ ) {
            StringBuilder edgeTempStr = new StringBuilder();
            edgeTempStr.append( "   edge" + ( route[ i ].isMainOrDestination() ? "[main]" : "[aux]" ) );
            edgeTempStr.append( " @" + i + " #" + route[ i ].id + " = " + route[ i ].dtm + "m, " + route[ i ].dtd + "m '" + route[ i ].name + "' " + formatFrom( route[ i ] ) + " -> " + formatTo( route[ i ] ) );
            if ( route[ i ].nextLink != null ) {
                edgeTempStr.append( " --> " + ( route[ i ].nextLink.isMainOrDestination() ? "[main]" : "[aux]" ) + " #" + route[ i ].nextLink.id + " '" + route[ i ].nextLink.name + "'" );
            }
            if ( route[ i ].destination) {
                edgeTempStr.append( " destination (left = " + route[ i ].controlledAccess + ", right = " + route[ i ].ferry + ")" );
            }
            Log.log( severity, log, edgeTempStr.toString() );
            if ( route[ i ].maneuver != null ) {
                Maneuver tempManeuver = route[ i ].maneuver;
                // Entries with a nonzero turnType are tagged "[forward]"; the coordinates are
                // divided by 600000.0f only for display.
                Log.log( severity, log, "      maneuver" + ( tempManeuver.turnType == 0 ? "" : "[forward] " ) + "(" + ( tempManeuver.endIndex / 600000.0f ) + "/" + ( tempManeuver.startIndex / 600000.0f ) + ")" );
                Log.log( severity, log, "      " + new TurnIcon( tempManeuver.icon ) + ", '" + tempManeuver.code + "' " );
                Log.log( severity, log, "      " + Maneuver.formatTriggerPoints(tempManeuver.code) );
            }
        }
    }

    public final void dump(int severity, Log log) {
        // Checked first so nothing is formatted when this severity is disabled for the log.
        if (Log.enabled(severity, log)) {
            dumpEdges(severity, log, this.edges);
            logExtraManeuvers(severity, log, this.extraManeuvers);
        }
    }

    private static void logBandwidth(String what, int bits) {
        if (Log.debugEnabled(Log.LOOKAHEAD)) {
            // Integer division, so 1003 bits are reported as 125 bytes.
            Log.debug(Log.LOOKAHEAD, "     BANDWIDTH " + ( bits / 8 ) + " bytes for " + what + " (" + bits + " bits)");
        }
    }

    private static String formatFrom(RouteLink link) {
        // Prints the start pair in the same field order that markExtraManeuvers compares against a
        // summary's begin coordinates.
        return "(" + ( link.startLatitude / 600000.0f ) + "/" + ( link.endLongitude / 600000.0f ) + ")";
    }

    private static String formatTo(RouteLink link) {
        return "(" + ( link.startLatitudeEnd / 600000.0f ) + "/" + ( link.endLatitude / 600000.0f ) + ")";
    }

    /**
     * Returns early on an empty array, and each header line checks its index against the array's
     * length before reading the edge.
     */
    private void logEdges() {
        if (this.edges == null || this.edges.length == 0) {
            return;
        }
        if (this.knownEdgeStart < this.edges.length) {
            Log.debug(Log.LOOKAHEAD, "first known edge at position " + this.knownEdgeStart + ", #" + this.edges[ this.knownEdgeStart ].id);
        }
        if (this.auxEdgeCount < this.edges.length) {
            Log.debug(Log.LOOKAHEAD, "first main edge at position " + this.auxEdgeCount + ", #" + this.edges[ this.auxEdgeCount ].id);
        }
        Log.debug(Log.LOOKAHEAD, "additional edges: ");
        for ( int i = 0; i < this.auxEdgeCount && i < this.edges.length; i++ ) {
            logEdge(this.edges[ i ], i);
        }
        Log.debug(Log.LOOKAHEAD, "main edges: ");
        for ( int i = this.auxEdgeCount; i < this.edges.length; i++ ) {
            logEdge(this.edges[ i ], i);
        }
    }

    /**
     * Maneuver edges print the id their maneuver references and the maneuver's fields; other edges
     * print their successor's id.
     */
    private static void logEdge(RouteLink edge, int i) {
        if (edge.maneuver != null) {
            Log.debug(Log.LOOKAHEAD, "   edge[" + i + "] #" + edge.id + ": " + edge.name + ", ->" + edge.maneuver.indexOffset + ", manDist=" + edge.dtm + ", manIcon=" + edge.maneuver.icon + ", manNEN=" + edge.maneuver.code 
                    + ", destDist=" + edge.dtd 
                    + ", length=" + edge.length 
                    + ", start=" + edge.endLongitude + "," + edge.startLatitude);
        } else {
            Log.debug(Log.LOOKAHEAD, "   edge[" + i + "] #" + edge.id + ": " + edge.name + ", ->" + edge.nextLink.id + ", manDist=" + edge.dtm + ", destDist=" + edge.dtd + ", length=" + edge.length + ", start=" + edge.endLongitude + "," + edge.startLatitude);
        }
    }

}
