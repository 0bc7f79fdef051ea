/*
 * Turns each GPS fix into guidance state, maneuver prompts and voice announcements for one
 * guidance session. onGpsEvent first stores the fix's matcher, then calls setPromptingData, which
 * fills the shared promptingData record. That record holds distances, icons, road names and
 * pending announcement phrases, and setPromptingData also queues the audio that must be fetched.
 * playAnnouncement then plays the prepared nextAnnouncement and copies changed values of
 * promptingData into the display fields that the getters return. Audio comes from one of two
 * sources chosen by the route's hybrid mode: onboard mode synthesizes joined phrases on a
 * background thread, and the other mode downloads phrases one at a time through guidanceService.
 * Both paths store results in phraseCache and use the static downloadInProgress flag to keep
 * fetches from overlapping.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.config.Config;
import com.vellavex.maplib.HybridMode;
import com.vellavex.maneuvergen.TurnIcon;
import com.vellavex.navigation.audio.AudioPlayer;
import com.vellavex.navigation.audio.AudioPlayer2;
import com.vellavex.navigation.audio.AudioSource;
import com.vellavex.navigation.audio.AudioSourceFactory;
import com.vellavex.navigation.audio.PhraseCache;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.util.CodeBits;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance2.GuidanceService;
import com.vellavex.navigation.guidance2.NullComponent;
import com.vellavex.navigation.i18n.StaticI18N;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.navigation.route.ClientRouting;
import com.vellavex.navigation.tts.VoicePrompts;
import com.vellavex.navigation.tts.VoiceRenderer;
import com.vellavex.navigation.tts.VoiceSource;
import com.priretia.javax.microedition.util.Log;
import com.priretia.route.ManeuverSummary;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.EdgeMatcher;
import com.priretia.routing.model.LocationFix;
import com.priretia.nav.routing.model.PromptingData;
import com.priretia.routing.model.RouteListener;
import com.priretia.routing.model.RouteLoadResult;
import com.priretia.routing.model.RouteResult;
import com.priretia.routing.model.Waypoint;
import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Keeps the prompting state of a guidance session and drives its announcements. */
public final class PromptManager {
    /**
     * Static, so it is shared by every instance including copies. It is set true when an onboard
     * render or a remote download starts, and set false when that work ends or fails.
     * setPromptingData and downloadPendingAnnouncement2 check it before starting another fetch.
     */
    static boolean downloadInProgress = false;
    private final AudioPlayer2 audioPlayer2;
    private final PlatformConfig platformConfig;
    private final Executor executor;
    final ClientRouting clientRouting;
    private final AudioPlayer audioPlayer;
    private final PersistentProperties properties;
    /**
     * Holds rendered or downloaded audio keyed by phrase. Each collection pass flushes it down to
     * the pending phrases plus those of lastAnnouncement.
     */
    final PhraseCache phraseCache;
    private final NullComponent nullComponent;
    private final GuidanceService guidanceService;
    private final VoiceRenderer voiceRenderer;
    private final AudioSourceFactory sourceFactory;
    /**
     * Working record for the current fix. setPromptingData writes it and playAnnouncement reads
     * it, then copies changed values into the display fields below. A copy made with the copy
     * constructor shares the same object.
     */
    public PromptingData promptingData;
    /**
     * Non-null only in onboard mode. Every use in this class, through joinAnnouncementPhrases and
     * renderAudio2, sits on an onboard branch.
     */
    final VoiceSource voiceSource;
    private final String languageCode;
    private String currentRoadName;
    /**
     * Read once from the platform config. When it is true, ttsEnabled is never loaded from
     * properties and downloadPendingAnnouncement2 fetches nothing.
     */
    private final boolean ttsDisabled;
    private int progressPercent;
    private Date arrivalTime;
    private int remainingSeconds;
    private int bearing;
    private int distanceToManeuver;
    private int distanceToEnd;
    /**
     * Pieces decoded from the last big icon value. playAnnouncement sets all of these fields
     * together whenever the icon, its type or its subtype changes.
     */
    private int bigIconRaw;
    private int bigIconLow;
    private int bigIconVariant;
    private int bigIconFlags;
    private int bigIconCode;
    /**
     * Same decoding as the big icon fields, applied to the small icon of the maneuver after the
     * current one.
     */
    private int smallIconRaw;
    private int smallIconLow;
    private int smallIconVariant;
    private int smallIconFlags;
    private int smallIconCode;
    private boolean smallIconFlag;
    private int bigIconType;
    private int bigIconSubtype;
    /**
     * Wall-clock milliseconds at which the last announcement was handed to the player.
     */
    private long announceStartTime;
    /**
     * Last fix kept. onGpsEvent updates it for valid fixes, and setPromptingData updates it for
     * fixes that are not yet fixed.
     */
    private LocationFix lastFix;
    /**
     * First link of a short trail of route links kept by updateTrail.
     */
    private RouteLink trailEdge;
    /**
     * Remembers the lookahead edge seen while off road, so the trail moves only once per edge
     * change.
     */
    private RouteLink lastLookAheadEdge;
    /**
     * Matcher of the latest fix. It is set before setPromptingData runs, and a null matcher or
     * null active graph makes that method return at once.
     */
    private EdgeMatcher gpsPosition;
    /** null when no current edge can be found. */
    public RouteLink lookAheadEdge = null;
    public RouteLink currentEdge = null;
    /**
     * Edge assumed while the vehicle stands still at departure. initializeManeuverInstructions
     * compares lookAheadEdge with it by reference to choose the icons.
     */
    private RouteLink initialEdge = null;
    /** Enable audio annoucements, false will squelch. */
    public boolean announcementsEnabled = true;
    /** The current maneuver instructions, may be null. */
    public Maneuver maneuverInstructions = null;
    /**
     * Heading of the edge after the assumed initial edge; -1 when there is no such edge to take it
     * from.
     */
    private int edgeHeading = -1;
    /**
     * Latch that stays true only while every fix since construction has had speed zero. Once a
     * moving fix arrives it is never set back to true.
     */
    private boolean nullSpeed = true;
    /**
     * Set true only in playAnnouncement, once the final maneuver has its destination ahead. In
     * setPromptingData a local variable of the same name hides it. In onGpsEvent it switches
     * processing to arrival counting.
     */
    private boolean guiding = false;
    /**
     * True when the last unfixed fix was more than two seconds old and promptingData allowed stale
     * fixes.
     */
    private boolean staleFix = false;
    /**
     * The last* fields keep the previous promptingData values, so playAnnouncement only updates
     * display fields when a value changes.
     */
    private boolean lastOffRoad = false;
    private int lastBearing = -1;
    private String lastEdgeName = null;
    private String lastNextEdgeName = null;
    private int lastBigIconType = 0;
    private int lastBigIconSubtype = 0;
    private int remainingSecondsRaw = -10;
    /**
     * Starts at -10 so the first call copies the distance: the distance to the maneuver is clamped
     * at zero before comparison, so it can never equal -10.
     */
    private int lastDistanceToManeuver = -10;
    private int lastDistanceToEnd = -10;
    private int lastProgress = 0;
    private int lastSpeedLimit = -1;
    private boolean lastAtJunction = false;
    private boolean lastDestinationAhead = false;
    /**
     * The -10 start values make the first icon comparison differ from any icon value of zero,
     * forcing the first decode.
     */
    private int lastBigIcon = -10;
    private int lastSmallIcon = -10;
    /** Announcements we will need to download during this guidance session. */
    Vector<String> announcementsToDownload = new Vector<String>();
    public boolean ttsEnabled = false;
    private boolean firstUpdate = true;
    private boolean visualSpeedAlert = false;
    private boolean soundSpeedAlert = false;
    private boolean hasAlertedOnce = false;
    private int pendingCount = 0;
    private boolean firstFix = true;
    /**
     * Stays -1 when no speed-alert setting is stored.
     */
    private int speedAlertLimit = -1;
    private int lastSpeedAlert = -1;
    private int lastAlertDistance = -1;
    private int lastDirection = -1;
    /**
     * Localized compass name for the rounded heading of the last valid fix.
     */
    private String directionName = "";
    private boolean gpsSeen = false;
    private int speedLimit = 0;
    private String roadLabel = "";
    private boolean offRoad = false;
    private String pendingMessage = null;
    private boolean destinationAhead = false;
    /**
     * Parts of the next road name shown in rotation. Both playAnnouncement and getNextRoadName use
     * it under its own lock. It starts with one localized default entry.
     */
    private Vector<String> roadNames = new Vector<String>();
    /**
     * 1 for icon code 4, -1 for code 12, and 0 for every other code.
     */
    private int turnDirection = 0;
    /**
     * rotateIndex and rotateTime drive the three-second rotation in getNextRoadName; both reset
     * when the list is rebuilt.
     */
    private int rotateIndex = 0;
    private long rotateTime = 0;
    private boolean pendingFlag = false;
    private Hashtable<String, String> replacements = new Hashtable<String, String>();
    /**
     * True while the current road name carries the leading "!" marker.
     */
    private boolean waitingAtRamp = false;
    /**
     * Prepared item for the upcoming announcement, rebuilt by updateNextAnnouncement2.
     * setPromptingData reads its duration, stored in timestamp, to shorten the distance to the
     * maneuver.
     */
    private AudioQueueItem nextAnnouncement = new AudioQueueItem(this);
    /**
     * Item played most recently. Clearing it lets the first announcement of a new maneuver play,
     * and flushDownloadedAnnouncements2 keeps its messages in the cache.
     */
    private AudioQueueItem lastAnnouncement = null;
    /** Next maneuver instructions, may be null. */
    private Maneuver nextManeuverInstructions = null;
    /**
     * Becomes true after six fixes processed in arrival mode; isDestinationReached reports it.
     */
    private boolean destinationReached = false;
    private int destinationReachCount = 0;

