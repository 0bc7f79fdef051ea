package com.vellavex.navigation.guidance;

import com.priretia.javax.microedition.util.Log;

import java.util.Vector;

/**
 * Object that contains a route maneuver.
 */
public final class Maneuver {

    /**
     * Fallback divisor for getSegmentPercent when the maneuver has fewer than two distances, so it
     * never divides by a missing announcement distance.
     */
    private static final int PERCENT_SEGMENT_NA = 320;      // segment length used when there is no earlier announcement

    private String instructions;
    private int icon;
    private Vector<Vector<String>> instructionFields = null;
    private Vector<Integer> distances = null;
    /**
     * Also fixes which announcement is current: the lookup index is distances.size() -
     * passedCount, so it counts down as announcements pass.
     */
    private int passedCount = 0;            // number of announcements played for this maneuver
    /**
     * getRemainingDisplayText starts from this value, so announcements already passed when the
     * maneuver was parsed are left out of the remaining text.
     */
    private int passedBaseline = 0;         // number of announcements presumed played for this maneuver at start
    private int maxDistance = 0;            // largest distance seen for this maneuver
    private int currentDistance = 0;        // distance to end
    private boolean destinationFlag = false; // whether the end is the destination
    /**
     * Only takes effect when it is above 0; updateDistance ignores 0 and -1.
     */
    private int noFollowDistance = -1;            // distance below which following ends, -1 if none
    private boolean following = false;      // whether current advice says to follow

    /**
     * Creates Maneuver object from a route maneuver.
     * @param msgManeuver The maneuver
     */
    public Maneuver(com.priretia.route.Maneuver msgManeuver) {
        this.instructions = msgManeuver.code;
        this.icon = msgManeuver.icon;
        // Must run in the constructor: every other method expects distances to be set, and parsing
        // always leaves at least one entry in it.
        parseInstructions();
    }

    /**
     * Attempts to advance the number of played announcements. This scribbles
     * on the passedCount field. (Consider thread-safety.)
     * @return true if the counter was successfully advanced, false if there were no
     * more announcements
     */
    public boolean advance() {
        if (distances.size() - passedCount <= 0) {
            return false;
        }
        passedCount++;
        return true;
    }

    /**
     * Rewinds announcement. In reality, sets passedCount--. There are no
     * checks here.
     */
    public void rewind() {
        passedCount--;
    }

    /**
     * Returns the percentage completion of the maneuver.
     * @return percentage completion of this maneuver
     */
    public int getPercentComplete() {
        int percentComplete = 0;
        if (maxDistance > 0) {
            // Percent of the largest distance seen so far that has been covered, e.g. max 1000 and
            // current 250 give 75. Stays 0 until a positive distance has been seen.
            percentComplete = 100 - ((currentDistance * 100) / maxDistance);
        }
        return percentComplete;
    }


    public int getSegmentPercent() {
        int seg_dist;
        if (distances.size() >= 2) {
            // The second-to-last distance bounds the final segment, e.g. distances [800, 300, 50]
            // give 300, so a current distance of 150 gives 50 percent.
            seg_dist = distances.elementAt(distances.size() - 2).intValue();
        } else {
            // no announcement, so 100% of remaining segment
            seg_dist = PERCENT_SEGMENT_NA;
        }
        // Farther than the segment start counts as 0 percent, which keeps the result in 0..100.
        if (currentDistance <= seg_dist) {
            return 100 - ((currentDistance * 100) / seg_dist);
        } else {
            return 0;
        }
    }

    public int getIcon() {
        return this.icon;
    }

    public boolean isSameAs(Maneuver m1) {
        // Compares only the coded instructions and icon, not progress or distance state.
        return this.instructions.equals(m1.instructions) && this.icon == m1.icon;
    }


    public boolean isFollowing() {
        return this.following;
    }

    @Override
    public String toString() {
        return "Maneuver: icon_" + icon + " '" + instructions + "'";
    }

