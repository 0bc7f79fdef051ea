/*
 * Builds Chinese route-guidance strings as chains of backslash-terminated segments, each led by a
 * step id. Keyword steps come from the inherited joinSteps, appendNamedStep and appendQuotedStep
 * helpers, while the to, enter-into and toward clauses are assembled here from an escapeRouteText
 * phrase and a sanitizeLabel label. The numeric maneuver code picks the turn or exit keyword. The
 * inherited index field switches rotary wording and whether toward labels get a leading bar.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class ChineseLanguage extends RoutingLanguage
{
	/**
	 * Matches every 0 character, not only leading ones, so removing its matches turns "102" into
	 * "12" and "0" into the empty string.
	 */
	static final Pattern	zeroPattern	= Pattern.compile("0");

	@Override
	public final String getStartPhrase()
	{
		return "到";
	}

	@Override
	public final String getUnitName()
	{
		return "往";
	}

	@Override
	public final String getDirectionName(int azimuth)
	{
		return "\"" + azimuth + "公里\"";
	}

	@Override
	public final String getOrdinal(int n)
	{
		return "\"" + n + "英里\"";
	}

	public ChineseLanguage(String nametag, int variant)
	{
		super(LangCode.ZH, nametag, variant);
	}

	@Override
	public final String getEndPhrase()
	{
		return "Linlin";
	}

	@Override
	public final String formatMerge(String exit, String onto, String ontoref)
	{
		return exit + ",\"到" + escapeRouteText(onto) + "\",\"" + sanitizeLabel(ontoref) + "\"\\";
	}

	@Override
	public final String formatDestination(String exit, String onto, String ontoref)
	{
		return exit + ",\"到往" + escapeRouteText(onto) + "方向\",\"" + sanitizeLabel(ontoref) + "\"\\";
	}

	/**
	 * Emits four segments under the same id: continue, a currentroad assignment holding the
	 * escaped road with label $currentroad, the literal phrase 行驶, and comma.
	 */
	@Override
	public final String formatTurn(String from, String to)
	{
		return from + ",continue\\" + from + ",currentroad=\"" + escapeRouteText(to) + "\",\"$currentroad\"\\" + from + ",\"行驶\"\\" + from
				+ ",comma\\";
	}

	private static String formatTo(String exit, String toName, String toRef)
	{
		return exit + ",\"到 " + escapeRouteText(toName) + "\",\"" + sanitizeLabel(toRef) + "\"\\";
	}

	private static String formatEnterInto(String exit, String ontoName, String ontoRef)
	{
		return exit + ",\"进入 " + escapeRouteText(ontoName) + "\",\"" + sanitizeLabel(ontoRef) + "\"\\";
	}

	/**
	 * Once index reaches 15 a bar is put in front of the sanitized label; below that the label
	 * stands alone.
	 */
	private String formatTowardClause(String exit, String towardName, String towardRef)
	{
		return exit + ",\"往 " + escapeRouteText(towardName) + "方向\",\"" + (index >= 15 ? "|" : "") + sanitizeLabel(towardRef) + "\"\\";
	}

	@Override
	public final String getSeparator()
	{
		return "Exit";
	}

	/**
	 * Maps the maneuver code to one turn keyword, then adds road and toward clauses. The road
	 * clause needs a non-empty toRef, but the toward clause only needs a non-null towardRef, so an
	 * empty towardRef still adds one.
	 */
	@Override
	public final String formatArrival(String stepno, String toName, String toRef, String towardName, String towardRef, boolean forkAt,
			int maneuvercode, boolean enterin, boolean stayon, String onRef, String onName)
	{
		String direction = stepno;
		String turn;
		// Outside a fork: 0 uturn, 1–2 sharpleft, 3–5 left, 6–7 slightleft, 8 straight, 9–10
		// slightright, 11–13 right, 14–15 sharpright. Codes above 15 also fall to right and
		// negatives to left. For example, 12 fails each listed test and, not being below 8,
		// becomes right.
		if (!forkAt)
		{
			if (maneuvercode == 8)
			{
				turn = "straight";
			} else if ((maneuvercode == 9) || (maneuvercode == 10))
			{
				turn = "slightright";
			} else if ((maneuvercode == 7) || (maneuvercode == 6))
			{
				turn = "slightleft";
			} else if ((maneuvercode == 14) || (maneuvercode == 15))
			{
				turn = "sharpright";
			} else if ((maneuvercode == 2) || (maneuvercode == 1))
			{
				turn = "sharpleft";
			} else if (maneuvercode == 0)
			{
				turn = "uturn";
			} else if (maneuvercode < 8)
			{
				turn = "left";
			} else
			{
				turn = "right";
			}
		} else
		{
			if (maneuvercode > 8)
			{
				turn = "forkright";
			} else if (maneuvercode < 8)
			{
				turn = "forkleft";
			} else
			{
				turn = "straight";
			}
		}
		direction = joinSteps(direction, turn);

		if (!enterin)
		{
			if ((toRef != null) && (!toRef.equals("")))
			{
				if (stayon)
				{
					direction = direction + appendNamedStep(stepno, "comma", toRef);
				} else
				{
					direction = direction + formatTo(stepno, toName, toRef);
				}
			}

			if (towardRef != null)
			{
				direction = direction + formatTowardClause(stepno, towardName, towardRef);
			}
		} else
		{
			if ((toRef != null) && (!toRef.equals("")))
			{
				direction = direction + formatEnterInto(stepno, toName, toRef);
			}
			if (towardRef != null)
			{
				direction = direction + joinSteps(stepno, "comma") + formatTowardClause(stepno, towardName, towardRef);
			}
		}

		return direction;
	}

	@Override
	public final String formatHighway(String fromId, String fromName, String exit, String towardName, String towardRef, String ramp,
			String rampName, boolean forkAt, String ontoRef, String ontoName, String ontoTowardRef, String ontoTowardName, boolean isWrong,
			boolean stayon, boolean sliproad, boolean end, int maneuvercode)
	{
		if (ontoRef == null)
		{
			ontoRef = exit;
			ontoName = fromName;
		}
		if (ontoTowardRef == null)
		{
			ontoTowardRef = towardRef;
			ontoTowardName = towardName;
		}

		String direction = "";
		if ((ramp == null) && (!sliproad))
		{
			// The keyword steps use fromId with every 0 removed, so "102" becomes "12", while the
			// stayon or goonto follow-up always uses id 0.
			String expected = zeroPattern.matcher(fromId).replaceAll("");
			direction = direction + joinSteps(expected, exitKeyword(false, maneuvercode));
			if ((ontoRef != null) && (!ontoRef.equals("")))
			{
				if (stayon)
				{
					direction = direction + joinSteps(expected, "=tostayon");
					direction = direction + joinSteps("0", "=stayon");
				} else
				{
					direction = direction + joinSteps(expected, "=togoonto");
					direction = direction + joinSteps("0", "=goonto");
				}

				direction = direction + appendQuotedStep(fromId, ontoName, ontoRef);
			}
		} else
		{
			// With end set, the keyword comes from the exit-only table and the road is named as an
			// exit (至 … 出口); otherwise the road is entered. Either way the road phrase is skipped
			// when its ref equals the toward ref, so one ref is not read twice.
			if (end)
			{
				direction = direction + joinSteps(fromId, exitKeyword(true, maneuvercode));
				if ((ontoRef != null) && (!ontoRef.equals("")) && (!ontoRef.equals(ontoTowardRef)))
				{
					direction = direction + fromId + ",\"至 " + escapeRouteText(ontoName) + "出口\",\"" + sanitizeLabel(ontoRef) + "\"\\";
				}
			} else
			{
				direction = direction + joinSteps(fromId, exitKeyword(false, maneuvercode));
				if ((ontoRef != null) && (!ontoRef.equals("")) && (!ontoRef.equals(ontoTowardRef)))
				{
					direction = direction + formatEnterInto(fromId, ontoName, ontoRef);
				}
			}
		}

		if ((ontoTowardRef != null) && (!ontoTowardRef.equals("")))
		{
			direction = direction + joinSteps(fromId, "comma") + formatTowardClause(fromId, ontoTowardName, ontoTowardRef);
		}

		// When exit appears past the first character, as in exitright or taketheexit after the
		// step id, a step-0 now segment is put in front; a match at position 0 does not count.
		if (direction.indexOf("exit") > 0)
		{
			direction = "0,now\\" + direction;
		}
		return direction;
	}

	/**
	 * With exitonly set, only the side of 8 counts: above is exitright, below is exitleft, and 8
	 * is taketheexit. Otherwise 0 is uturn, 11–15 right and 1–5 left. The rest keep to a side, so
	 * 10 or 16 gives keepright, 7 or a negative gives keepleft, and 8 is straight.
	 */
	private static String exitKeyword(boolean exitonly, int maneuvercode)
	{
		if (exitonly)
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
		String r = appendNamedStep("0", "startnav", "路径导航开始");
		if ((name != null) && (!name.equals("")))
		{
			// Names that begin with :EX/ and run past those four characters are left out, while a
			// name of exactly :EX/ is still spoken. The phrase uses pronun and the label uses
			// name.
			if ((name.length() <= 4) || (!name.substring(0, 4).equals(":EX/")))
			{
				r = r + appendNamedStep("0", "\"前往 " + escapeRouteText(pronun) + "\"", "前往" + name);
			}
		}

		if ((towardClause != null) && (!towardClause.equals("")))
		{
			r = r + joinSteps("0", "comma");
			r = r + joinSteps("0", "\"" + escapeRouteText(towardClause) + " 方向\"");
		}

		return r;
	}

	private static String sideOfRoad(int sideOfRoad)
	{
		if (sideOfRoad == 4)
		{
			return "在左边";
		}
		if (sideOfRoad == 12)
		{
			return "在右边";
		}
		return "";
	}

	/**
	 * Sides 4 and 12 read the destination and then the side, both under the given distance id. Any
	 * other side reads youwill under the distance with every 0 removed, so "0" yields an empty id,
	 * then youhave under id 0, then the destination.
	 */
	@Override
	public final String formatExit(int sideOfRoad, String distance)
	{
		String r = "";

		String trimmed = zeroPattern.matcher(distance).replaceAll("");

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

	/**
	 * Straight-through rotaries use the rotthru keyword once index exceeds 12 and a spelled-out
	 * phrase otherwise. Other rotaries read rotary and then o plus the exit number, so 3 gives o3.
	 * The toward clause is skipped when its ref is empty or equals onroadref.
	 */
	@Override
	public final String formatRamp(String exit, String onroad, String onroadref, String towardClause, String towardRef, int rotary_exitnumber, boolean straightthru)
	{
		String direction = "";
		if (straightthru)
		{
			if (index > 12)
			{
				direction = direction + joinSteps(exit, "rotthru");
			} else
			{
				direction = direction + exit + ",\"继续直行穿过环岛\"\\";
			}

			if ((onroadref != null) && (!onroadref.equals("")))
			{
				direction = direction + formatTo(exit, onroad, onroadref);
			}

			if ((towardRef != null) && (!towardRef.equals("")) && (!towardRef.equals(onroadref)))
			{
				direction = direction + formatTowardClause(exit, towardClause, towardRef);
			}
		} else
		{
			direction = direction + joinSteps(exit, "rotary");
			direction = direction + joinSteps(exit, "o" + rotary_exitnumber);

			if ((onroadref != null) && (!onroadref.equals("")))
			{
				direction = direction + formatTo(exit, onroad, onroadref);
			}
			if ((towardRef != null) && (!towardRef.equals("")) && (!towardRef.equals(onroadref)))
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
		// Builds English wording only when langCode is EN and returns the empty string for any
		// other code. Without merging, lane -1 with lanecount 2 gives "using the left 2 lanes" and
		// lane 3 gives "using the lane 2 from the right". With merging, a positive lanechange
		// merges left and a negative one right, and forexit or a zero change yields nothing.
		String r = "";
		if (langCode == LangCode.EN)
		{
			if (!doMerging)
			{
				r = r + "using the ";
				if (forexit)
				{
					r = r + "upcoming ";
				}
				if (lane != 0)
				{
					if (Math.abs(lane) == 2)
					{
						r = r + "lane one from the ";
					} else if (Math.abs(lane) > 2)
					{
						r = r + "lane " + (Math.abs(lane) - 1) + " from the ";
					}
				}
				if (lane < 0)
				{
					r = r + "left";
				} else if (lane > 0)
				{
					r = r + "right";
				} else if (lane == 0)
				{
					r = r + "middle";
				}

				if (Math.abs(lane) < 2)
				{
					if (Math.abs(lanecount) == 1)
					{
						r = r + " lane";
					} else
					{
						r = r + " " + lanecount + " lanes";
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
		}
		return r;
	}

	@Override
	public final String formatKeep(String through, String lengthN, String lengthU, String towards)
	{
		return nullToEmpty(through) + nullToEmpty(lengthN) + nullToEmpty(lengthU) + nullToEmpty(towards);
	}
}