    /**
     * Resolves every service from the containers, then reads the voice and speed-alert settings
     * from persistent properties.
     */
    public PromptManager() {
        Log.debug(Log.ROUTING, "<init>()");
        audioPlayer2 = IocContainer.getStatic(AudioPlayer2.class);
        platformConfig = Platform.getApi(PlatformConfig.class);
        Platform.getApi(Dispatcher.class);
        executor = Dispatcher.defaultExecutor();
        clientRouting = IocContainer.getStatic(ClientRouting.class);
        audioPlayer = IocContainer.getStatic(AudioPlayer.class);
        properties = IocContainer.getStatic(PersistentProperties.class);
        phraseCache = IocContainer.getStatic(PhraseCache.class);
        nullComponent = IocContainer.getStatic(NullComponent.class);
        guidanceService = IocContainer.getStatic(GuidanceService.class);
        voiceRenderer = IocContainer.getStatic(VoiceRenderer.class);
        sourceFactory = IocContainer.getStatic(AudioSourceFactory.class);
        promptingData = new PromptingData();
        boolean onboard = (clientRouting.getRouteParams().hybridMode
                == HybridMode.ONBOARD);
        // Onboard mode flushes every cached phrase, since the keep list is empty, before creating
        // the synthesizing voice. The other mode only reloads phrase keys, so earlier downloads
        // stay usable.
        if (onboard) {
            phraseCache.reloadPhraseKeys();
            phraseCache.flushPhrasesExcept(Collections.<String>emptyList());
            voiceSource = voiceRenderer.createVoice();
        }
        else {
            phraseCache.reloadPhraseKeys();
            voiceSource = null;
        }
        // Language code used for every localized string this class looks up.
        languageCode = clientRouting.getRouteParams().language;
        currentRoadName = StaticI18N.get(languageCode, StaticI18N.RT_CURRENT_DEFAULT);
        ttsDisabled = platformConfig.getBoolean(Config.TTS_DISABLE);
        // The TTS preference defaults to true and is read only when TTS is not disabled. This
        // branch also resets the static download flag left by any earlier session.
        if (!ttsDisabled) {
            downloadInProgress = false;
            final String KEY =  "audio.tts";
            final boolean DEFAULT = true;
            ttsEnabled = properties.getBoolean(KEY, DEFAULT);
        }
        visualSpeedAlert = properties.getBoolean("speedalert.visual", false);
        soundSpeedAlert = properties.getBoolean("speedalert.sound", false);
        // An empty setting leaves speedAlertLimit at -1; any other stored value is passed to
        // Integer.parseInt.
        String speed = properties.getString("speedalert.speed", "");
        if(!speed.equals("")) {
            speedAlertLimit = Integer.parseInt(speed);
        }
        // Seeds a localized default so getNextRoadName has text before the first maneuver is
        // known.
        roadNames.addElement(StaticI18N.get(languageCode, StaticI18N.RT_NEXT_DEFAULT));
    }

    /** Copy constructor. */
    public PromptManager(PromptManager pm) {
        // Copies field by field. The mutable objects promptingData, roadNames, replacements,
        // announcementsToDownload and the announcement items are shared, not duplicated, so
        // changes through either instance show in both. gpsPosition is not copied and stays null
        // until the copy's next onGpsEvent sets it.
        clientRouting = pm.clientRouting;
        audioPlayer = pm.audioPlayer;
        platformConfig = pm.platformConfig;
        voiceSource = pm.voiceSource;
        voiceRenderer = pm.voiceRenderer;
        sourceFactory = pm.sourceFactory;
        languageCode = pm.languageCode;
        executor = pm.executor;
        audioPlayer2 = pm.audioPlayer2;
        properties = pm.properties;
        phraseCache = pm.phraseCache;
        nullComponent = pm.nullComponent;
        guidanceService = pm.guidanceService;
        announcementsEnabled = pm.announcementsEnabled;
        edgeHeading = pm.edgeHeading;
        nullSpeed = pm.nullSpeed;
        guiding = pm.guiding;
        staleFix = pm.staleFix;
        lastOffRoad = pm.lastOffRoad;
        lastBearing = pm.lastBearing;
        lastEdgeName = pm.lastEdgeName;
        lastNextEdgeName = pm.lastNextEdgeName;
        lastBigIconType = pm.lastBigIconType;
        lastBigIconSubtype = pm.lastBigIconSubtype;
        remainingSecondsRaw = pm.remainingSecondsRaw;
        lastDistanceToManeuver = pm.lastDistanceToManeuver;
        lastDistanceToEnd = pm.lastDistanceToEnd;
        lastProgress = pm.lastProgress;
        lastSpeedLimit = pm.lastSpeedLimit;
        lastAtJunction = pm.lastAtJunction;
        lastDestinationAhead = pm.lastDestinationAhead;
        lastBigIcon = pm.lastBigIcon;
        lastSmallIcon = pm.lastSmallIcon;
        ttsDisabled = pm.ttsDisabled;
        ttsEnabled = pm.ttsEnabled;
        firstUpdate = pm.firstUpdate;
        visualSpeedAlert = pm.visualSpeedAlert;
        soundSpeedAlert = pm.soundSpeedAlert;
        hasAlertedOnce = pm.hasAlertedOnce;
        pendingCount = pm.pendingCount;
        firstFix = pm.firstFix;
        speedAlertLimit = pm.speedAlertLimit;
        lastSpeedAlert = pm.lastSpeedAlert;
        lastAlertDistance = pm.lastAlertDistance;
        lastDirection = pm.lastDirection;
        directionName = pm.directionName;
        gpsSeen = pm.gpsSeen;
        speedLimit = pm.speedLimit;
        progressPercent = pm.progressPercent;
        roadLabel = pm.roadLabel;
        arrivalTime = pm.arrivalTime;
        remainingSeconds = pm.remainingSeconds;
        bearing = pm.bearing;
        offRoad = pm.offRoad;
        pendingMessage = pm.pendingMessage;
        destinationAhead = pm.destinationAhead;
        distanceToManeuver = pm.distanceToManeuver;
        distanceToEnd = pm.distanceToEnd;
        currentRoadName = pm.currentRoadName;
        roadNames = pm.roadNames;
        bigIconRaw = pm.bigIconRaw;
        bigIconFlags = pm.bigIconFlags;
        bigIconVariant = pm.bigIconVariant;
        bigIconLow = pm.bigIconLow;
        bigIconCode = pm.bigIconCode;
        turnDirection = pm.turnDirection;
        bigIconType = pm.bigIconType;
        bigIconSubtype = pm.bigIconSubtype;
        smallIconRaw = pm.smallIconRaw;
        smallIconCode = pm.smallIconCode;
        smallIconFlags = pm.smallIconFlags;
        smallIconVariant = pm.smallIconVariant;
        smallIconLow = pm.smallIconLow;
        smallIconFlag = pm.smallIconFlag;
        announceStartTime = pm.announceStartTime;
        pendingFlag = pm.pendingFlag;
        replacements = pm.replacements;
        waitingAtRamp = pm.waitingAtRamp;
        rotateIndex = pm.rotateIndex;
        rotateTime = pm.rotateTime;
        lastFix = pm.lastFix;
        trailEdge = pm.trailEdge;
        lastLookAheadEdge = pm.lastLookAheadEdge;
        promptingData = pm.promptingData;
        currentEdge = pm.currentEdge;
        lookAheadEdge = pm.lookAheadEdge;
        maneuverInstructions = pm.maneuverInstructions;
        initialEdge = pm.initialEdge;
        lastAnnouncement = pm.lastAnnouncement;
        announcementsToDownload = pm.announcementsToDownload;
        nextAnnouncement = pm.nextAnnouncement;
        nextManeuverInstructions = pm.nextManeuverInstructions;
        destinationReached = pm.destinationReached;
        destinationReachCount = pm.destinationReachCount;
    }

    /**
     * Re-reads the TTS preference after a settings change. When TTS is disabled, ttsEnabled keeps
     * the value it already has.
     */
    public final void refreshTtsEnabled() {
        final String KEY =  "audio.tts";
        final boolean DEFAULT = true;
        if(!ttsDisabled)
            ttsEnabled = properties.getBoolean(KEY, DEFAULT);
    }

