/*
 * Builds English route-guidance strings as chains of backslash-terminated segments, each led by a
 * step id. These mix keyword steps from the inherited joinSteps, appendNamedStep and
 * appendQuotedStep helpers with quoted phrase-and-label pairs assembled here through
 * escapeRouteText and sanitizeLabel. The numeric maneuver code picks turn, keep and exit keywords,
 * and the inherited index field switches rotary wording and a leading bar in toward labels.
 * formatHighway also strips a leading ANSCHLUSSSTELLE prefix from the onto road and folds that
 * road into the exit announcement.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class EnglishLanguage extends RoutingLanguage
{
	/**
	 * Anchored at the start and case-insensitive, so only a leading prefix followed by one space
	 * is removed.
	 */
	static final Pattern	stationPrefixPattern	= Pattern.compile("^(?i:ANSCHLUSSSTELLE) ");
	static final Pattern	zeroPattern				= Pattern.compile("0");

	@Override
	public final String getStartPhrase()
	{
		return "on";
	}

	@Override
	public final String getUnitName()
	{
		return "toward";
	}

	@Override
	public final String getDirectionName(int azimuth)
	{
		return "\"for " + azimuth + " kilometers\"";
	}

	@Override
	public final String getOrdinal(int n)
	{
		return "\"for " + n + " miles\"";
	}

	public EnglishLanguage(String nametag, int variant)
	{
		super(LangCode.EN, nametag, variant);
	}

	@Override
	public final String getEndPhrase()
	{
		return "Allison";
	}

	@Override
	public final String formatMerge(String exit, String onto, String ontoref)
	{
		return exit + ",\"Exit to " + escapeRouteText(onto) + "\",\"" + sanitizeLabel(ontoref) + "\"\\";
	}

	@Override
	public final String formatDestination(String exit, String onto, String ontoref)
	{
		return exit + ",\"Exit toward " + escapeRouteText(onto) + "\",\"" + sanitizeLabel(ontoref) + "\"\\";
	}

	@Override
	public final String formatTurn(String exit, String onto)
	{
		// Emits three segments under one id: continue with the phrase Stay on, a currentroad
		// assignment labelled $currentroad, and comma.
		return exit + ",continue,\"Stay on\"\\" + exit + ",currentroad=\"" + escapeRouteText(onto) + "\",\"$currentroad\"\\" + exit + ",comma\\";
	}

	private static String formatOnClause(String exit, String onName, String onRef)
	{
		return exit + ",\"on " + escapeRouteText(onName) + "\",\"" + sanitizeLabel(onRef) + "\"\\";
	}

	/**
	 * Once index reaches 15 a bar precedes the sanitized label.
	 */
	private String formatTowardClause(String exit, String towardName, String towardRef)
	{
		return exit + ",\"toward " + escapeRouteText(towardName) + "\",\"" + (index >= 15 ? "|" : "") + sanitizeLabel(towardRef) + "\"\\";
	}

	@Override
	public final String getSeparator()
	{
		return "Exit";
	}

	/**
	 * Maps the maneuver code to a turn keyword, then adds road and toward clauses. An empty
	 * ontoref skips the road clause, while towardRef is only checked for null.
	 */
	@Override
	public final String formatArrival(String from, String onto, String ontoref, String towardName, String towardRef, boolean forkAt,
			int maneuvercode, boolean enterin, boolean stayon, String ontoTowardRef, String ontoTowardName)
	{
		String turnDir = from;

		String direction;
		// Outside a fork: 0 uturn, 1–2 sharpleft, 3–5 left, 6–7 slightleft, 8 straight, 9–10
		// slightright, 11–13 right, 14–15 sharpright, with codes above 15 also right. At a fork
		// only the side of 8 counts.
		if (!forkAt)
		{
			if (maneuvercode == 8)
			{
				direction = "straight";
			} else if ((maneuvercode == 9) || (maneuvercode == 10))
			{
				direction = "slightright";
			} else if ((maneuvercode == 7) || (maneuvercode == 6))
			{
				direction = "slightleft";
			} else if ((maneuvercode == 14) || (maneuvercode == 15))
			{
				direction = "sharpright";
			} else if ((maneuvercode == 2) || (maneuvercode == 1))
			{
				direction = "sharpleft";
			} else if (maneuvercode == 0)
			{
				direction = "uturn";
			} else if (maneuvercode < 8)
			{
				direction = "left";
			} else
			{
				direction = "right";
			}
		} else
		{
			if (maneuvercode > 8)
			{
				direction = "forkright";
			} else if (maneuvercode < 8)
			{
				direction = "forkleft";
			} else
			{
				direction = "straight";
			}
		}
		turnDir = joinSteps(turnDir, direction);

		if (!enterin)
		{
			if ((ontoref != null) && (!ontoref.equals("")))
			{
				if (stayon)
				{
					turnDir = turnDir + joinSteps(from, "=tostayon");
					turnDir = turnDir + appendQuotedStep(from, onto, ontoref);
				} else
				{
					// A distinct onto-toward ref joins the road phrase and label. For example,
					// onto Main St, ref A1, toward name Oak and toward ref B9 give the phrase on
					// Main St: Oak and the label A1 B9 before escaping; a null toward name drops
					// only the name part.
					if ((ontoTowardRef != null) && (!ontoTowardRef.equals(ontoref)))
					{
						turnDir = turnDir + from + ",\"on " + escapeRouteText(onto) + (ontoTowardName == null ? "" : ": " + escapeRouteText(ontoTowardName))
								+ "\",\"" + sanitizeLabel(ontoref) + (ontoTowardRef == null ? "" : " " + sanitizeLabel(ontoTowardRef)) + "\"\\";
					} else
					{
						turnDir = turnDir + formatOnClause(from, onto, ontoref);
					}
				}
			}

			if (towardRef != null)
			{
				turnDir = turnDir + formatTowardClause(from, towardName, towardRef);
			}
		}
		// EnterIn == true
		else
		{
			if ((ontoref != null) && (!ontoref.equals("")))
			{
				// When entering, a known onto-toward pair replaces the road being entered; with no
				// onto ref an onramp step is read instead.
				if (ontoTowardRef != null)
				{
					onto = ontoTowardName;
					ontoref = ontoTowardRef;
				}
				turnDir = turnDir + (ontoref == null ? "" : from + ",\"onto " + escapeRouteText(onto) + "\",\"" + sanitizeLabel(ontoref) + "\"\\");
			} else
			{
				turnDir = turnDir + joinSteps(from, "onramp");
			}

			if (towardRef != null)
			{
				turnDir = turnDir + joinSteps(from, "comma") + formatTowardClause(from, towardName, towardRef);
			}
		}
		return turnDir;
	}

	/**
	 * Null onto values default to ref and name, and a null onto-toward pair defaults to the toward
	 * pair. Without an exit and outside a sliproad it speaks a keep or turn keyword with stay-on
	 * or go-onto steps. Otherwise it announces the exit and, unless the road was linked to the
	 * exit, an onto phrase, then any toward clause.
	 */
	@Override
	public final String formatHighway(String step, String name, String ref, String towardName, String towardRef, String exit, String onRoad, boolean isFork,
			String ontoRef, String ontoName, String ontoTowardRef, String ontoTowardName, boolean isPartExit, boolean sharedRampInexitonly,
			boolean sliproad, boolean end, int maneuvercode)
	{
		if (ontoRef == null)
		{
			ontoRef = ref;
			ontoName = name;
		}
		if (ontoTowardRef == null)
		{
			ontoTowardRef = towardRef;
			ontoTowardName = towardName;
		}

		// a junction-prefixed target is named together with the exit instead of as a separate "onto" phrase
		boolean linked = false;
		// The match is case-sensitive and needs the uppercase prefix followed by a space. The
		// stripping pattern ignores case, but it only runs after this match. ontoName is stripped
		// only when it is present.
		if (ontoRef != null && ontoRef.matches("ANSCHLUSSSTELLE .*"))
		{
			ontoRef = stationPrefixPattern.matcher(ontoRef).replaceAll("");
			if (ontoName != null)
				ontoName = stationPrefixPattern.matcher(ontoName).replaceAll("");
			linked = true;
		}

		String direction = "";
		if ((exit == null) && (!sliproad))
		{
			// Every 0 is removed from step for these keyword steps, so "102" becomes "12", while
			// the stay-on and go-onto follow-ups use id 0.
			String expected = zeroPattern.matcher(step).replaceAll("");
			direction = direction + joinSteps(expected, exitKeyword(false, false, maneuvercode));
			if ((ontoRef != null) && (!ontoRef.equals("")))
			{
				if (sharedRampInexitonly)
				{
					direction = direction + joinSteps(expected, "=tostayon");
					direction = direction + joinSteps("0", "=stayon");
				} else
				{
					direction = direction + joinSteps(expected, "=togoonto");
					direction = direction + joinSteps("0", "=goonto");
				}
				direction = direction + appendQuotedStep(step, ontoName, ontoRef);
			}
		} else
		{
			if (exit != null)
			{
				// A part exit keeps the plain keyword and reads Exit plus the exit as its label. A
				// full exit reads the take-exit step, the linked road if any, the sanitized onRoad
				// with the exit as label at a fork, and finally the side keyword, which is empty
				// for code 8.
				if (isPartExit)
				{
					direction = direction + joinSteps(step, exitKeyword(false, false, maneuvercode));
					direction = direction + appendNamedStep(step, "comma", "Exit " + exit);
				} else
				{
					direction = direction + appendNamedStep(step, "taketheexit=takeexit", "Exit");
					if (linked && ontoRef != null && !ontoRef.equals(""))
					{
						direction = direction + appendQuotedStep(step, ontoName, ontoRef);
					}
					if (isFork)
					{
						direction = direction + appendNamedStep(step, "\"" + sanitizeLabel(onRoad) + "\"", exit);
					}
					direction = direction + joinSteps(step, exitKeyword(true, true, maneuvercode));
				}
			} else if (end)
			{
				direction = direction + joinSteps(step, exitKeyword(true, false, maneuvercode));
			} else
			{
				direction = direction + joinSteps(step, exitKeyword(false, false, maneuvercode));
			}
			if (!linked)
			{
				if ((ontoRef != null) && (!ontoRef.equals("")))
				{
					direction = direction + step + ",\"onto " + escapeRouteText(ontoName) + "\",\"" + sanitizeLabel(ontoRef) + "\"\\";
				}
			}
		}

		// Any non-null onto-toward ref, even an empty one, adds a comma step and a toward clause.
		if (ontoTowardRef != null)
		{
			direction = direction + joinSteps(step, "comma");
			// When the onto-toward ref differs from the plain toward ref, both are read. For
			// example, Springfield A3 and Oak B9 give the phrase toward Springfield: Oak and the
			// label A3 B9 before escaping. With a null towardRef only the onto-toward pair
			// appears, and index 15 or more puts the bar before the last ref.
			if (!ontoTowardRef.equals(towardRef))
			{
				direction = direction + ((ontoTowardRef == null) ? "" : step
						+ ",\"toward "
						+ ((towardRef == null) ? "" : escapeRouteText(towardName) + ": ")
						+ escapeRouteText(ontoTowardName)
						+ "\",\""
						+ ((towardRef == null) ? "" : escapeRouteText(towardRef) + " ")
						+ (index >= 15 ? "|" : "") + sanitizeLabel((ontoTowardRef == null) ? towardRef : ontoTowardRef) + "\"\\");
			} else
			{
				direction = direction + formatTowardClause(step, ontoTowardName, ontoTowardRef);
			}
		}

		return direction;
	}

	/**
	 * With isExitOnly, the side of 8 decides: isLink gives ontheright, ontheleft or empty, and
	 * otherwise it is exitright, exitleft or taketheexit. Without it, 0 is uturn, 11–15 right and
	 * 1–5 left. Codes 9–10 and above 15 give keepright, 6–7 and negatives give keepleft, and 8
	 * gives straight.
	 */
	private static String exitKeyword(boolean isExitOnly, boolean isLink, int maneuvercode)
	{
		if (isExitOnly)
		{
			if (isLink)
			{
				if (maneuvercode > 8)
				{
					return "ontheright";
				} else if (maneuvercode < 8)
				{
					return "ontheleft";
				} else
				{
					return "";
				}
			} else
			{
				if (maneuvercode > 8)
				{
					return "exitright";
				} else if (maneuvercode < 8)
				{
					return "exitleft";
				} else
				{
					return "taketheexit";
				}
			}
		} else if (maneuvercode == 0)
		{
			return "uturn";
		} else if ((maneuvercode > 10) && (maneuvercode < 16))
		{
			return "right";
		} else if ((maneuvercode > 0) && (maneuvercode < 6))
		{
			return "left";
		} else if (maneuvercode > 8)
		{
			return "keepright";
		} else if (maneuvercode < 8)
		{
			return "keepleft";
		} else
		{
			return "straight";
		}
	}

	/**
	 * Formats the road.
	 * 
	 * @param bearing
	 *            the bearing
	 * @param name
	 *            the name
	 * @param towardClause
	 *            the toward clause
	 * @return the string
	 */
	@Override
	public final String formatRoad(Double bearing, String name, String pronun, String towardClause)
	{
		String r = "";
		// Buckets the bearing into eight 45-degree sectors centred on the compass points, with
		// each lower threshold overriding the last. So 100 stops at E and yields key ce with label
		// E, while 350, any value of 337.5 or more, and any negative value stay N.
		if (bearing != null)
		{
			String sign = "N";
			String signx = "n";
			if (bearing < 337.5)
			{
				sign = "NW";
				signx = "nw";
			}
			if (bearing < 292.5)
			{
				sign = "W";
				signx = "w";
			}
			if (bearing < 247.5)
			{
				sign = "SW";
				signx = "sw";
			}
			if (bearing < 202.5)
			{
				sign = "S";
				signx = "s";
			}
			if (bearing < 157.5)
			{
				sign = "SE";
				signx = "se";
			}
			if (bearing < 112.5)
			{
				sign = "E";
				signx = "e";
			}
			if (bearing < 67.5)
			{
				sign = "NE";
				signx = "ne";
			}
			if (bearing < 22.5)
			{
				sign = "N";
				signx = "n";
			}
			r = appendNamedStep("0", "c" + signx, sign);
		}
		if ((name != null) && (!name.equals("")))
		{
			// Names starting with :EX/ and longer than those four characters are skipped; the
			// phrase speaks pronun while the label shows name.
			if ((name.length() <= 4) || (!name.substring(0, 4).equals(":EX/")))
			{
				r = r + appendNamedStep("0", "\"on " + escapeRouteText(pronun) + "\"", "on " + name);
			}
		}

		if ((towardClause != null) && (!towardClause.equals("")))
		{
			r = r + joinSteps("0", "comma");
			r = r + joinSteps("0", "\"toward " + escapeRouteText(towardClause) + "\"");
		}

		r = r + joinSteps("0", "");
		return r;

	}

	private static String sideOfRoad(int sideOfRoad)
	{
		if (sideOfRoad == 4)
		{
			return "on the left";
		}
		if (sideOfRoad == 12)
		{
			return "on the right";
		}
		return "";
	}

	/**
	 * Formats the exit.
	 * 
	 * @param distance
	 *            the distance
	 * @param sideOfRoad
	 *            the side of road
	 * @return the string
	 */
	@Override
	public final String formatExit(int sideOfRoad, String distance)
	{
		String r = "";

		String trimmed = zeroPattern.matcher(distance).replaceAll("");

		// Sides 4 and 12 read the destination and the side under the given distance id. Any other
		// side reads youwill under the distance with every 0 removed, then youhave under id 0,
		// then the destination.
		if (sideOfRoad == 4)
		{
			r = r + appendNamedStep(distance, "destination", "$destination");
			r = r + appendNamedStep(distance, "isleft", sideOfRoad(sideOfRoad));
		} else
		{
			if (sideOfRoad == 12)
			{
				r = r + appendNamedStep(distance, "destination", "$destination");
				r = r + appendNamedStep(distance, "isright", sideOfRoad(sideOfRoad));
			} else
			{
				r = r + joinSteps(trimmed, "youwill");
				r = r + joinSteps("0", "youhave");
				r = r + appendNamedStep(distance, "destination", "$destination");
			}
		}
		return r;
	}

	@Override
	public final String formatRamp(String exit, String onType, String onref, String towardClause, String towardRef, int rotary_exitnumber,
			boolean straightthru)
	{
		String direction = "";
		if (straightthru)
		{
			// Straight through a rotary, index above 12 selects the rotthru keyword instead of the
			// spelled-out phrase. Other rotaries read rotary and then o plus the exit number, so
			// exit 2 gives o2. The toward clause is skipped when its ref is empty or equals onref.
			if (index > 12)
			{
				direction = direction + joinSteps(exit, "rotthru");
			} else
			{
				direction = direction + exit + ",\"continue straight through the roundabout\"\\";
			}

			if ((onref != null) && (!onref.equals("")))
			{
				direction = direction + formatOnClause(exit, onType, onref);
			}

			if ((towardRef != null) && (!towardRef.equals("")) && (!towardRef.equals(onref)))
			{
				direction = direction + formatTowardClause(exit, towardClause, towardRef);
			}
		} else
		{

			direction = direction + joinSteps(exit, "rotary");
			direction = direction + joinSteps(exit, "o" + rotary_exitnumber);

			if ((onref != null) && (!onref.equals("")))
			{
				direction = direction + formatOnClause(exit, onType, onref);
			}
			if ((towardRef != null) && (!towardRef.equals("")) && (!towardRef.equals(onref)))
			{
				direction = direction + formatTowardClause(exit, towardClause, towardRef);
			}
		}
		return direction;
	}

	// Describes which lane to use, or how many lanes to merge across.
	@Override
	public final String formatStep(int lane, int lanecount, int lanechange, boolean forexit, boolean doMerging, boolean stayInLane)
	{
		// Without merging, a lane past the outer one puts the lane count before its position: lane
		// 2 with lanecount 1 gives "using the lane one from the right ", and lane -1 with
		// lanecount 2 gives "using the left 2 lanes". With merging, lanechange -1 without
		// stayInLane gives "and then merge right one lane", and forexit or a zero change gives the
		// empty string.
		String r = "";
		if (!doMerging)
		{
			r = r + "using the ";
			if (forexit)
			{
				r = r + "upcoming ";
			}
			if (Math.abs(lane) >= 2)
			{
				if (Math.abs(lanecount) == 1)
				{
					r = r + "lane";
				} else
				{
					r = r + lanecount + " lanes";
				}

				if (Math.abs(lane) == 2)
				{
					r = r + " one from the ";
				} else if (Math.abs(lane) > 2)
				{
					r = r + " lane " + (Math.abs(lane) - 1) + " from the ";
				}
			}

			if (lane < 0)
			{
				r = r + "left ";
			} else if (lane > 0)
			{
				r = r + "right ";
			} else if (lane == 0)
			{
				r = r + "middle ";
			}

			if (Math.abs(lane) < 2)
			{
				if (Math.abs(lanecount) == 1)
				{
					r = r + "lane";
				} else
				{
					r = r + lanecount + " lanes";
				}
			}
		} else
		{
			if ((!forexit) && (lanechange != 0))
			{
				if (stayInLane)
				{
					r = r + "by first merging ";
				} else
				{
					r = r + "and then merge ";
				}
				if (lanechange > 0)
				{
					r = r + "left ";
				} else if (lanechange < 0)
				{
					r = r + "right ";
				}
				if (Math.abs(lanechange) == 1)
				{
					r = r + "one lane";
				} else
				{
					r = r + Math.abs(lanechange) + " lanes";
				}
			}
		}
		return r;
	}

	@Override
	public final String formatKeep(String through, String lengthN, String lengthU, String towards)
	{
		return nullToEmpty(through) + nullToEmpty(lengthN) + nullToEmpty(lengthU) + nullToEmpty(towards);
	}
}