    /** Splits a string at a given demarcation character. */
    private static Vector<String> split(int demarcationChar, String s, boolean removeDuplicates) {
        // Always returns at least one element: an empty string gives [""]. With removeDuplicates,
        // "a,,b" gives [a, a, b] and "a," gives [a, a]; without it they give [a, "", b] and [a,
        // ""].
        Vector<String> result = new Vector<String>();
        int i0 = 0;
        int i1;
        boolean done = false;
        do {
            i1 = s.indexOf(demarcationChar, i0);
            if (i1 == -1) {
                i1 = s.length();
                done = true;
            }
            if (i0 <= s.length() && i1 <= s.length()) {
                if (i1 > i0) {
                    result.addElement(s.substring(i0, i1));
                } else if (removeDuplicates && result.size() > 0) {
                    result.addElement(result.lastElement());
                } else {
                    result.addElement("");
                }
            }
            i0 = i1 + 1;
        } while (!done);
        return result;
    }

    /**
     * Splits instructions into fields and caches them for efficient lookup
     * later.  Also extracts all distances (as integers) from the instructions,
     * and notes whether the maneuver is associated with the destination.
     */
    private void parseInstructions() {
        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS, "Processing instructions (" + this.icon + "): " + instructions);
        }

        instructionFields = new Vector<Vector<String>>();

        // Backslash separates instruction sets. The first set holds flags and distances; each
        // later set is text keyed by announcement index.
        Vector<String> instructionSets = split('\\', instructions, false);

        boolean hasFollow = false;

        for (int i = 0; i < instructionSets.size(); i++) {
            // split fields by comma, an empty field repeats the previous one
            Vector<String> sfields = split(',', instructionSets.elementAt(i), true);

            // A "continue" field anywhere in any set turns on follow handling for the distance
            // parsing below.
            if (sfields.contains("continue")) {
                if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                    Log.debug(Log.MANEUVER_INSTRUCTIONS,
                            "hasFollow = true");
                }
                hasFollow = true;
            }

            instructionFields.addElement(sfields);
        }

        if (instructionFields.size() == 0) {
            if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                Log.debug(Log.MANEUVER_INSTRUCTIONS, "Invalid maneuver instructions!");
            }
            return;
        } else {
            if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                Log.debug(Log.MANEUVER_INSTRUCTIONS, "instructionFields = " + instructionFields);
            }
        }

        // distances is a table of the announcement distances of this maneuver
        distances = new Vector<Integer>();


        passedCount = 0;

        Vector<String> fields0 = instructionFields.firstElement();
        if (fields0.size() > 0) {
            // Field 0 of the first set holds flags; a 'D' anywhere in it marks the end as the
            // destination.
            destinationFlag = fields0.elementAt(0).indexOf('D') != -1;
        }

        boolean atBreak = false;            // the next distance marks where following ends

        // Fields 1 onward are announcement distances in the order given, and each must parse as an
        // integer or Integer.valueOf throws NumberFormatException.
        for (int i = 1; i < fields0.size(); i++) {
            String fieldi = fields0.elementAt(i);

            // A "!" prefix marks an announcement already passed at start. The last distance is
            // never counted as passed, so the final announcement always stays pending.
            if (fieldi.startsWith("!")) {
                fieldi = fieldi.substring(1);
                if (i < fields0.size() - 1) {
                    Log.debug(Log.MANEUVER_INSTRUCTIONS,
                            "Implicitly passing a warning announcement.");
                    passedCount++;
                } else {
                    Log.debug(Log.MANEUVER_INSTRUCTIONS,
                            "NOT implicitly passing the FINAL announcement.");
                }

                // The distance after a "!" entry or after the first distance is where following
                // ends.
                atBreak = true;

                if (hasFollow) {
                    if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                        Log.debug(Log.MANEUVER_INSTRUCTIONS,
                                "following = true");
                    }
                    following = true;
                }
            } else if (i == 1) {
                atBreak = true;
                if (hasFollow) {
                    if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                        Log.debug(Log.MANEUVER_INSTRUCTIONS,
                                "following = true");
                    }
                    following = true;
                }
            } else if (atBreak) {
                // Only the first distance after a break sets noFollowDistance; later ones just go
                // into the table.
                atBreak = false;
                if (hasFollow) {
                    noFollowDistance = Integer.valueOf(fieldi).intValue();
                    if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                        Log.debug(Log.MANEUVER_INSTRUCTIONS,
                                "noFollowDistance = " + noFollowDistance);
                    }
                }
            }

            // Added for every field, including the ones that set flags, so the table index matches
            // the field position minus one.
            distances.addElement(Integer.valueOf(fieldi));
        }

        if (distances.size() == 0) {
            // Keeps distances non-empty, so the size-based index arithmetic elsewhere always has
            // one entry.
            distances.addElement(Integer.valueOf("0"));
        }

        // freeze the number of passed announcements for later count
        passedBaseline = passedCount;

        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "instructionDistances = " + distances);

            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "instructionAnnouncementsPassed = " + passedCount);
        }
    }


    /**
     * Positions within a text set: field 0 is the index keyword, 1 the aural code, 2 the visual
     * code.
     */
    private static final int FIELD_AURAL_TEXT    = 1;
    private static final int FIELD_VISUAL_TEXT   = 2;

    /**
     * Aggregates multiple strategy text entries for a distance fieldIndex. This allows
     * several strategies to speak for the same distance.
     * <p>
     * Not all strategies speak at every distance, so empty results are possible.
     * @param distance announcement distance
     * @param fieldIndex whether to examine aural text or display text
     * @return vector of available strategy text
     */
    private Vector<String> collectField(int distance, int fieldIndex) {
        Vector<String> results = new Vector<String>();

        // Scan for distance
        for (int i = 1; i < instructionFields.size(); i++) {
            Vector<String> fields = instructionFields.elementAt(i);

            // Lookup keyword.
            if (fields.elementAt(0).indexOf(String.valueOf(distance)) == -1) {
                continue;
            }

            // Lookup field.
            if (fieldIndex < fields.size()) {
                // A set too short for the requested field is skipped instead of adding an empty
                // entry.
                results.addElement(fields.elementAt(fieldIndex));
            }
        }

        return results;
    }

    private static final int TOKEN_DISCONNECTED_KEYWORD = 0;
    private static final int TOKEN_CONNECTED_KEYWORD    = 1;
    private static final int TOKEN_CONNECTED_LITERAL    = 2;

    /**
     * Splits a coded value into keywords and a quoted literal.
     * <p>
     * Outputs to a given fixed-length array of string-reference-sized tokens,
     * indexed by TOKEN_DISCONNECTED_KEYWORD, TOKEN_CONNECTED_KEYWORD, and
     * TOKEN_CONNECTED_LITERAL.
     * @param tokens output tokens field
     * @param value incoming coded value
     */
    private static void parseToken(String[] tokens, String value) {
        // Find fixed tokens.
        int quote0       = value.indexOf("\"");
        // Only the first quoted span is taken as the literal.
        int quote1       = quote0 != -1 ? value.indexOf("\"", quote0 + 1) : -1;
        int disconnected = value.indexOf("=");
        int connected    = disconnected != -1 ? value.indexOf("=", disconnected + 1) : -1;

        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS, "value: " + value);
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "quotes " + quote0 + ", " + quote1);
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "delimiters " + disconnected + ", " + connected);
        }

        // delimiters after the opening quote belong to the literal
        if (quote0 != -1) {
            // An '=' inside the quoted literal is not treated as a keyword delimiter.
            if (disconnected > quote0) {
                disconnected = -1;
            }
            if (connected > quote0) {
                connected = -1;
            }
        }

        // Without a closing quote there is no literal at all.
        if (quote0 == -1 || quote1 == -1 || quote1 - quote0 + 1 <= 0) {
            tokens[TOKEN_CONNECTED_LITERAL] = null;
        } else {
            tokens[TOKEN_CONNECTED_LITERAL] = value.substring(quote0 + 1, quote1);
        }

        String k;
        String n;
        String l;

        // Example: "turn=left=\"Turn left\"" gives keywords turn and left and literal Turn left; a
        // plain "turn" gives no second part, so turn fills both keyword slots.
        if (disconnected == -1) {
            // No delimiter: the whole value is the first part.
            k = value;
            n = null;
            l = null;
        } else if (connected == -1) {
            // Part before the delimiter.
            k = disconnected > 0 ? value.substring(0, disconnected) : null;
            // Part after the delimiter.
            n = value.length() - (disconnected + 1) > 0 ? value.substring(disconnected + 1) : null;
            l = null;
        } else {
            // Part before the first delimiter.
            k = disconnected > 0 ? value.substring(0, disconnected) : null;
            // Part between the delimiters.
            n = connected - (disconnected - 1) > 0 ? value.substring(disconnected + 1, connected) : null;
            // Part after the second delimiter.
            l = value.length() - (connected + 1) > 0 ? value.substring(connected + 1) : null;
        }

        // safety for malformed strings
        if (k != null && k.startsWith("\"")) {
            k = null;
        }
        if (n != null && n.startsWith("\"")) {
            n = null;
        }
        if (l != null && l.startsWith("\"")) {
            l = null;
        }

        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS, "tokens: [" + k + ", " + n + ", " + l + "]");
        }

        if (k != null && n != null) {
            tokens[TOKEN_DISCONNECTED_KEYWORD] = k;
            tokens[TOKEN_CONNECTED_KEYWORD] = n;
        } else if (k != null && n == null) {    // Only the first part: used for both.
            tokens[TOKEN_DISCONNECTED_KEYWORD] = k;
            tokens[TOKEN_CONNECTED_KEYWORD] = k;
        } else if (k == null && n != null) {
            // For "=left" the disconnected keyword stays null, because the delimiter shows the
            // first part was present but empty.
            tokens[TOKEN_DISCONNECTED_KEYWORD] = disconnected == -1 ? n : null;
            tokens[TOKEN_CONNECTED_KEYWORD] = n;
        } else {                                // No keywords.
            tokens[TOKEN_DISCONNECTED_KEYWORD] = null;
            tokens[TOKEN_CONNECTED_KEYWORD] = null;
        }

        if (tokens[TOKEN_DISCONNECTED_KEYWORD] != null && Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "tokens[TOKEN_DISCONNECTED_KEYWORD] = " +
                            tokens[TOKEN_DISCONNECTED_KEYWORD]);
        }
        if (tokens[TOKEN_CONNECTED_KEYWORD] != null && Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "tokens[TOKEN_CONNECTED_KEYWORD] = " +
                            tokens[TOKEN_CONNECTED_KEYWORD]);
        }
        if (tokens[TOKEN_CONNECTED_LITERAL] != null && Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "tokens[TOKEN_CONNECTED_LITERAL] = " +
                            tokens[TOKEN_CONNECTED_LITERAL]);
        }
    }

    /**
     * Retrieves decoded text from this maneuver.
     * @param distance coded announcement distance
     * @return text string
     */
    private String getFieldText(int distance) {
        // Reused across fields; parseToken overwrites all three slots on every call.
        String[] tokens = new String[3];

        Vector<String> fields = collectField(distance, FIELD_VISUAL_TEXT);

        // Each matching field is added after a space, so the result is "" only when no set matched
        // the index.
        String strText = "";
        for (int i = 0; i < fields.size(); i++) {
            // Inflate coded text.
            parseToken(tokens, fields.elementAt(i));
            strText += " " + tokens[TOKEN_CONNECTED_LITERAL];
        }

        return strText;
    }

    private static final int AURAL_NORMAL = 0;
    private static final int AURAL_PREFIX = 1;
    private static final int AURAL_DISPLAY = 2;

    /**
     * Retrieves decoded aural text from this maneuver.
     * @param distance coded announcement distance
     * @param mode which token to collect
     * @return vector of text strings. Never null, but may be empty, since
     * several strategies can speak for the same instruction.
     */
    private Vector<String> getAuralFields(int distance, int mode) {
        Vector<String> results = new Vector<String>();

        String[] tokens = new String[3];

        Vector<String> fields = collectField(distance, FIELD_AURAL_TEXT);

        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "aural instructions: " + fields);
        }

        // Get keywords for each field.
        for (int i = 0; i < fields.size(); i++) {
            // Inflate coded text.
            parseToken(tokens, fields.elementAt(i));
            // Modes outside the three constants add nothing, so the result is empty and never
            // null.
            switch (mode) {

                case AURAL_NORMAL:
                    // Prefers the quoted literal and falls back to the connected keyword, so a
                    // field with neither adds nothing.
                    if (tokens[TOKEN_CONNECTED_LITERAL] != null) {
                        results.addElement(tokens[TOKEN_CONNECTED_LITERAL]);
                    } else if (tokens[TOKEN_CONNECTED_KEYWORD] != null) {
                        results.addElement(tokens[TOKEN_CONNECTED_KEYWORD]);
                    }
                    break;

                case AURAL_PREFIX:
                    if (tokens[TOKEN_DISCONNECTED_KEYWORD] != null) {
                        results.addElement(tokens[TOKEN_DISCONNECTED_KEYWORD]);
                    }
                    break;

                case AURAL_DISPLAY:
                    if (tokens[TOKEN_CONNECTED_LITERAL] != null) {
                        results.addElement(tokens[TOKEN_CONNECTED_LITERAL]);
                    }
                    break;
            }
        }

        return results;
    }

    /**
     * Returns the number of distances in this maneuver.
     * @return number of available distances.
     */
    public int getDistanceCount() {
        return distances.size();
    }

    /**
     * Returns normal/full aural text for the given distance.
     * @param distanceIndex coded announcement distance
     * @return vector of text strings
     */
    public Vector<String> getAuralText(int distanceIndex) {
        return getAuralFields(distanceIndex, AURAL_NORMAL);
    }

    /**
     * Returns display text for the given distance.
     * @param distanceIndex coded announcement distance
     * @return vector of text strings
     */
    public Vector<String> getDisplayText(int distanceIndex) {
        return getAuralFields(distanceIndex, AURAL_DISPLAY);
    }

    /**
     * Returns previous distance (as decoded text) of current maneuver.
     * @return Text of the nearest earlier distance that has text, or the last text tried.
     */
    public String getPreviousText() {
        // Walks from the index one announcement earlier than the current one down to 0 and returns
        // the first text that is not blank; if all are blank, it returns the text for index 0.
        int i0 = passedCount == 0 ? 0 : passedCount - 1;
        int i1 = distances.size() - i0 - 1;
        String text = "";
        for (; i1 >= 0; i1--) {
            text = getFieldText(i1);
            if (text.trim().length() > 0) {
                break;
            }
        }
        return text;
    }

    /**
     * Returns aural text of the first announcement, if none has been passed yet.
     * @return Aural text of the first announcement, or null.
     */
    public Vector<String> getFinalAuralText() {
        // Answers only before any announcement has passed, including ones marked passed at parse
        // time.
        if (distances.size() <= 0 || passedCount != 0) {
            return null;
        }

        // The highest index, size - 1, is the first announcement.
        int i1 = distances.size() - 1;
        return getAuralFields(i1, AURAL_NORMAL);
    }

    /**
     * Returns the count of distances in this manuever *strictly greater*
     * than (.GT.) the given distance. Implies announcement count if distance was
     * initial distance of maneuver.
     * @param distance comparison distance
     * @return number of announcements passed for the given distance
     */
    private int countDistancesAbove(int distance) {
        int count = 0;
        for (int i = 0; i < distances.size(); i++) {
            // Strictly greater: a distance equal to the threshold is not yet passed. Example:
            // [800, 300, 50] at 250 gives 2.
            if (distance < distances.elementAt(i).intValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Updates manuever for changed GPS position.
     * @param distance the current distance to the end of the maneuver
     * @param IMPLICIT_AHEAD_DISTANCE distance subtracted so announcements trigger earlier (meters)
     * @return true if an announcement should be played, false if not
     */
    public boolean updateDistance(int distance, int IMPLICIT_AHEAD_DISTANCE) {
        boolean doAnnounce = false;

        currentDistance = distance;

        // maxDistance only grows, so getPercentComplete never goes back when the distance rises
        // again.
        if (distance > maxDistance) {
            maxDistance = distance;
        }

        // pretend to be closer for announcement purposes
        int aheadDistance = distance - IMPLICIT_AHEAD_DISTANCE;
        if (aheadDistance < 0) {
            aheadDistance = 0;
        }

        if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "updateCurrentDistance(" + distance + ")");
        }

        // latch off following when close enough
        if (following && noFollowDistance > 0) {
            if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                Log.debug(Log.MANEUVER_INSTRUCTIONS,
                        "Following -- verifying");
            }
            if (distance <= noFollowDistance) {
                if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                    Log.debug(Log.MANEUVER_INSTRUCTIONS,
                            "No longer following.");
                }
                following = false;
            }
        }

        // UPDATE PASSED : next closer distance implies more passed
        int newPassedCount = countDistancesAbove(aheadDistance);
        boolean passedChanged = false;

        // passedCount only increases here; going back farther never undoes an announcement.
        if (newPassedCount > passedCount) {
            if (Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
                Log.debug(Log.MANEUVER_INSTRUCTIONS,
                        "advancement changed from " + passedCount + " to " +
                        newPassedCount);
            }
            passedCount = newPassedCount;
            passedChanged = true;
        }

        // ANNOUNCE? When not first, and passed changed
        if (passedChanged && newPassedCount > 1) {
            doAnnounce = true;
        }

        if (doAnnounce && Log.debugEnabled(Log.MANEUVER_INSTRUCTIONS)) {
            Log.debug(Log.MANEUVER_INSTRUCTIONS,
                    "announcement triggered");
        }

        return doAnnounce;
    }

    /**
     * Returns current display text for maneuver.
     * @return text for current maneuver
     */
    public String getCurrentText() {
        // Current text index: 3 distances with 1 passed gives index 2. At 0 passed the index
        // equals size, one past the highest announcement.
        int i1 = distances.size() - passedCount;

        String text = getFieldText(i1);
        // Only an exact "" falls back; a blank " null" from a field without a literal does not.
        if (text.equals("")) {
            text = getPreviousText();
        }

        return text;
    }

    public Vector<String> getCurrentAuralText() {
        int i1 = distances.size() - passedCount;
        return getAuralFields(i1, AURAL_NORMAL);
    }

    /** Get aural announcement prefixes for the current maneuver.
     * @return aural prefix text for current maneuver, possibly empty
     */
    public Vector<String> getCurrentPrefixes() {
        int i1 = distances.size() - passedCount;
        return getAuralFields(i1, AURAL_PREFIX);
    }

    /**
     * Returns display text for remaining announcements of maneuver.
     * @return Vector of connected literals for remaining announcements of maneuver
     */
    public Vector<String> getRemainingDisplayText() {
        Vector<String> results = new Vector<String>();

        int i0 = passedBaseline;

        for (; i0 < distances.size(); i0++) {
            // Scan display text for a match.
            Vector<String> fields =
                    getAuralFields(distances.size() - i0 - 1, AURAL_DISPLAY);
            for (int i = 0; i < fields.size(); i++) {
                results.addElement(fields.elementAt(i));
            }
        }

        return results;
    }

    /**
     * Whether the destination is ahead, that is, this maneuver ends at the
     * destination and is not being followed.
     * @return whether destination is ahead
     */
    public boolean isDestinationAhead() {
        boolean isDestinationAhead = destinationFlag && !following;
        Log.debug(Log.MANEUVER_INSTRUCTIONS,
                "destinationAhead(): " + (isDestinationAhead ? "true" : "false"));
        return isDestinationAhead;
    }

    /**
     * Whether the final announcement is reached, that is, all distances have been passed.
     * @return whether final is reached
     */
    public boolean isAtFinal() {
        // True once passedCount reaches the number of distances.
        boolean isAtFinal = distances.size() - passedCount == 0;
        Log.debug(Log.MANEUVER_INSTRUCTIONS,
                "atFinal(): " + (isAtFinal ? "true" : "false"));
        return isAtFinal;
    }
}
