/*
 * Represents one edge of a route, filled in from text fields. parseAttributes reads a level and a
 * path flag from fixed character positions, parseCountry derives a country code and two flags, and
 * parseLevelCode can override the level. parseLine turns an encoded lane line into one
 * LaneConfiguration and several LaneConnection entries, appended to lists shared across edges. The
 * preferred flag is written by updatePath, applyPathFlag and parseCountry, and each one checks
 * state the others set, so the order of these calls changes the result. linkNext chains edges in
 * both directions.
 */
package com.vellavex.maneuvergen;

import com.priretia.route.LaneConfiguration;
import com.priretia.route.LaneConnection;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class RouteEdge extends RouteLink {
   /**
    * Index of the first lane connection entry in an encoded line.
    */
   static int edgeOffset = 7;

    private String name = null;
    private String rawId = null;
    private String rawData = null;
    private String rawExtra = null;
    private String countryKey = null;
    private String countryData = null;
    private String countryNote = null;
    private String description = null;
    private String country = null;
    private String roadName = null;
    private String shortName = null;
    private int id;
    /**
     * Stays -1 until parseLine records the position of this edge's LaneConfiguration in the shared
     * list, or setIndex is called.
     */
    private int index = -1;
    private int rank = 0;
    private int weight = 0;
    private String rawLine = null;
    private TurnIcon icon;

    private RouteEdge twin = null;
    Pattern commaPattern = Pattern.compile(",");
    Pattern colonPattern = Pattern.compile(":");

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int v) {
        this.index = v;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int v) {
        this.rank = v;
    }

    public void setWeight(int v) {
        this.weight = v;
    }

    public void setShortName(String v) {
        this.shortName = v;
    }

    public String getRoadName() {
        return this.roadName;
    }

    public void setRoadName(String v) {
        this.roadName = v;
    }
    
    // Upper-case letters give positive positions, lower-case letters negative ones.
    private static int decodeLetter(int ch) {
        // 'a' (97) gives -1 and 'b' -2, while 'A' (65) gives 1 and 'B' 2. Any character of 96 or
        // below takes the upper-case branch, so '@' gives 0 and the digits give -16 to -7.
        if (ch > 96) {
            return 96 - ch;
        }
        return ch - 64;
    }

    /**
     * "Parse" encoded data to create a lane configuration element. This code will 
     * also add any lane connections to the global collection. 
     * 
     * @param line The line of encoded data.
     * @param turnList The collection of lane configurations.
     * @param links The collection of lane connections.
     * @param sequence The collection of lane values.
     */
    public void parseLine(String line, ArrayList<LaneConfiguration> turnList, ArrayList<LaneConnection> links, ArrayList<Integer> sequence) {
        // The line needs at least 7 + entries comma fields. A missing field, or a non-numeric
        // header part or field 5 or 6, throws. A failing entry field throws after lane slots and
        // earlier connections have already been appended to the shared lists.
        rawLine = line;
        String[] values = commaPattern.split(rawLine);
        String[] header = colonPattern.split(values[0]);
        // Parsing through Double accepts a value such as "12.7" and keeps 12. This local shadows
        // the id field, which parseLine leaves unchanged.
        int id = Double.valueOf(header[1]).intValue();
        int lanes = 0;

        String[] items = colonPattern.split(values[5]);

        int entries = Integer.valueOf(values[6]);
        int entryMax = entries + edgeOffset;
        boolean hasBackTurns = false;

        LaneConfiguration config = null;
        // Both sizes are read before anything is appended, so the configuration records where its
        // own connections and lane slots begin in the shared lists.
        int laneStart = links.size();
        int laneConfigIndex = sequence.size();
        lanes = Integer.valueOf(items[0]);
        // Reserves one slot per lane, each set to 0. Entries below mark covered lanes with
        // Short.MAX_VALUE (32767).
        for (int i = 0; i < lanes; i++) {
            sequence.add(Integer.valueOf(0));
        }

        for (int f = edgeOffset; f < entryMax; f++) {
            items = colonPattern.split(values[f]);
            int turn = decodeLetter(items[0].charAt(0));
            int leftIn = decodeLetter(items[0].charAt(1));
            int firstUnused;
            int lastUnused;
            // A negative letter counts lanes from the other end. With 3 lanes, 'a' (-1) gives 1 +
            // 3 - 1 = 3 and 'A' (1) gives 1, and the decrement that follows makes both zero-based.
            if (turn < 0) {
                firstUnused = 1 + lanes + turn;
            } else {
                firstUnused = turn;
            }
            firstUnused--;
            if (leftIn < 0) {
                lastUnused = 1 + lanes + leftIn;
            } else {
                lastUnused = leftIn;
            }
            lastUnused--;
            // Ordering the bounds lets the two letters be given in either order.
            if (firstUnused > lastUnused) {
                int t = firstUnused;
                firstUnused = lastUnused;
                lastUnused = t;
            }
            if (turn < 0) {
                hasBackTurns = true;
            }
            // Position u maps to the mirrored slot, so u = 0 is the last slot of this edge's
            // block. With 3 lanes and "Ab", the bounds become 0 and 1, so slots laneConfigIndex +
            // 2 and + 1 become 32767. Overlapping entries simply set the same slot again.
            for (int u = firstUnused; u <= lastUnused; u++) {
                sequence.set(laneConfigIndex + lanes - 1 - u, (int) Short.MAX_VALUE);
            }

            // Both items[0] and items[1] need at least two characters. These two decoded values go
            // into the connection unchanged.
            int second = decodeLetter(items[1].charAt(0));
            int third = decodeLetter(items[1].charAt(1));

            LaneConnection link = new LaneConnection(turn, leftIn, second, third);
            links.add(link);
        }

        // The sign of the stored lane count records whether any entry's first letter was lower
        // case. Its magnitude is still the lane count.
        if (hasBackTurns) {
            lanes = -lanes;
        }

        config = new LaneConfiguration(entries, laneStart, lanes, laneConfigIndex, id);

        // Read before the add, so index is the new configuration's position in turnList.
        this.index = turnList.size();
        turnList.add(config);
    }

    public void setTwin(RouteEdge twin) {
        this.twin = twin;
    }

    private boolean preferred = false;
    private int pathIndex = 0;
    private int pathPriority = 0;

    public boolean isPreferred() {
        return this.preferred;
    }

    public int getPathIndex() {
        return this.pathIndex;
    }

    /**
     * An index of 0 changes nothing. If a path priority is already set and the new preference
     * differs from preferred, the priority is cleared. Example: after applyPathFlag(30, true),
     * updatePath(5, false) leaves pathPriority 0, preferred false and pathIndex 5.
     */
    public void updatePath(int index, boolean priority) {
        if (index == 0)
            return;
        
        if (this.pathPriority != 0 && priority != this.preferred) {
            this.pathPriority = 0;
        }
        this.preferred = priority;
        this.pathIndex = index;
    }

    private boolean northAmerica = false;

    public boolean isNorthAmerica() {
        return this.northAmerica;
    }

    public int getPathPriority() {
        return this.pathPriority;
    }
    
    /**
     * Works like updatePath from the other side. A priority of 0 changes nothing. When a path
     * index is set and express differs from preferred, the priority is stored as 0 while preferred
     * still takes the new value. Example: updatePath(4, true) then applyPathFlag(50, false) gives
     * preferred false, pathPriority 0 and pathIndex 4.
     */
    private void applyPathFlag(int priority, boolean express) {
        if (priority == 0) {
            return;
        }
        
        int appliedPriority = priority;
        
        if (this.pathIndex != 0 && express != this.preferred) {
            appliedPriority = 0;
        }
        this.preferred = express;
        this.pathPriority = appliedPriority;
    }
    
    public int getId() {
        return id;
    }

    public RouteEdge(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "#" + id + " from: " + this.getFrom() + " to: " + this.getTo() + " name: '" + getName()
                + "'.";
    }
    
    public boolean hasIcon() {
    	return icon != null;
    }
    
    /**
     * The three raw values are stored as given, and data must be non-null. Character 7 is read
     * like a base-36 digit, '1' to '9' then 'A' to 'Z', giving levels 1 to 35. '0', lower case,
     * any other character, or data shorter than 8 characters gives level 0.
     */
    public void parseAttributes(String idValue, String data, String extra) {
        this.rawId = idValue;
        this.rawData = data;
        this.rawExtra = extra;
        if (rawData.length() > 7) {
            switch (rawData.charAt(7)) {
            case '1':
                this.level = 1;
                break;
            case '2':
                this.level = 2;
                break;
            case '3':
                this.level = 3;
                break;
            case '4':
                this.level = 4;
                break;
            case '5':
                this.level = 5;
                break;
            case '6':
                this.level = 6;
                break;
            case '7':
                this.level = 7;
                break;
            case '8':
                this.level = 8;
                break;
            case '9':
                this.level = 9;
                break;
            case 'A':
                this.level = 10;
                break;
            case 'B':
                this.level = 11;
                break;
            case 'C':
                this.level = 12;
                break;
            case 'D':
                this.level = 13;
                break;
            case 'E':
                this.level = 14;
                break;
            case 'F':
                this.level = 15;
                break;
            case 'G':
                this.level = 16;
                break;
            case 'H':
                this.level = 17;
                break;
            case 'I':
                this.level = 18;
                break;
            case 'J':
                this.level = 19;
                break;
            case 'K':
                this.level = 20;
                break;
            case 'L':
                this.level = 21;
                break;
            case 'M':
                this.level = 22;
                break;
            case 'N':
                this.level = 23;
                break;
            case 'O':
                this.level = 24;
                break;
            case 'P':
                this.level = 25;
                break;
            case 'Q':
                this.level = 26;
                break;
            case 'R':
                this.level = 27;
                break;
            case 'S':
                this.level = 28;
                break;
            case 'T':
                this.level = 29;
                break;
            case 'U':
                this.level = 30;
                break;
            case 'V':
                this.level = 31;
                break;
            case 'W':
                this.level = 32;
                break;
            case 'X':
                this.level = 33;
                break;
            case 'Y':
                this.level = 34;
                break;
            case 'Z':
                this.level = 35;
                break;
            default:
                this.level = 0;
            }
        } else {
            this.level = 0;
        }
        // Character 13, present when data has 14 or more characters, selects a path priority. '!'
        // to '*' and 'a' to 'j' give 10 to 100 in tens, 'k' to 'm' give 110 to 130, and '0' to '9'
        // give 5 to 95, all with express true. 'A' to 'M' give 5 to 125 with express false. Any
        // other character, or shorter data, leaves the path state untouched.
        if (rawData.length() > 13) {
            switch (rawData.charAt(13)) {
            case '!':
                applyPathFlag(10, true);
                break;
            case '"':
                applyPathFlag(20, true);
                break;
            case '#':
                applyPathFlag(30, true);
                break;
            case '$':
                applyPathFlag(40, true);
                break;
            case '%':
                applyPathFlag(50, true);
                break;
            case '&':
                applyPathFlag(60, true);
                break;
            case '\'':
                applyPathFlag(70, true);
                break;
            case '(':
                applyPathFlag(80, true);
                break;
            case ')':
                applyPathFlag(90, true);
                break;
            case '*':
                applyPathFlag(100, true);
                break;
            case 'a':
                applyPathFlag(10, true);
                break;
            case 'b':
                applyPathFlag(20, true);
                break;
            case 'c':
                applyPathFlag(30, true);
                break;
            case 'd':
                applyPathFlag(40, true);
                break;
            case 'e':
                applyPathFlag(50, true);
                break;
            case 'f':
                applyPathFlag(60, true);
                break;
            case 'g':
                applyPathFlag(70, true);
                break;
            case 'h':
                applyPathFlag(80, true);
                break;
            case 'i':
                applyPathFlag(90, true);
                break;
            case 'j':
                applyPathFlag(100, true);
                break;
            case 'k':
                applyPathFlag(110, true);
                break;
            case 'l':
                applyPathFlag(120, true);
                break;
            case 'm':
                applyPathFlag(130, true);
                break;
            case '0':
                applyPathFlag(5, true);
                break;
            case '1':
                applyPathFlag(15, true);
                break;
            case '2':
                applyPathFlag(25, true);
                break;
            case '3':
                applyPathFlag(35, true);
                break;
            case '4':
                applyPathFlag(45, true);
                break;
            case '5':
                applyPathFlag(55, true);
                break;
            case '6':
                applyPathFlag(65, true);
                break;
            case '7':
                applyPathFlag(75, true);
                break;
            case '8':
                applyPathFlag(85, true);
                break;
            case '9':
                applyPathFlag(95, true);
                break;
            case 'A':
                applyPathFlag(5, false);
                break;
            case 'B':
                applyPathFlag(15, false);
                break;
            case 'C':
                applyPathFlag(25, false);
                break;
            case 'D':
                applyPathFlag(35, false);
                break;
            case 'E':
                applyPathFlag(45, false);
                break;
            case 'F':
                applyPathFlag(55, false);
                break;
            case 'G':
                applyPathFlag(65, false);
                break;
            case 'H':
                applyPathFlag(75, false);
                break;
            case 'I':
                applyPathFlag(85, false);
                break;
            case 'J':
                applyPathFlag(95, false);
                break;
            case 'K':
                applyPathFlag(105, false);
                break;
            case 'L':
                applyPathFlag(115, false);
                break;
            case 'M':
                applyPathFlag(125, false);
                break;
            default:
            }
        }
    }
    
    /**
     * Acts only when key has 4 characters and serial equals "0G"; otherwise description is left
     * unchanged. A key ending in '-' reorders the value: the last two characters come first, then
     * groups of three taken backwards, each written as third, first, second. Example: "abcdefgh"
     * becomes "ghfdecab". When the length is not 2 plus a multiple of 3, the first (len - 2) mod 3
     * characters are not copied and as many NUL characters stay at the end. A value shorter than 2
     * characters throws.
     */
    public void parseDescription(String key, String serial, String descriptionValue) {
        if (key.length() == 4 && serial.equals("0G")) {
            if (key.charAt(3) == '-') {
                int len = descriptionValue.length();
                char[] chars = new char[len];
                chars[0] = descriptionValue.charAt(len - 2);
                chars[1] = descriptionValue.charAt(len - 1);
                int target = 2;
                for (int fence = len - 2, f = fence - 3; f >= 0; f -= 3) {
                    chars[target] = descriptionValue.charAt(f + 2);
                    chars[target + 1] = descriptionValue.charAt(f);
                    chars[target + 2] = descriptionValue.charAt(f + 1);
                    target += 3;
                }
                this.description = new String(chars);
            } else {
                this.description = descriptionValue;
            }
        }
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    Pattern backslashPattern = Pattern.compile("\\\\");

    /**
     * All three arguments are stored, but the country comes from serial: the text before its first
     * backslash. A value made only of backslashes splits into no parts and is used whole, and a
     * null serial gives a null country.
     */
    public void parseCountry(String key, String serial, String countryValue) {
        this.countryKey = key;
        this.countryData = serial;
        this.countryNote = countryValue;
        if (this.countryData != null) {
            String[] values = backslashPattern.split(this.countryData);
            if (values.length > 0) {
                this.country = values[0];
            } else {
                this.country = this.countryData;
            }
        } else {
            this.country = null;
        }
        // USA sets preferred, but GBR does so only while no path priority or path index is set.
        // Neither branch ever resets preferred or northAmerica to false.
        if (this.country != null) {
            if (this.country.equals("USA") ||
                (this.country.equals("GBR") && this.pathPriority == 0 && this.pathIndex == 0)) {
                preferred = true;
            }
        }
        if (this.country != null) {
            if (this.country.equals("USA") || this.country.equals("CAN")) {
                northAmerica = true;
            }
        }
    }
    
    /**
     * Overrides the level only for key "151+", an 8-character id starting with six '~', and value
     * "AV(0)". The level becomes the last id character minus '0', so '3' gives 3 and 'A' gives 17.
     * Whichever of this method and parseAttributes runs last decides the level.
     */
    public void parseLevelCode(String key, String idValue, String value) {
        if (key.equals("151+")) {
            if (idValue.startsWith("~~~~~~")) {
                if (idValue.length() == 8) {
                    if (value.equals("AV(0)")) {
                        char d = idValue.charAt(7);
                        this.level = d - ('1' - 1);
                    }
                }
            }
        }
    }

    public String getCountry() {
        return country;
    }

    /**
     * These test bit 0 and bit 2 of the value given to setFlags.
     */
    public boolean hasFlagOne() {
        return ((flags & 1) == 1);
    }

    public boolean hasFlagFour() {
        return ((flags & 4) == 4);
    }
    
    public String getNote() {
		return note;
	}
    
	public void setNote(String note) {
		this.note = note;
	}
	
	public int getTurnCost() {
		return turnCost;
	}
	
	public void setTurnCost(int turnCost) {
		this.turnCost = turnCost;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public double getLength() {
		return length;
	}
	
	public void setLength(double length) {
		this.length = length;
	}

	public TurnIcon getIcon() {
		return icon;
	}

	public void setIcon(TurnIcon icon) {
		this.icon = icon;
	}

	public boolean isFlagged() {
		return flagged;
	}

	private String note = null;
	private boolean flagged = false;
	private int turnCost = 0;
	private int flags = 0;
	private int category = 0;
	private int level = 0;
	private int priority = 0;
	private int speedLimit = 0;
	private int weightFactor = 0;
	private double length = 0.0d;
	private int heading = 0;
	private boolean started = false;
	private boolean finished = false;
	private int maxSpeed = 0;
	private boolean oneWay = false;
	private boolean tolled = false;
	private boolean hidden = false;
	
	public int getLevel() {
		return this.level;
	}
	
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Never returns null, so toString prints an empty name as ''.
	 */
	public String getName() {
		return name != null ? name : "";
	}

	public void setName(String routeName) {
		this.name = routeName;
	}

	private RouteEdge antecedent;
	private RouteEdge next;

	public RouteEdge getAntecedent() {
		return antecedent;
	}

	public RouteEdge getNext() {
		return next;
	}

	public void setNext(RouteEdge next) {
		this.next = next;
	}

	/**
	 * Sets both directions of the link unless the two edges share an id. In that case only next is
	 * set and a message is printed. A null argument throws NullPointerException. setNext never
	 * touches the other edge's antecedent.
	 */
	public void linkNext(RouteEdge next) {
		this.next = next;
		if (id != next.id) {
			next.antecedent = this;
		} else {
			System.out.println("attempt to set the antecedent edge to the same edge");
		}
	}

	public int getHeading() {
		return heading;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isTolled() {
		return tolled;
	}

	public int getSpeedLimit() {
		return speedLimit;
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	public int getWeightFactor() {
		return weightFactor;
	}

	public void setWeightFactor(int weightFactor) {
		this.weightFactor = weightFactor;
	}

	public boolean isStarted() {
		return this.started;
	}
	
	public boolean isFinished() {
		return this.finished;
	}
	
	/**
	 * markStarted and markFinished only ever set true, and nothing in this class resets them.
	 */
	public void markStarted() {
		this.started = true;
	}
	
	public void markFinished() {
		this.finished = true;
	}
}