    public final synchronized void onGpsEvent(LocationFix fix) {
        if (Log.GPS_EVENT.debugEnabled()) {
            Log.debug(Log.GPS_EVENT, ">navigationGpsEvent (" + fix.longitudeE6 + ", "
                    + fix.latitudeE6 + " -> " + fix.heading + "), " + fix.speedCmPerS);
        }
        // Must be assigned before setPromptingData, which reads gpsPosition and returns early
        // while it is null.
        gpsPosition = fix.matcher;
        setPromptingData(fix);
        // The guiding field turns true only at the destination. From then on, announcements keep
        // playing until six more fixes have been counted.
        if (guiding) {
            // Call destination
            Log.debug(Log.ROUTING, "isArrived call destination");
            if (destinationReached == false) {
                playAnnouncement(fix);
            }
            if(destinationReached == false) {
                if (Log.ROUTING.debugEnabled()) {
                    Log.debug(Log.ROUTING, "Destination reached count: "
                            + destinationReachCount);
                }
                // The count is compared before it is incremented, so values 0 to 4 pass and the
                // fix that sees 5 sets destinationReached, which is the sixth fix in arrival mode.
                if (destinationReachCount++ >= 5) {
                    destinationReached = true;
                }
            }
        }
        else {
            playAnnouncement(fix);
        }
        if (Log.ROUTING.debugEnabled() && fix != null){
            Log.debug(Log.ROUTING, "superGPSEvent " + fix);
        }
        if(firstUpdate){
            firstUpdate = false;
        }
        if (fix.isValidFix()) {
            // Round the heading to the nearest of eight compass directions
            int dir = ((fix.heading + 23)/45) * 45;
            // A heading from 338 to 359 rounds up to 360, which wraps to 0 (north).
            if (dir >= 360) {
                dir -= 360;
            }
            // Java integer division truncates toward zero. Heading -70 gives -47/45 = -1, so -45,
            // which this step turns into 0.
            if (dir < 0) {
                dir += 45;
            }
            if(dir != lastDirection){
                switch(dir){
                case 0: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_0); break;
                case 45: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_45); break;
                case 90: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_90); break;
                case 135: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_135); break;
                case 180: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_180); break;
                case 225: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_225); break;
                case 270: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_270); break;
                case 315: directionName = StaticI18N.get(languageCode, StaticI18N.RT_DIR_315); break;
                // Headings from -112 to 696 land on one of the eight cases. Headings of 697 and
                // above, or -113 and below, reach this default and throw.
                default: throw new RuntimeException();
                }
            }
            // A valid fix always clears the stale state set in setPromptingData.
            staleFix = false;
            lastFix = fix;
        }
        if (Log.GPS_EVENT.debugEnabled()) {
            Log.debug(Log.GPS_EVENT, "<syncedGpsEvent (" + fix.latitudeE6 +
                    ", " + fix.longitudeE6 + " -> " + fix.heading + "), " +
                    fix.speedCmPerS);
        }
    }

    private synchronized void setPromptingData(LocationFix fix) {
        Log.debug(Log.ROUTING, ">setPromptingData");
        // Returns before touching any state when routing is ended or absent, or when there is no
        // matcher or active graph to work on.
        if (clientRouting.isTerminated()
                || !clientRouting.hasClientRouting()
                || gpsPosition == null || gpsPosition.activeGraph() == null) {
            Log.debug(Log.ROUTING, "<setPromptingData (first check)");
            return;
        }
        // always clear current message
        pendingMessage = null;
        // stop doing all this if we have an inValid fix
        if (!fix.isFixed()) {
            Log.fine(Log.ROUTING, "   !validForNavigation");
            // Example: a fix 2500 ms old, with allowStale set, marks the position stale. A fresher
            // fix, or one where stale fixes are not allowed, clears the mark.
            if (System.currentTimeMillis() - fix.timeMillis > 2000
                    && promptingData.allowStale) {
                staleFix = true;
                lastFix = fix;
            }
            else {
                staleFix = false;
                lastFix = fix;
            }
            // An unfixed fix that is still stable goes on being processed; only one that is
            // neither fixed nor stable stops here.
            if (!fix.isStableFix()) {
                Log.debug(Log.ROUTING, "<setPromptingData (!validForRouting)");
                return;
            }
        }
        else {
            Log.fine(Log.ROUTING, "   validForNavigation");
        }
        if (clientRouting.isInitializing()) {
            // we are still initializing the automaticGPS guidance
            Log.debug(Log.ROUTING, "<setPromptingData (still initializing)");
            return;
        }
        // The secondary routing request is sent only for stable fixes. Unfixed stable fixes reach
        // this line too.
        if (fix.isStableFix()) {
            Log.fine(Log.ROUTING, "   call doSecondaryRequest()");
            clientRouting.doSecondaryRequest2(fix);
        }
        // currentEdge takes the fix's previous edge, while lookAheadEdge, the edge all later
        // maneuver lookups start from, takes its current edge.
        currentEdge = fix.prevEdge;
        lookAheadEdge = fix.edge;
        boolean departure = false;
        boolean edgeChanged = fix.crossing;
        // Local guiding, which hides the field of the same name, is true only on a main route edge
        // that is both road and route.
        boolean guiding = (fix.road && fix.route
                && fix.edge != null && fix.edge.mainEdge);
        promptingData.offRoad = !guiding;
        // Once a nonzero speed is seen the latch stays false, so every later fix takes the
        // on-route branch below.
        if (nullSpeed) {
            nullSpeed = fix.speedCmPerS == 0;
        }
        if (nullSpeed) {
            Route2 rt = gpsPosition.activeGraph();
            Log.debug(Log.GUIDANCE, "Assuming an edge.");
            // While stationary, the edge at index auxEdgeCount of the active graph is taken as the
            // start, and the edge after it gives the heading.
            int i = rt.auxEdgeCount;
            if (rt.edges.length > i) {
                initialEdge = rt.edges[i];
            }
            else {
                initialEdge = null;
            }
            if (rt.edges.length > i + 1) {
                edgeHeading = rt.edges[i + 1].direction;
            }
            else {
                Log.debug(Log.GUIDANCE, "Unable to assume initial direction.");
                edgeHeading = -1;
            }
            lookAheadEdge = initialEdge;
            if (edgeHeading >= 0) {
                departure = true;
                guiding = true;
                edgeChanged = true;
                // Bearing relative to the fix heading. Example: edge heading 90 and fix heading
                // 300 give -210, which becomes 150.
                int angle = edgeHeading - fix.heading;
                if (angle < 0) {
                    angle += 360;
                }
                promptingData.bearing = angle;
                // Marks the position off road so playAnnouncement shows this departure bearing.
                promptingData.offRoad = true;
            }
            else {
                // With no heading to assume, the flags are still set so maneuvers are fetched from
                // initialEdge. The lookup below is skipped if initialEdge is null.
                departure = true;
                guiding = true;
                edgeChanged = true;
            }
        }
        else {
            // We are now on a valid Route
            // nextEdgeName stays the same until it is actually changed by the gpsEvent() method
            String nextEdgeName = promptingData.nextEdgeName;
            PromptingData promptingData = this.promptingData;
            Route2 ct = clientRouting.getSnapshot().activeGraph();
            // Hands each map data block over once: it is copied into audioData and cleared on the
            // snapshot, and playAnnouncement later drops audioData.
            if (ct.mapData != null) {
                promptingData.audioData = new byte[ct.mapData.length];
                System.arraycopy(ct.mapData, 0, promptingData.audioData, 0, promptingData.audioData.length);
                ct.mapData = null;
            }
            // nextEdgeName is saved before this call and written back after it, so the value this
            // method keeps survives the call.
            this.clientRouting.gpsEvent2(fix);
            // restore data
            promptingData.nextEdgeName = nextEdgeName;
            // playAnnouncement compares the bearing with this same value 3240 before it calls
            // setOffRoad(true).
            promptingData.bearing = 3240;
            // offRoad was already set to !guiding above, so a mismatch here arises only if
            // gpsEvent2 changed it, and that counts as an edge change.
            if (promptingData.offRoad != !guiding) {
                promptingData.offRoad = !guiding;
                edgeChanged = true;
            }
        }
        if (Log.fineEnabled(Log.ROUTING)) {
            Log.fine(Log.ROUTING, "   nullSpeed = " + nullSpeed + " " + fix.speedCmPerS );
            Log.fine(Log.ROUTING, "   guiding = " + guiding);
            Log.fine(Log.ROUTING, "   edgeChanged = " + edgeChanged);
            Log.fine(Log.ROUTING, "   departure = " + departure);
        }
        // needsReset is only cleared here, with no other action taken.
        if (promptingData.needsReset) {
            promptingData.needsReset = false;
        }
        if (promptingData.offRoad) {
            if (Log.debugEnabled(Log.GUIDANCE)) {
                Log.debug(Log.GUIDANCE, "We are off road near: " + (lookAheadEdge != null
                        && lookAheadEdge.name != null ? lookAheadEdge.name
                                : "<null>"));
            }
            // Compared by reference, so the trail moves only when the lookahead edge object
            // changes.
            if (lastLookAheadEdge != lookAheadEdge) {
                lastLookAheadEdge = lookAheadEdge;
                updateTrail(lastLookAheadEdge);
            }
        }
        // Distance to crossing, Manoeuvre and end
        if (lookAheadEdge != null && guiding) {
            Log.fine(Log.ROUTING, "   lookAheadEdge && guiding");
            // Distance to the maneuver is the edge's dtm plus the progress made along the current
            // edge.
            promptingData.distanceToManeuver = lookAheadEdge.dtm
                    + fix.edgeProgress;
            Log
                    .info(
                            Log.ROUTING,
                            "setPromptingData: distanceToCrossing, distanceToManoeuvre, distanceToEnd: "
                                    + promptingData.distanceToManeuver + ","
                                    + lookAheadEdge.dtm + ","
                                    + fix.edgeProgress);
            promptingData.routeIndex = fix.geometryId;
            // Speed is in cm/s, so metres times 100 divided by the speed gives seconds, and a
            // speed of zero yields MAX_VALUE instead of a division by zero.
            promptingData.etaSeconds = fix.speedCmPerS == 0 ? Integer.MAX_VALUE
                    : promptingData.distanceToManeuver * 100 / fix.speedCmPerS;
            promptingData.currentSpeed = fix.speedCmPerS;
            // The distance to the end is built the same way from dtd, and the remaining time comes
            // directly from the lookahead edge.
            promptingData.distanceToEnd = lookAheadEdge.dtd + fix.edgeProgress;
            promptingData.remainingSeconds = lookAheadEdge.routeTravelTime;
            // Manoeuvre instructions (don't bother if nothing new)
            if (edgeChanged || maneuverInstructions == null) {
                Log.fine(Log.ROUTING, "      edgeChanged || !maneuverInstructions");
                // The trail follows the lookahead edge on every maneuver refresh.
                updateTrail(lookAheadEdge);
                Maneuver man1 = null, man2 = null;
                // edge changed, we should request fresh manoeuvre instructions
                Log.fine(Log.ROUTING, ">getNextManeuverInstructions()");
                Vector<Maneuver> v;
                // Yields at most two instructions: the current maneuver and the one after it.
                v = getManeuverInstructionsFromEdge2(lookAheadEdge);
                boolean newInstructions = false;
                if (v.size() > 0) {
                    man1 = v.elementAt(0);
                    if (v.size() > 1) {
                        man2 = v.elementAt(1);
                    }
                    // New objects are taken only when there are none yet or when man1 differs.
                    // When man1 matches, the existing objects stay and the new ones are dropped.
                    if (maneuverInstructions == null) {
                        maneuverInstructions = man1;
                        nextManeuverInstructions = man2;
                        Log.fine(Log.ROUTING, "   Current instructions: "
                                + man1);
                        Log.fine(Log.ROUTING, "   Next instructions: " + man2);
                        // Reads maneuverInstructions and nextManeuverInstructions, so those two
                        // fields must be assigned first.
                        initializeManeuverInstructions();
                        newInstructions = true;
                    }
                    else if (!maneuverInstructions.isSameAs(man1)) {
                        Log
                                .fine(Log.ROUTING,
                                "   Updating maneuverInstructions.");
                        maneuverInstructions = man1;
                        nextManeuverInstructions = man2;
                        Log.fine(Log.ROUTING, "   Current instructions: "
                                + man1);
                        Log.fine(Log.ROUTING, "   Next instructions: " + man2);
                        initializeManeuverInstructions();
                        newInstructions = true;
                    }
                }
                Log.fine(Log.ROUTING, "<getNextManeuverInstructions() "
                        + newInstructions);
                if (newInstructions == true) {
                    // showing a new maneuver, so clear the current
                    // announcement so the first for the new one plays
                    lastAnnouncement = null;
                }
                // An edge without a name yields an empty current name rather than null.
                if (lookAheadEdge != null && lookAheadEdge.name != null) {
                    promptingData.currentEdgeName = lookAheadEdge.name;
                }
                else {
                    promptingData.currentEdgeName = "";
                }
                Log.info(Log.GUIDANCE, "promptingData.currentEdgeName = "
                        + promptingData.currentEdgeName);
            }
            else {
                Log.fine(Log.ROUTING, "      !edgeChanged && maneuverInstructions");
            }
            // This block runs unless the vehicle is still stationary at departure, and only once
            // maneuver instructions have been found.
            if ((!departure || !nullSpeed) && maneuverInstructions != null) {
                Log.fine(Log.ROUTING, "      !departure || !nullSpeed");
                int speedKmh = fix.speedKmh();
                // Distance travelled while the next announcement plays
                int adj = (int)(nextAnnouncement.timestamp * speedKmh * 1000 / 3600  / 1000);
                int old = promptingData.distanceToManeuver;
                if (Log.GUIDANCE.debugEnabled()) {
                	Log.debug(Log.GUIDANCE, "Subtracting " + adj + " meters from " + promptingData.distanceToManeuver
                    		+ " to compensate for " + nextAnnouncement.timestamp + " milliseconds"
                    		+ " at " + speedKmh + "km/h.");
                }
                // Icons and announcements are refreshed only when updateDistance returns true for
                // the distance less the playback allowance.
                if (maneuverInstructions.updateDistance(old, adj)) {
                    // Update icons
                    int bigIcon = maneuverInstructions.getIcon();
                    int smallIcon;
                    if (nextManeuverInstructions != null) {
                        smallIcon = nextManeuverInstructions.getIcon();
                    }
                    else {
                        smallIcon = 0;
                    }
                    promptingData.bigIcon = bigIcon;
                    promptingData.smallIcon = smallIcon;
                    Log.info(Log.GUIDANCE, "promptingData.bigIcon = "
                            + new TurnIcon(promptingData.bigIcon));
                    Log.info(Log.GUIDANCE, "promptingData.smallIcon = "
                            + new TurnIcon(promptingData.smallIcon));
                    boolean onboard = (clientRouting.getRouteParams().hybridMode
                            == HybridMode.ONBOARD);
                    // Onboard mode joins all phrases into one string, which is then rendered and
                    // cached as a single phrase. The other mode passes the phrase list as is.
                    if (onboard) {
                        String audioCompactRaw = joinAnnouncementPhrases(this.maneuverInstructions
                                .getCurrentAuralText(),
                                this.maneuverInstructions.getRemainingDisplayText());
                        // An empty joined text leaves announcements null, so playAnnouncement
                        // plays nothing for this fix.
                        if (audioCompactRaw.length() > 0) {
                            Vector<String> audioCompact = new Vector<String>();
                            audioCompact.add(audioCompactRaw);
                            this.promptingData.announcements = audioCompact;
                        }
                        else {
                            this.promptingData.announcements = null;
                        }
                    }
                    else {
                        this.promptingData.announcements = this.maneuverInstructions
                        .getCurrentAuralText();
                    }
                    Log.info(Log.GUIDANCE,
                            "promptingData.announcements = "
                            + this.promptingData.announcements);
                }
                // The next road text is rebuilt on every fix with its $variables replaced, and it
                // is stored only when the text differs.
                String audioCompact = replaceVariables(this.maneuverInstructions.getCurrentText());
                if (promptingData.nextEdgeName.equals(audioCompact) == false) {
                    promptingData.nextEdgeName = audioCompact;
                    Log.info(Log.GUIDANCE, "promptingData.nextEdgeName = "
                            + promptingData.nextEdgeName);
                }
                PromptingData promptingData = this.promptingData;
                Maneuver man = this.maneuverInstructions;
                int audioCompactUp = man.getSegmentPercent();
                int audioCompactDown = man.getPercentComplete();
                int p;
                // Uses the segment percentage when it is positive, or else percent complete minus
                // 100. Example: up 0 and down 30 give -70.
                if (audioCompactUp > 0) {
                    p = audioCompactUp;
                }
                else {
                    p = audioCompactDown - 100;
                }
                if (Log.MANEUVER_INSTRUCTIONS.debugEnabled()) {
                    Log.debug(Log.MANEUVER_INSTRUCTIONS, "p: " + p
                            + "; up: " + audioCompactUp + "; down: "
                            + audioCompactDown);
                }
                promptingData.progressPercent = p;
            }
            else {
                Log.fine(Log.ROUTING, "      departure && nullSpeed");
            }
        }
        else {
            Log.fine(Log.ROUTING, "   !(lookAheadEdge && guiding)");
        }
        if (Log.debugEnabled(Log.ROUTING)) {
            Log.debug(Log.ROUTING, "maneuverInstructions[1] = " + maneuverInstructions);
            Log.debug(Log.ROUTING, "maneuverInstructions[2] = " + nextManeuverInstructions);
        }
        // Now get the audio for the next manoeuvre
        if (!audioPlayer.isSilent()) {
            boolean onboard = (clientRouting.getRouteParams().hybridMode
                    == HybridMode.ONBOARD);
            // Onboard mode rebuilds the list of texts to render on every fix. It starts a
            // background render only when none is running and the list has entries.
            if (onboard) {
                // Asynchronous download
                getAnnouncementsToDownloadOnboard();
                if (downloadInProgress == false
                        && (this.announcementsToDownload.size() > 0) && !clientRouting.isTerminated()
                        && !audioPlayer.isSilent()) {
                    renderAudio2();
                }
            }
            else {
                // Remote phrases are fetched only for voice ids from 0 to 299, with TTS allowed,
                // enabled and announcements on. Example: id 300 fetches nothing.
                boolean v = (!ttsDisabled
                        && sourceFactory.getVoices().id >= 0 && sourceFactory
                        .getVoices().id < 300
                        && ttsEnabled
                        && announcementsEnabled);
                if (Log.debugEnabled(Log.AUDIORENDERER)) {
                    Log.debug(
                            Log.AUDIORENDERER,
                            ">isTtsEnabled() "
                                    + sourceFactory.getVoices().id + ", "
                                    + (ttsEnabled ? "t" : "f") + ", "
                                    + (announcementsEnabled ? "t" : "f") + ", "
                                    + (ttsDisabled ? "t" : "f") + " -> "
                                    + v);
                }
                if (v) {
                    // Rebuilds the list of phrases to fetch, then starts or continues the
                    // one-at-a-time download chain.
                    getAnnouncementsToDownloadRemote2();
                    downloadPendingAnnouncement2();
                }
            }
        }
        // Uses the field, not the local: map matching is reported back only until the destination
        // has been reached.
        if(!this.guiding){
            clientRouting.mapMatchingDone2(fix);
            if (clientRouting.isRerouting() == true) {
                // showing a new maneuver, so clear the current
                // announcement so the first for the new one plays
                lastAnnouncement = null;
            }
        }
        Log.debug(Log.ROUTING, "<setPromptingData");
    }

    /**
     * Plays the pending announcement and copies the prompting data into the display state.
     */
    private void playAnnouncement(LocationFix fix) {
        if (Log.debugEnabled(Log.AUDIOPLAYER)) {
            Log.debug(Log.AUDIOPLAYER, ">announcement()");
        }
        // Called with true to peek: it builds nextAnnouncement from the maneuver's next position,
        // then rewinds it.
        updateNextAnnouncement2(true);
        if (Log.debugEnabled(Log.AUDIOPLAYER)) {
            Log.debug(Log.AUDIOPLAYER, "   this.nextAnnouncement = " + this.nextAnnouncement);
        }
        // Nothing plays while there are no phrases, while audio is still playing, or while a
        // following maneuver waits on a "!" or "Exit " edge. In every case the display fields
        // below still update.
        if (promptingData.announcements == null
                || promptingData.announcements.size() == 0) {
            Log.debug(Log.AUDIOPLAYER, "   No announcement in promptingData yet.");
        }
        else if (audioPlayer2.isPlaying() == true) {
            Log.debug(Log.AUDIOPLAYER, "   We are already playing an audio, so wait!");
        }
        else if (maneuverInstructions.isFollowing()
                && fix.edge != null
                && (fix.edge.name.startsWith("!")
                        || fix.edge.name.startsWith("Exit "))) {
            Log.debug(Log.AUDIOPLAYER, "   Waiting to exit ramp before announcing 'continue to follow'...");
        }
        else {
            AudioFormat format;
            boolean onboard = (clientRouting.getRouteParams().hybridMode
                    == HybridMode.ONBOARD);
            // Onboard playback uses the renderer's format; the other mode uses the format fixed in
            // the build constants.
            if (onboard) {
                format = voiceRenderer.audioFormat();
            }
            else {
                format = AudioFormat.fromString(BuildConstants.audioFormat);
            }
            AudioQueueItem announcement =
                new AudioQueueItem(this, promptingData.announcements, format);
            // When the pending phrases are not empty, the item actually played is rebuilt from the
            // current position without advancing. If that comes out empty, the peeked item is used
            // instead.
            if (announcement.messages.size() > 0) {
                updateNextAnnouncement2(false);
                if (nextAnnouncement.messages == null
                        || nextAnnouncement.messages.size() == 0) {
                    updateNextAnnouncement2(true);
                }
                // play this one
                announcement = nextAnnouncement;
            }
            if (announcement.messages.size() > 0) {
                try {
                    AudioPlayer2 p = audioPlayer2;
                    // Playback start time is recorded just before the source list is built and
                    // handed to the player.
                    announceStartTime = System.currentTimeMillis();
                    AudioSource source = sourceFactory.
                        createSourceList(announcement.messages, announcement.format);
                    p.playAudio2(source);
                    Maneuver mto = maneuverInstructions;
                    // Only a final maneuver with the destination ahead switches the field guiding
                    // on, and that starts arrival counting in onGpsEvent.
                    boolean atDestination = (mto.isAtFinal() && maneuverInstructions
                            .isDestinationAhead());
                    Log.debug(Log.MANEUVER_INSTRUCTIONS, "atDestination(): "
                            + (atDestination ? "true" : "false"));
                    if (atDestination) {
                        this.guiding = true;
                        Log.debug(Log.AUDIORENDERER, "at destination");
                    }
                    lastAnnouncement = announcement;
                }
                catch (final Throwable error) {
                    Log.error(Log.AUDIOPLAYER, "Routing.announcement() playAudio",
                            error);
                }
            }
            else {
                Log.debug(Log.AUDIOPLAYER, "speak.size() == 0");
            }
            // The pending phrases are consumed whether or not anything played, and the next
            // announcement is peeked again.
            promptingData.announcements = null;
            updateNextAnnouncement2(true);
        }
        if(promptingData.audioData != null){
            promptingData.audioData = null;
        }
        // setOffRoad(true) runs only on the change to off road, and only when the bearing is not
        // the 3240 set on the route branch.
        if (promptingData.offRoad != lastOffRoad) {
            lastOffRoad = promptingData.offRoad;
            if (promptingData.offRoad && promptingData.bearing != 3240) {
                setOffRoad(true);
            }
        }
        if (promptingData.offRoad == false) {
            setOffRoad(false);
        }
        // The bearing is passed on only while off road and only when it differs from the last one
        // shown.
        if (promptingData.offRoad) {
            if (promptingData.bearing != lastBearing) {
                lastBearing = promptingData.bearing;
                setBearing( promptingData.bearing);
            }
        }
        // Strip the ramp and exit markers from the current road name.
        if (lastEdgeName != promptingData.currentEdgeName) {
            lastEdgeName = promptingData.currentEdgeName;
            String road = promptingData.currentEdgeName;
            if (road.startsWith("!")) {
                waitingAtRamp = true;
                currentRoadName = road.substring(1);
            }
            else if (road.startsWith("Exit ")) {
                waitingAtRamp = false;
                currentRoadName = StaticI18N.get(languageCode,
                        StaticI18N.RT_EXIT_LABEL) + " " + road.substring(5);
            }
            else {
                waitingAtRamp = false;
                currentRoadName = road;
            }
        }
        // Split the next road name into the names shown in turn.
        if (lastNextEdgeName != promptingData.nextEdgeName) {
            lastNextEdgeName = promptingData.nextEdgeName;
            String nextName = promptingData.nextEdgeName;
            synchronized (roadNames) {
                roadNames.removeAllElements();
                String road = new String(nextName);
                try {
                    int pos = road.indexOf("\\");
                    if (pos >= 0) {
                        String subRoad = road.substring(0, pos).trim();
                        if (!"".equals(subRoad)) {
                            roadNames.addElement(subRoad);
                        }
                        // When the backslash is the last character, nothing follows it, so the
                        // remaining road becomes empty.
                        road = road.length() - 1 > pos ? road.substring(pos + 1)
                                : "";
                    }
                    pos = road.indexOf("(->");
                    if (pos >= 0) {
                        String subRoad = road.substring(0, pos).trim();
                        if (!"".equals(subRoad)) {
                            roadNames.addElement(subRoad);
                        }
                        int endPos = road.indexOf(")", pos);
                        road = pos < endPos ? road.substring(pos + 1, endPos)
                                : "";
                    }
                    if (!"".equals(road)) {
                        roadNames.addElement(road);
                    }
                    // Never leaves the list empty, so getNextRoadName always has an entry to
                    // return.
                    if (roadNames.size() == 0) {
                        roadNames.addElement("");
                    }
                }
                catch (final RuntimeException error) {
                    Log.error(Log.ROUTING, "Exception in setNextEdgeName: ",
                            error);
                    roadNames.addElement(nextName);
                }
                // Each new list restarts the rotation at its first entry.
                rotateIndex = 0;
                rotateTime = 0;
            }

        }
        // Bits 20 to 23 give the code and bits 24 to 26 the variant. Example: 0x01400000 gives
        // code 4, variant 1 and turnDirection 1.
        if ((lastBigIcon != promptingData.bigIcon)
                || (lastBigIconSubtype != promptingData.bigIconSubtype)
                || (lastBigIconType != promptingData.bigIconType)) {
            lastBigIconType =  promptingData.bigIconType;
            lastBigIconSubtype = promptingData.bigIconSubtype;
            lastBigIcon = promptingData.bigIcon;
            int icon = promptingData.bigIcon;
            int iconType = promptingData.bigIconType;
            int iconSubtype = promptingData.bigIconSubtype;
            this.bigIconRaw = icon;
            this.bigIconType = iconType;
            this.bigIconSubtype = iconSubtype;
            this.bigIconCode = (icon >> 20) & 0xf;
            this.bigIconFlags = CodeBits.expandFlags(icon);
            this.bigIconVariant = (icon >> 24) & 0x7;
            this.bigIconLow =CodeBits.lowNibble(icon);
            int dir = 0;
            switch (this.bigIconCode) {
            case 4:
                dir = 1;
                break;
            case 12:
                dir = -1;
                break;
            default:
                dir = 0;
            }
            this.turnDirection = dir;
        }
        // The small icon is decoded the same way, together with the ramp flag from promptingData.
        if (lastSmallIcon != promptingData.smallIcon) {
            lastSmallIcon = promptingData.smallIcon;
            int icon = promptingData.smallIcon;
            boolean ramp = promptingData.smallIconFlag;
            this.smallIconRaw = icon;
            this.smallIconCode = (icon >> 20) & 0xf;
            this.smallIconFlags = CodeBits.expandFlags(icon);
            this.smallIconVariant = (icon >> 24) & 0x7;
            this.smallIconLow = CodeBits.lowNibble(icon);
            this.smallIconFlag = ramp;
        }
        // Round long distances to maneuver to damp jumpy values.
        if(promptingData.distanceToManeuver > 20000){
            // Example: 23456 becomes 23400, 12345 becomes 12300, and -5 is clamped to 0. The
            // rounded value is written back into promptingData.
            promptingData.distanceToManeuver = (promptingData.distanceToManeuver / 100) * 100;
        } else if (promptingData.distanceToManeuver > 10000){
            promptingData.distanceToManeuver = (promptingData.distanceToManeuver / 50) * 50;
        } else if (promptingData.distanceToManeuver < 0) {
            promptingData.distanceToManeuver = 0;
        }
        if (lastDistanceToManeuver != promptingData.distanceToManeuver) {
            lastDistanceToManeuver = promptingData.distanceToManeuver;
            this.distanceToManeuver = promptingData.distanceToManeuver;
        }
        if (lastProgress != promptingData.progressPercent) {
            lastProgress = promptingData.progressPercent;
            this.progressPercent = promptingData.progressPercent;
        }
        // Round long distances to the end as well; negative values are not handled.
        if(promptingData.distanceToEnd > 20000){
            // Example: 25075 becomes 25000 and 15020 becomes 15000.
            promptingData.distanceToEnd = (promptingData.distanceToEnd / 100) * 100;
        } else if (promptingData.distanceToEnd > 10000){
            promptingData.distanceToEnd = (promptingData.distanceToEnd / 50) * 50;
        }
        if (lastDistanceToEnd != promptingData.distanceToEnd) {
            lastDistanceToEnd = promptingData.distanceToEnd;
            this.distanceToEnd = promptingData.distanceToEnd;
        }

        // Copied on every call rather than only on change. Example: 600 remaining seconds gives an
        // arrival time ten minutes from now.
        remainingSecondsRaw = promptingData.remainingSeconds;
        arrivalTime = new Date(Calendar.getInstance().getTime().getTime()
                + 1000L * promptingData.remainingSeconds);
        this.remainingSeconds = promptingData.remainingSeconds;
        if (lastSpeedLimit != promptingData.speedLimit) {
            lastSpeedLimit = promptingData.speedLimit;
            this.speedLimit = promptingData.speedLimit;
        }
        // Only the junction flag's last value is tracked; no display field is derived from it.
        if (lastAtJunction != promptingData.atJunction) {
            lastAtJunction = promptingData.atJunction;
        }
        if (Log.GUIDANCE.debugEnabled()) {
            Log.debug(Log.GUIDANCE, "(old) " + lastDestinationAhead + " != (new) " + promptingData.destinationAhead);
        }
        if (lastDestinationAhead != promptingData.destinationAhead) {
            lastDestinationAhead = promptingData.destinationAhead;
            if (Log.GUIDANCE.debugEnabled()) {
                Log.debug(Log.GUIDANCE, "setDestinationAhead(" + promptingData.destinationAhead + ")");
            }
            destinationAhead = promptingData.destinationAhead;
        }
    }

    private Vector<com.priretia.route.Maneuver> getManeuversFromEdge2(RouteLink edge) {
        if (Log.ROUTING.debugEnabled()) {
            // edge must not be null, since it is dereferenced here and in the loop, and
            // setPromptingData calls this only with a non-null lookahead edge.
            Log.debug(Log.ROUTING, ">getManeuversFromEdge()" + (int) edge.id);
        }
        Vector<com.priretia.route.Maneuver> newMans = new Vector<com.priretia.route.Maneuver>();
        // preMan holds the distance of the last maneuver added, starting from the distance to the
        // end.
        int preMan = promptingData.distanceToEnd;
        // first, add valid maneuvers referenced with the current edge and following edges.
        do {
            // Only maneuvers with a non-empty code count, and the walk along nextLink stops at two
            // maneuvers or at the end of the links.
            if (edge.maneuver != null && edge.maneuver.code != null
                    && edge.maneuver.code.length() > 0) {
                newMans.addElement(edge.maneuver);
                if (Log.ROUTING.debugEnabled()) {
                    Log.debug(Log.ROUTING, "   adding -> " + edge.maneuver.code + " ("
                            + edge.maneuver.turnType + "m)");
                }
                preMan = edge.maneuver.distance;
            }
            edge = edge.nextLink;
        }
        while ((edge != null) && (newMans.size() < 2));
        if (Log.ROUTING.debugEnabled()) {
            Log.debug(Log.ROUTING, "   found " + newMans.size()
                    + " maneuvers in route data.");
        }
        // second, use extra maneuvers provided by route segments.
        ManeuverSummary[] extras = gpsPosition.activeGraph().getExtraManeuvers();
        for (int j = 0; j < extras.length && newMans.size() < 2; j++) {
            ManeuverSummary es = extras[j];
            // Only extra maneuvers whose valid flag is false are added, and only while fewer than
            // two are held.
            if (!es.valid) {
                // turnType receives the gap from the previous maneuver. Example: preMan 1200 and
                // routeMeters 800 give 400, and preMan becomes 800.
                int dist = preMan - es.routeMeters;
                com.priretia.route.Maneuver x = new com.priretia.route.Maneuver();
                x.link = null;
                x.code = es.manString;
                x.distance = es.routeMeters;
                x.turnType = dist;
                preMan = es.routeMeters;
                newMans.addElement(x);
            }
        }
        if (Log.ROUTING.debugEnabled()) {
            Log.debug(Log.ROUTING, "<getManeuversFromEdge() " + newMans);
        }
        return newMans;
    }

    /**
     * Wraps the route maneuvers ahead of the edge into instructions.
     */
    private Vector<Maneuver> getManeuverInstructionsFromEdge2(RouteLink edge) {
        if (Log.ROUTING.fineEnabled()) {
            Log.fine(Log.ROUTING, ">getManeuverInstructionsFromEdge() 2");
        }
        // Wraps each route maneuver in a Maneuver in the same order; returns an empty vector when
        // none were found.
        Vector<Maneuver> manInstructions = new Vector<Maneuver>();
        Vector<com.priretia.route.Maneuver> newMans;
        newMans = getManeuversFromEdge2(edge);
        for (int i = 0; i < newMans.size(); i++) {
            com.priretia.route.Maneuver me = newMans.elementAt(i);
            Maneuver mi = new Maneuver(me);
            manInstructions.addElement(mi);
        }
        if (Log.ROUTING.fineEnabled()) {
            Log.fine(Log.ROUTING, "<getManeuverInstructionsFromEdge()" + manInstructions);
        }
        return manInstructions;
    }

    /**
     * Set the initial onscreen fields and read out audio from the start edge.
     */
    private void initializeManeuverInstructions() {
        {
            int defBigIcon = 0;
            int defSmallIcon = 0;
            // Initialize map displays
            String nextEdgeName = maneuverInstructions.getPreviousText();
            nextEdgeName = replaceVariables(nextEdgeName);
            // At the assumed start edge, the big icon shows the next maneuver and the small icon
            // stays 0. A following maneuver shows its own icon small with no big icon. Otherwise
            // the current icon is big and the next one small.
            if (lookAheadEdge == initialEdge) {
                defBigIcon = nextManeuverInstructions != null
                        ? nextManeuverInstructions.getIcon() : 0;
            }
            else if (maneuverInstructions.isFollowing()) {
                defBigIcon = 0;
                defSmallIcon = maneuverInstructions.getIcon();
            }
            else {
                defBigIcon = maneuverInstructions.getIcon();
                defSmallIcon = nextManeuverInstructions != null
                        ? nextManeuverInstructions.getIcon() : 0;
            }
            promptingData.nextEdgeName = nextEdgeName;
            promptingData.bigIcon = defBigIcon;
            promptingData.smallIcon = defSmallIcon;
            promptingData.destinationAhead = maneuverInstructions.isDestinationAhead();
            Log.info(Log.GUIDANCE, "promptingData.nextEdgeName = "
                    + promptingData.nextEdgeName);
            Log.info(Log.GUIDANCE, "promptingData.bigIcon = "
                    + new TurnIcon(promptingData.bigIcon));
            Log.info(Log.GUIDANCE, "promptingData.smallIcon = "
                    + new TurnIcon(promptingData.smallIcon));
            Log.info(Log.GUIDANCE, "promptingData.destinationAhead = "
                    + promptingData.destinationAhead);
            Log
                    .debug(Log.GUIDANCE, "Initial aural announcement follows.");
            // The final aural text becomes the first announcement. In onboard mode it is joined
            // into one string; a null list leaves announcements null.
            Vector<String> ph = maneuverInstructions.getFinalAuralText();
            boolean onboard = (clientRouting.getRouteParams().hybridMode
                    == HybridMode.ONBOARD);
            if (onboard && ph != null) {
                String audioCompactRaw = joinAnnouncementPhrases(ph,
                        maneuverInstructions.getRemainingDisplayText());
                Vector<String> audioCompact = new Vector<String>();
                audioCompact.add(audioCompactRaw);
                if (Log.debugEnabled(Log.AUDIORENDERER)) {
                    Log.debug(Log.AUDIORENDERER,
                            "initializeAuralInstructions " + audioCompactRaw);
                }
                this.promptingData.announcements = audioCompact;
            }
            else {
                promptingData.announcements = ph;
            }
            Log.info(Log.GUIDANCE,
                    "promptingData.announcements = "
                    + promptingData.announcements);
        }
    }

    /**
     * Perform variable replacements on a text fragment; returns the text
     * as replaced so far when a variable is unknown.
     */
    private String replaceVariables(String source) {
        String output = source;
        String replacement;
        while (true) {
            int pos = output.indexOf('$');
            if (pos == -1) {
                break;
            }
            // A variable runs from "$" to the next space or the end of the text. Example: "Head to
            // $destination now" splits into "Head to ", "destination" and " now".
            int endpos = output.indexOf(' ', pos);
            if (endpos == -1) {
                endpos = output.length();
            }
            String fore = output.substring(0, pos);             // Get start portion
            String variable = output.substring(pos + 1, endpos); // Get variable name
            String aft = output.substring(endpos, output.length());
            if (variable.equals("destination")) {
                // Prefer the destination title, fall back to its name.
                Waypoint wp = clientRouting.getDestination();
                // Uses the destination title unless it is null or empty, otherwise its name.
                if (wp.title != null && !wp.title.equals("")) {
                    replacement = wp.title;
                }
                else {
                    replacement = wp.name;
                }
            }
            else if (variable.equals("currentroad")) {
                replacement = promptingData.currentEdgeName;
                // The current road loses its "!" marker, or has "Exit " replaced by the localized
                // label, just as in playAnnouncement.
                if (replacement.startsWith("!")) {
                    replacement = replacement.substring(1);
                }
                else if (replacement.startsWith("Exit ")) {
                    replacement = StaticI18N.get(languageCode,
                            StaticI18N.RT_EXIT_LABEL)
                            + " "
                            + replacement.substring(5);
                }
            }
            else {
                // An unknown name stops replacing and returns the text as replaced so far.
                // "$destination." counts as unknown because of the trailing dot.
                Log.error(Log.GUIDANCE,
                        "Invalid replacement variable: " + variable);
                return output;
            }
            // The search restarts from the start of the rebuilt text, so each pass replaces the
            // first "$" left.
            output = fore + replacement + aft;
            if (Log.debugEnabled(Log.GUIDANCE)) {
                Log.debug(Log.GUIDANCE, "Replaced " + variable + " with " + replacement);
            }
        }
        return output;
    }

    /**
     * Collects the phrases of both maneuvers that must be downloaded from the server.
     */
    private void getAnnouncementsToDownloadRemote2() {
        Log.debug(Log.AUDIOPLAYER, ">getAnnouncementsToDownloadRemote()");
        // Collects the remaining display phrases of both maneuvers without duplicates, in the
        // order first seen.
        Vector<String> v = new Vector<String>();
        Maneuver man = maneuverInstructions;
        if (man != null) {
            Vector<String> av = man.getRemainingDisplayText();
            if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                Log.debug(Log.AUDIOPLAYER, "   audios required (instruction 1): " + av);
            }
            for (int i = 0; i < av.size(); i++) {
                if (!v.contains(av.elementAt(i))) {
                    v.addElement(av.elementAt(i));
                }
            }
        }
        man = nextManeuverInstructions;
        if(man != null) {
            Vector<String> av = man.getRemainingDisplayText();
            if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                Log.debug(Log.AUDIOPLAYER, "   audios required (instruction 2): " + av);
            }
            for (int i = 0; i < av.size(); i++) {
                if (!v.contains(av.elementAt(i))) {
                    v.addElement(av.elementAt(i));
                }
            }
        }
        // A silent player needs no audio, so the list is emptied, and the flush then keeps only
        // the last announcement.
        if (audioPlayer.isSilent()) {
            v.clear();
        }
        // Replaces the list rather than adding to it, so phrases of maneuvers already passed drop
        // out.
        this.announcementsToDownload = v;
        if (Log.debugEnabled(Log.AUDIOPLAYER)) {
            Log.debug(Log.AUDIOPLAYER, "   announcementsToDownload = " + this.announcementsToDownload);
        }
        flushDownloadedAnnouncements2();
    }

    /**
     * Clear cached phrases that are neither pending nor part of the last announcement.
     */
    private void flushDownloadedAnnouncements2() {
        Vector<String> keptPhrases;
        Log.debug(Log.AUDIOPLAYER, ">flushDownloadedAnnouncements()");
        // Pending phrases are kept under their cache keys, while the last announcement's messages
        // are added as they are, since they were built from those keys.
        keptPhrases = new Vector<String>();
        for (int j = 0; j < announcementsToDownload.size(); j++) {
            keptPhrases.addElement(PhraseCache
                    .phraseKey(announcementsToDownload.elementAt(j)));
        }
        if (lastAnnouncement != null) {
            for (int j = 0; j < lastAnnouncement.messages.size(); j++) {
                String p = lastAnnouncement.messages.elementAt(j);
                keptPhrases.addElement(p);
            }
        }
        // Everything else in the cache is dropped.
        phraseCache.flushPhrasesExcept(keptPhrases);
    }

    /**
     * Joins the phrases into one text for onboard rendering, using phonetics
     * for downloadable phrases and prompt lookups for the others.
     */
    private String joinAnnouncementPhrases(Vector<String> phrases, Vector<String> downloadable) {
        // Example: phrases [a, b] with only b downloadable give lookup(a) + " " + phonetics(b). A
        // null lookup is logged and adds no text.
        String aural;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phrases.size(); i++) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            String p = phrases.elementAt(i);
            if (downloadable.contains(p)) {
                sb.append(voiceSource.phonetics(p));
            }
            else {
                String result = VoicePrompts.lookup(p);
                if (result != null) {
                    sb.append(result);
                }
                else {
                	Log.error(Log.AUDIORENDERER, "null rephrase of " + p);
                }
            }
        }
        aural = sb.toString();
        return aural;
    }

    /**
     * Compact Manoeuvre announcement of a displayable string.
     */
    private final String maneuverAnnouncement(Maneuver man, int index) {
        String aural;
        // Joins the aural phrases for one distance index, using that index's display phrases as
        // the downloadable set; a null maneuver gives "".
        if (man != null) {
            Vector<String> audio = man.getAuralText(index);
            Vector<String> display = man.getDisplayText(index);
            aural = joinAnnouncementPhrases(audio, display);
        }
        else {
            if (Log.debugEnabled(Log.AUDIORENDERER)) {
                Log.debug(Log.AUDIORENDERER,
                            "null man");
            }
            aural = "";
        }
        return aural;
    }

    /**
     * Only logs, with debug on, whether each distance index's joined text is already cached.
     */
    private final void logManeuverAnnouncements(String id, Maneuver man) {
        boolean debug = Log.debugEnabled(Log.AUDIORENDERER);
        if (man != null) {
            for (int i = 0; i < man.getDistanceCount(); i++) {
                String aural = maneuverAnnouncement(man, i);
                if (aural.length() > 0) {
                    boolean early = phraseCache.isPhraseCached(aural);
                    if (debug) {
                        Log.debug(Log.AUDIORENDERER,
                                id + " : " + i + ": " + early + " : " + aural);
                    }
                }
            }
        }
    }

    /** Logs the announcement state for debugging. */
    private void logPromptingState(String description) {
        // Does nothing unless debug logging for the renderer is on.
        if (Log.debugEnabled(Log.AUDIORENDERER)) {
            Log.debug(Log.AUDIORENDERER, "...");
            Log.debug(Log.AUDIORENDERER, description);
            logManeuverAnnouncements("man1", maneuverInstructions);
            logManeuverAnnouncements("man2", nextManeuverInstructions);
            Log.debug(Log.AUDIORENDERER, "announcementsToDownload" + announcementsToDownload);
            Log.debug(Log.AUDIORENDERER, "lastAnnouncement" + lastAnnouncement);
            phraseCache.logDownloadedPhrases();
            if (promptingData != null) {
                Log.debug(Log.AUDIORENDERER, "promptingData" + promptingData.announcements);
            }
            Log.debug(Log.AUDIORENDERER, "nextAnnouncement" + nextAnnouncement);
        }
    }

    /**
     * Collects the onboard announcement texts of both maneuvers that still need rendering.
     */
    private void getAnnouncementsToDownloadOnboard() {
        // Gathers one joined text per distance index, from the highest index down, without
        // duplicates. renderAudio2 therefore synthesizes the highest index first.
        Vector<String> v = new Vector<String>();
        Maneuver man = maneuverInstructions;
        if (man != null) {
            for (int i = man.getDistanceCount() - 1; i >= 0; --i) {
                String aural = maneuverAnnouncement(man, i);
                if (aural.length() > 0
                    && !v.contains(aural)) {
                    v.addElement(aural);
                }
            }
        }
        man = nextManeuverInstructions;
        if (man != null) {
            for (int i = man.getDistanceCount() - 1; i >= 0; --i) {
                String aural = maneuverAnnouncement(man, i);
                if (aural.length() > 0
                    && !v.contains(aural)) {
                    v.addElement(aural);
                }
            }
        }
        if (audioPlayer.isSilent()) {
            v.clear();
        }
        // Replaces the list read by a render already running, which picks up the new contents on
        // its next loop pass.
        this.announcementsToDownload = v;
        if (Log.debugEnabled(Log.AUDIORENDERER)) {
            Log.debug(Log.AUDIORENDERER,
                        "   announcementsToDownload onboard = " +
                        this.announcementsToDownload);
        }
        flushDownloadedAnnouncements2();
    }

    /**
     * Background process to get missing announcements needed for guidance, onboard only.
     */
    private synchronized void renderAudio2() {
        if (Log.debugEnabled(Log.AUDIORENDERER)) {
            Log.debug(Log.AUDIORENDERER, "renderAudio()");
        }
        // Set before the thread starts, so a fix arriving meanwhile does not start a second
        // render.
        downloadInProgress = true;
        // Each call creates a new single-thread executor to drain the queue.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                // Takes the head entry on every pass and stops when the list is empty or routing
                // has ended.
                while (announcementsToDownload.size() > 0 && !clientRouting.isTerminated()) {
                    final String p;
                    p = announcementsToDownload.elementAt(0);
                    announcementsToDownload.removeElementAt(0);
                    // Phrases already cached are skipped, and empty or null synthesis results are
                    // not stored.
                    if (!phraseCache.isPhraseCached(p)) {
                        byte[] audioData;
                        audioData = voiceSource.synthesize(p);
                        if (audioData != null && audioData.length > 0) {
                            // Needs the monitor of this object, so storing waits while onGpsEvent
                            // processes a fix.
                            storeAudioSized(p, audioData, audioData.length);
                        }
                        if (Log.debugEnabled(Log.AUDIORENDERER)) {
                            Log.debug(Log.AUDIORENDERER,
                                    "renderAudio() " + p + ": " +
                                    (audioData == null ? - 1 : audioData.length));
                        }
                    }
                }
                Log.debug(Log.AUDIORENDERER, "   no more downloads currently required");
                downloadInProgress = false;
            }
        });
    }

    /**
     * Prepares the next announcement from the audio rendered onboard.
     */
    private void updateNextAnnouncementOnboard(Vector<String> ideal, Vector<String> downloadable) {
        // The whole joined text is a single cache entry. If it is not yet rendered, the item has
        // no messages and its duration comes from an empty source list.
        String compact = joinAnnouncementPhrases(ideal, downloadable);
        if (Log.debugEnabled(Log.AUDIORENDERER)) {
            Log.debug(Log.AUDIORENDERER, "updateNextAnnouncementOnboard " + compact);
        }
        Vector<String> pre = new Vector<String>();
        if (compact.length() > 0) {
            boolean rendered = phraseCache.isPhraseCached(compact);
            if (Log.debugEnabled(Log.AUDIORENDERER)) {
                Log.debug(Log.AUDIORENDERER, "     '" + compact + "'  isRendered = "
                        + rendered);
            }
            if (rendered) {
                pre.addElement(PhraseCache.phraseKey(compact));
            }
        }
        long duration = sourceFactory.
            createSourceList(pre, voiceRenderer.audioFormat()).getDuration();
        nextAnnouncement = new AudioQueueItem(
                this, pre, voiceRenderer.audioFormat(), duration
        );
        if (Log.debugEnabled(Log.AUDIORENDERER)) {
            Log.debug(Log.AUDIORENDERER, "   this.nextAnnouncement = "
                    + String.valueOf(this.nextAnnouncement.messages));
            Log.debug(Log.AUDIORENDERER, "   this.nextAnnouncementDuration = "
                    + this.nextAnnouncement.timestamp);
        }
    }

    /**
     * Prepares the next announcement from downloaded phrases, falling back to
     * the maneuver prefixes when a required phrase is missing.
     */
    private void updateNextAnnouncementRemote(Vector<String> ideal, Vector<String> downloadable) {
        // Phrases not in the downloadable set are passed as they are. Downloadable ones are used
        // by cache key only when already cached.
        boolean disconnected = false;
        Vector<String> pre = new Vector<String>();
        for (int i = 0; i < ideal.size(); i++) {
            String p = ideal.elementAt(i);
            if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                Log.debug(Log.AUDIOPLAYER, "      phrase[" + i + "] = " + p);
            }
            boolean required = downloadable.contains(p);
            if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                Log.debug(Log.AUDIOPLAYER, "      needsDownload[" + i + "] = "
                        + required);
            }
            if (required) {
                boolean present = phraseCache.isPhraseCached(p);
                if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                    Log.debug(Log.AUDIOPLAYER, "      hasDownload[" + i + "] = "
                                + present);
                }
                if (present) {
                    pre.addElement(PhraseCache.phraseKey(p));
                } else {
                    // The first missing download ends the loop and marks the fallback.
                    disconnected = true;
                    if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                        Log.debug(Log.AUDIOPLAYER, "      [" + i
                                + "] Falling back to disconnected audio mode.");
                    }
                    break;
                }
            }
            else {
                pre.addElement(p);
            }
        }
        if (disconnected) {
            // Without every download, the maneuver's current prefixes are played instead.
            pre = maneuverInstructions.getCurrentPrefixes();
        }
        long duration = sourceFactory.
            createSourceList(pre, AudioFormat.fromString(BuildConstants.audioFormat))
                .getDuration();
        nextAnnouncement = new AudioQueueItem(
                this, pre, AudioFormat.fromString(BuildConstants.audioFormat), duration
        );
        if (Log.debugEnabled(Log.AUDIOPLAYER)) {
            Log.debug(Log.AUDIOPLAYER, "   this.nextAnnouncement = "
                    + String.valueOf(this.nextAnnouncement.messages));
            Log.debug(Log.AUDIOPLAYER, "   this.nextAnnouncementDuration = "
                    + this.nextAnnouncement.timestamp);
        }
    }

    /**
     * With first true, the maneuver is advanced to peek, the item is built, and the maneuver is
     * rewound; when advance fails the item is empty. With false the item is built at the current
     * position. With no maneuver, nextAnnouncement stays unchanged.
     */
    private void updateNextAnnouncement2(boolean first) {
        if (maneuverInstructions != null) {
            if (!first || maneuverInstructions.advance()) {
                Vector<String> ideal = maneuverInstructions.getCurrentAuralText();
                Vector<String> downloadable = maneuverInstructions.getRemainingDisplayText();
                if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                    Log.debug(Log.AUDIOPLAYER, "announcement() -> updateNextAnnouncement("
                            + first + ")");
                    Log.debug(Log.AUDIOPLAYER, "   ideal = " + ideal);
                    Log.debug(Log.AUDIOPLAYER, "   downloadable = " + downloadable);
                    phraseCache.logDownloadedPhrases();
                }
                boolean onboard = (clientRouting.getRouteParams().hybridMode
                        == HybridMode.ONBOARD);
                if (onboard) {
                    updateNextAnnouncementOnboard(ideal, downloadable);
                    logPromptingState("post updateNextAnnouncement");
                }
                else {
                    updateNextAnnouncementRemote(ideal, downloadable);
                }
                if (first) {
                    maneuverInstructions.rewind();
                }
            }
            else {
                nextAnnouncement = new AudioQueueItem(this);
            }
        }
    }

    /**
     * Downloads the next pending announcement from the server, one at a time.
     */
    final synchronized void downloadPendingAnnouncement2() {
        // Starts at most one request here. A successful request calls this method again for the
        // next phrase, forming a chain.
        if (Log.debugEnabled(Log.AUDIOPLAYER)) {
            Log.debug(Log.AUDIOPLAYER, ">downloadPendingAnnouncement() " + downloadInProgress);
        }
        if (downloadInProgress) {
            if (Log.debugEnabled(Log.AUDIOPLAYER)) {
                Log.debug(Log.AUDIOPLAYER, " download in progress, try again");
            }
        }
        else {
            if (!ttsDisabled) {
                if (this.announcementsToDownload.size() > 0 && !clientRouting.isTerminated()) {
                    // The head phrase is removed before the request. A failed phrase returns only
                    // when getAnnouncementsToDownloadRemote2 rebuilds the list on a later fix.
                    final String p = this.announcementsToDownload.elementAt(0);
                    this.announcementsToDownload.removeElementAt(0);
                    if(!phraseCache.isPhraseCached(p)) {
                        downloadInProgress = true;
                        Log.info(Log.AUDIOPLAYER,
                                "   start download " + p + " for '" + p + "'" +
                                ", format = " + BuildConstants.audioFormat +
                                ", audioset = " + sourceFactory.getVoices());
                        final String language = sourceFactory.getVoices().language;
                        final String format = BuildConstants.audioFormat;
                        final String voice = sourceFactory.getVoices().description;
                        final int audioSetId = sourceFactory.getVoices().id;
                        final int audioBufferSize = BuildConstants.audioBufferSize;
                        // The request names the language, format, text, voice, audio set, a fixed
                        // 32000 sample frequency and the build buffer size as bit rate.
                        XmlElement xml = new XmlElement("getTextToSpeechAudioFile");
                        if (language != null) {
                            xml.setAttribute("language", language);
                        }
                        if (format != null) {
                            xml.setAttribute("type", format);
                        }
                        if (p != null) {
                            xml.setAttribute("text", p);
                        }
                        if (voice != null) {
                            xml.setAttribute("name", voice);
                        }
                        xml.setAttribute("audioSetId", String.valueOf(audioSetId));
                        xml.setAttribute("sampleFrequency", "32000");
                        xml.setAttribute("bitRate", String.valueOf(audioBufferSize));
                        RouteLoadResult request = new RouteLoadResult();
                        request.body = XmlParser.serialize(xml);
                        request.listener = new RouteListener() {
                            @Override
                            public final void onRoute(RouteResult result) {
                                // Clears the flag before storing and recursing, so the recursive
                                // call is not blocked by its own download.
                                downloadInProgress = false;
                                if (Log.AUDIOPLAYER.debugEnabled()) {
                                    Log.debug(Log.AUDIOPLAYER, "   download suceeded for " + p + ", storing");
                                }
                                // result.state is passed as the number of bytes to store from the
                                // user data buffer.
                                storeAudioSized(p, (byte[]) result.userData, result.state);
                                downloadPendingAnnouncement2();
                            }

                            @Override
                            public final void onError(int statusCode, String statusText) {
                                Log.info(Log.AUDIOPLAYER, "   download failed " + p);
                                downloadInProgress = false;
                            }

                        };
                        guidanceService.executeAuthenticated(request);
                    }
                    else {
                        if (Log.AUDIOPLAYER.debugEnabled()) {
                            Log.debug(Log.AUDIOPLAYER, "   already downloaded download, skip " + p);
                        }
                        // An already cached phrase moves straight on to the next entry through
                        // recursion.
                        downloadPendingAnnouncement2();
                    }
                }
                else {
                    Log.debug(Log.AUDIOPLAYER, "   no more downloads currently required");
                }
            }
        }
    }

    /**
     * Stores the whole buffer, using its full length as the size.
     */
    public final void storeAudio(String key, byte[] buf) {
        storeAudioSized(key, buf, buf.length);
    }

    /** Only store audio when the player is not silent. */
    final synchronized void storeAudioSized(String key, byte [] buf, int size) {
        // Synchronized on this object, like the render thread's calls into it.
        if (!audioPlayer.isSilent()) {
            phraseCache.storePhrase(key, buf, size);
        }
    }

    public final Waypoint getDestinationInfo() {
        return clientRouting.getDestination();
    }

    /**
     * Moves the trail start so that at most five links precede the new edge when it is
     * found within the first ten links; otherwise the trail restarts at the new edge.
     */
    private void updateTrail(RouteLink newEdge) {
        // Walks at most ten links from the trail start looking for the new edge; n counts the
        // links visited, including the match.
        RouteLink e = trailEdge;
        int n = 0;
        boolean found;
        while (true) {
            if (e == null || n >= 10) {
                found = false;
                break;
            }
            n++;
            if (e == newEdge) {
                found = true;
                break;
            }
            e = e.nextLink;
        }
        if (found) {
            RouteLink start = trailEdge;
            // Example: a new edge found as the eighth link moves the start forward three links, to
            // the fourth, leaving four links before it. A match within the first five links leaves
            // the start in place.
            for (int removeIndex = 0; removeIndex < n - 5; removeIndex++) {
                start = start.nextLink;
            }
            trailEdge = start;
        }
        else {
            trailEdge = newEdge;
        }
    }

    /** Normalizes the bearing to the range 0 to 360. */
    private void setBearing(int bearing) {
        // Example: 725 becomes 365 and then 5, and -30 becomes 330. 360 itself stays 360.
        while (bearing > 360) {
            bearing -= 360;
        }
        while (bearing < 0) {
            bearing += 360;
        }
        this.bearing = bearing;
    }

    /** Clears the pending message when coming back onto the road. */
    private void setOffRoad(boolean offRoad) {
        // The pending message is cleared only on the change from off road to on road.
        if (!offRoad && this.offRoad != offRoad) {
            pendingMessage = null;
        }
        this.offRoad = offRoad;
    }

    /**
     * Null until the first playAnnouncement; after that it is recomputed on every call from the
     * remaining seconds.
     */
    public final Date getArrivalTime() {
        return arrivalTime;
    }

    public final int getRemainingSeconds() {
        return remainingSeconds;
    }

    public final int getDistanceToManeuver() {
        return distanceToManeuver;
    }

    public final int getDistanceToEnd() {
        return distanceToEnd;
    }

    /** Returns the next road names in turn, switching every three seconds. */
    public final String getNextRoadName() {
        // Returns the current entry, then advances once three seconds have passed. Right after a
        // reset rotateTime is 0, so the first call returns entry 0 and advances at once.
        synchronized(roadNames) {
            long time = System.currentTimeMillis();
            String value = "";
            if(roadNames.size() != 0) {
                value = roadNames.elementAt(rotateIndex % roadNames.size());
                if(time - rotateTime > 3000L) {
                    rotateTime = time;
                    rotateIndex++;
                }
            }
            return value;
        }
    }

    /**
     * True after the sixth fix processed in arrival mode.
     */
    public final boolean isDestinationReached() {
        return destinationReached;
    }

    /**
     * Null until the first onGpsEvent, or in a copy until its first event.
     */
    public final EdgeMatcher getGpsPosition() {
        return gpsPosition;
    }

}
