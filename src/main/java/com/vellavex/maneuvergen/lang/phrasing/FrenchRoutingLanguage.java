/*
 * Builds French maneuver phrases as concatenated strings. Some fragments are built directly as the
 * caller's prefix, a comma, quoted text and a quoted label, ended by a backslash; the rest come
 * from the inherited joinSteps, appendQuotedStep and appendNamedStep helpers. Turn types are
 * integers centred on 8: values above 8 give right-hand phrases and values below 8 give left-hand
 * ones. The inherited index field switches some output forms. The only state is what the
 * constructor passes to the superclass.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

/** French routing phrase generator. */
public final class FrenchRoutingLanguage extends RoutingLanguage {
	/**
	 * Matches "ANSCHLUSSSTELLE " case-insensitively, only at the start of the string;
	 * formatHighway uses it to strip that prefix from the waypoint ref and name.
	 */
	static final Pattern interchangePattern = Pattern.compile("^(?i:ANSCHLUSSSTELLE) ");
	/**
	 * Removes every "0" in the string, not just a leading one; for example, "102" becomes "12".
	 */
	static final Pattern zeroPattern = Pattern.compile("0");

	/**
	 * t and v go to the superclass unchanged, together with the fixed LangCode.FR.
	 */
	public FrenchRoutingLanguage(final String t, final int v) {
		super(LangCode.FR, t, v);
	}

	@Override
	public final String getEndPhrase() {
		return "Allison";
	}

	@Override
	public final String getDirectionName(final int distMeters) {
		// The number is inserted as given, with no conversion; for example, 3 gives "pendant 3
		// kilomètres", wrapped in literal double quotes.
		return "\"pendant " + distMeters + " kilomètres\"";
	}

	@Override
	public final String getOrdinal(final int value) {
		return "\"pendant " + value + " miles\"";
	}

	@Override
	public final String formatMerge(final String prefix, final String nameTo, final String refTo) {
		String s = prefix;
		// formatDestination below builds a fragment of exactly the same shape from its own
		// arguments.
		s += (",\"Sortez à " + escapeRouteText(nameTo) + "\",\"" + sanitizeLabel(refTo) + "\"\\");
		return s;
	}

	@Override
	public final String formatDestination(final String prefix, final String finalName, final String finalRef) {
		String s = prefix;
		s += (",\"Sortez à " + escapeRouteText(finalName) + "\",\"" + sanitizeLabel(finalRef) + "\"\\");
		return s;
	}

	@Override
	public final String formatTurn(final String prefix, final String nameTo) {
		// Emits three steps with the same prefix; the second binds the escaped road name to
		// currentroad and then refers to it as $currentroad.
		String s = "";
		s += prefix + ",continue,\"Restez\"\\";
		s += prefix + ",currentroad=\"" + escapeRouteText(nameTo) + "\",\"$currentroad\"\\";
		s += prefix + ",comma\\";
		return s;
	}

	private static String towardClause(final String prefix, final String nameTo, final String refTo) {
		String s = prefix;
		s += (",\"à " + escapeRouteText(nameTo) + "\",\"" + sanitizeLabel(refTo) + "\"\\");
		return s;
	}

	private String versClause(final String prefix, final String nameTo, final String refTo) {
		String s = prefix;
		// When the inherited index is 15 or more, a "|" is placed before the sanitized label.
		s += (",\"vers " + escapeRouteText(nameTo) + "\",\"" + (index >= 15 ? "|" : "") + sanitizeLabel(refTo)
				+ "\"\\");
		return s;
	}

	@Override
	public final String getSeparator() {
		return "Sortez";
	}

	@Override
	public final String getStartPhrase() {
		return "à";
	}

	@Override
	public final String getUnitName() {
		return "vers";
	}

	@Override
	public final String formatArrival(final String prefix, final String nameTo, final String refTo,
			final String nameWayPoint, final String refWayPoint, final boolean forkLeft, final int turnType,
			final boolean onRamp, final boolean continuation, final String refTo2, final String nameTo2) {
		String s = "";
		String turnName;
		// A fork has only three outcomes: above 8 gives forkright, below 8 gives forkleft, and
		// exactly 8 gives straight.
		if (forkLeft) {
			turnName = turnType > 8 ? "forkright" : (turnType < 8 ? "forkleft" : "straight");
		} else {
			// Checked in order: 8 straight, 9–10 slightright, 6–7 slightleft, 14–15 sharpright,
			// 1–2 sharpleft, 0 uturn, and otherwise left below 8 or right above it; for example,
			// 12 gives right and 4 gives left.
			turnName = (turnType == 8 ? "straight"
					: ((turnType == 9) || (turnType == 10) ? "slightright"
							: ((turnType == 7) || (turnType == 6) ? "slightleft"
									: ((turnType == 14) || (turnType == 15) ? "sharpright"
											: ((turnType == 2) || (turnType == 1) ? "sharpleft"
													: (turnType == 0 ? "uturn" : turnType < 8 ? "left" : "right"))))));
		}
		s += joinSteps(prefix, turnName);
		if (!onRamp) {
			if ((refTo != null) && !refTo.equals("")) {
				if (continuation) {
					s += joinSteps(prefix, "=tostayon");
					s += appendQuotedStep(prefix, nameTo, refTo);
				} else {
					// When there is no second ref, or it repeats refTo, one "à" clause is used;
					// otherwise the names are joined by ": " and the refs by a space, and nameTo2
					// is included only if it is non-null.
					if ((refTo2 == null) || refTo2.equals(refTo)) {
						s += towardClause(prefix, nameTo, refTo);
					} else {
						s += (prefix + ",\"à " + escapeRouteText(nameTo)
								+ (nameTo2 == null ? "" : ": " + escapeRouteText(nameTo2)) + "\",\""
								+ sanitizeLabel(refTo) + (refTo2 == null ? "" : " " + sanitizeLabel(refTo2))
								+ "\"\\");
					}
				}
			}
			// The waypoint clause does not depend on refTo being present.
			if (refWayPoint != null) {
				s += versClause(prefix, nameWayPoint, refWayPoint);
			}
		} else {
			if ((refTo != null) && !refTo.equals("")) {
				// On a ramp, the "sur" clause uses refTo2 and nameTo2 when refTo2 is given, and
				// refTo and nameTo otherwise.
				s += (refTo2 == null ? refTo : refTo2) == null ? ""
						: (prefix + ",\"sur " + escapeRouteText(refTo2 == null ? nameTo : nameTo2) + "\",\""
								+ sanitizeLabel(refTo2 == null ? refTo : refTo2) + "\"\\");
			} else {
				s += joinSteps(prefix, "onramp");
			}
			if (refWayPoint != null) {
				// Only the ramp branch adds a comma step before the waypoint clause.
				s += joinSteps(prefix, "comma");
				s += versClause(prefix, nameWayPoint, refWayPoint);
			}
		}
		return s;
	}

	private static String exitDirection(final boolean isramp, final boolean freeway, final int turnType) {
		// With isramp and freeway, the result is ontheright or ontheleft, or empty at 8. With
		// isramp alone, it is exitright, exitleft or taketheexit. Otherwise: 0 gives uturn, 11–15
		// right, 1–5 left, and the rest keepleft, straight or keepright; for example, 7 gives
		// keepleft and 16 gives keepright.
		return isramp ? (freeway ? (turnType > 8 ? "ontheright" : (turnType < 8 ? "ontheleft" : "")) : //
				turnType > 8 ? "exitright" : (turnType < 8 ? "exitleft" : "taketheexit")) : //
				turnType == 0 ? "uturn" : //
						turnType > 10 && turnType < 16 ? "right" : //
								(turnType > 0 && turnType < 6 ? "left" : //
										turnType > 8 ? "keepright" : (turnType < 8 ? "keepleft" : "straight"));
	}

	@Override
	public final String formatHighway(final String prefix, final String nameFrom, final String refFrom,
			final String nameTo, final String refTo, final String signName, final String freeWayName,
			final boolean onRamp, String refWayPoint, String nameWayPoint, String refTo2, String nameTo2,
			final boolean isramp, final boolean continuation, final boolean freeway, final boolean truck,
			final int turnType) {
		// A missing waypoint falls back to the from road. A missing second destination falls back
		// to the first, so afterwards refTo2 is null only if refTo is null.
		if (refWayPoint == null) {
			refWayPoint = refFrom;
			nameWayPoint = nameFrom;
		}
		if (refTo2 == null) {
			refTo2 = refTo;
			nameTo2 = nameTo;
		}
		// check German interchange format
		boolean watchThis;
		// The matches test needs the upper-case prefix. watchThis records the stripped interchange
		// form, which moves the waypoint clause to the signed-exit branch and suppresses the "sur"
		// clause further down.
		if ((refWayPoint != null) && refWayPoint.matches("ANSCHLUSSSTELLE .*")) {
			refWayPoint = interchangePattern.matcher(refWayPoint).replaceAll("");
			nameWayPoint = interchangePattern.matcher(nameWayPoint).replaceAll("");
			watchThis = true;
		} else {
			watchThis = false;
		}
		String s = "";
		if ((signName == null) && !freeway) {
			// Plain steps here use the prefix with its zeros removed, while the stayon and goonto
			// steps always use the literal prefix "0".
			final String shortPrefix = zeroPattern.matcher(prefix).replaceAll("");
			s += joinSteps(shortPrefix, exitDirection(false, false, turnType));
			if ((refWayPoint != null) && !refWayPoint.equals("")) {
				// A continuation uses the stay-on tokens; any other case uses the go-onto tokens.
				if (continuation) {
					s += joinSteps(shortPrefix, "=tostayon");
					s += joinSteps("0", "=stayon");
				} else {
					s += joinSteps(shortPrefix, "=togoonto");
					s += joinSteps("0", "=goonto");
				}
				s += appendQuotedStep(prefix, nameWayPoint, refWayPoint);
			}
		} else {
			if (signName != null) {
				// A signed ramp reads as an ordinary turn followed by a comma step carrying
				// "Sortez " plus the sign name.
				if (isramp) {
					s += joinSteps(prefix, exitDirection(false, false, turnType));
					s += appendNamedStep(prefix, "comma", "Sortez " + signName);
				} else {
					s += appendNamedStep(prefix, "taketheexit=takeexit", "Sortez");
					if ((watchThis) && (refWayPoint != null) && !refWayPoint.equals("")) {
						s += appendQuotedStep(prefix, nameWayPoint, refWayPoint);
					}
					if (onRamp) {
						// The freeway name becomes the quoted step token, and the sign name is
						// passed alongside it.
						s += appendNamedStep(prefix, "\"" + sanitizeLabel(freeWayName) + "\"", signName);
					}
					// exitDirection(true, true, ...) gives ontheright or ontheleft, or an empty
					// step for turn type 8.
					s += joinSteps(prefix, exitDirection(true, true, turnType));
				}
			} else if (truck) {
				// A truck with no sign gets the exit forms: exitright, exitleft or taketheexit.
				s += joinSteps(prefix, exitDirection(true, false, turnType));
			} else {
				s += joinSteps(prefix, exitDirection(false, false, turnType));
			}
			if (!watchThis && (refWayPoint != null) && !refWayPoint.equals("")) {
				s += (prefix + ",\"sur " + escapeRouteText(nameWayPoint) + "\",\"" + sanitizeLabel(refWayPoint) + "\"\\");
			}
		}
		if (refTo2 != null) {
			s += joinSteps(prefix, "comma");
			if (!refTo2.equals(refTo)) {
				// When refTo is present, its name and ref are both placed before those of the
				// second destination; for example, names A and B give "vers A: B".
				final boolean showRefToRoad = refTo != null;
				s += (refTo2 == null ? ""
						: (prefix + ",\"vers " + (showRefToRoad ? escapeRouteText(nameTo) + ": " : "")
								+ escapeRouteText(nameTo2) + "\",\""
								+ (showRefToRoad ? escapeRouteText(refTo) + " " : "")
								+ (index >= 15 ? "|" : "") + sanitizeLabel(refTo2) + "\"\\"));
			} else {
				// This branch is reached when the second destination equals the first, which
				// includes the fallback above.
				s += versClause(prefix, nameTo2, refTo2);
			}
		}
		return s;
	}

	@Override
	public final String formatRoad(final Double value, final String refFrom, final String nameFrom, final String refTo) {
		String s = "";
		// Each lower threshold overwrites the previous one, so the smallest bound above the value
		// decides. For example, 100 passes every test down to 112.5, fails 67.5, and gives E.
		// Values of 337.5 or more, and values below 22.5, give N.
		if (value != null) {
			String dirEng = "N";
			String cardinalDir = "n";
			if (value < 337.5) {
				dirEng = "NW";
				cardinalDir = "nw";
			}
			if (value < 292.5) {
				dirEng = "W";
				cardinalDir = "w";
			}
			if (value < 247.5) {
				dirEng = "SW";
				cardinalDir = "sw";
			}
			if (value < 202.5) {
				dirEng = "S";
				cardinalDir = "s";
			}
			if (value < 157.5) {
				dirEng = "SE";
				cardinalDir = "se";
			}
			if (value < 112.5) {
				dirEng = "E";
				cardinalDir = "e";
			}
			if (value < 67.5) {
				dirEng = "NE";
				cardinalDir = "ne";
			}
			if (value < 22.5) {
				dirEng = "N";
				cardinalDir = "n";
			}
			s += appendNamedStep("0", "c" + cardinalDir, dirEng);
		}
		// references starting with ":EX/" are skipped
		if ((refFrom != null) && !refFrom.equals("")
				&& ((refFrom.length() <= 4) || !refFrom.substring(0, 4).equals(":EX/"))) {
			s += appendNamedStep("0", "\"à " + escapeRouteText(nameFrom) + "\"", "à " + refFrom);
		}
		if ((refTo != null) && !refTo.equals("")) {
			s += joinSteps("0", "comma");
			s += joinSteps("0", "\"vers " + escapeRouteText(refTo) + "\"");
		}
		// Ends with an empty step under prefix "0".
		s += joinSteps("0", "");
		return s;
	}

	private static String sideDescription(final int side) {
		// Side 4 gives the left text, 12 gives the right, and any other value gives an empty
		// string.
		return side == 4 ? "on the left" : side == 12 ? "on the right" : "";
	}

	@Override
	public final String formatExit(final int arrivalSide, final String refTo) {
		// refTo serves as the step prefix here; the zero-stripped copy is used only in the
		// fallback branch.
		final String shortPrefix = zeroPattern.matcher(refTo).replaceAll("");
		String s = "";
		if (arrivalSide == 4) {
			s += (appendNamedStep(refTo, "destination", "$destination") + appendNamedStep(refTo, "isleft", sideDescription(arrivalSide)));
		} else if (arrivalSide == 12) {
			s += (appendNamedStep(refTo, "destination", "$destination") + appendNamedStep(refTo, "isright", sideDescription(arrivalSide)));
		} else {
			s += joinSteps(shortPrefix, "youwill");
			s += joinSteps("0", "youhave");
			s += appendNamedStep(refTo, "destination", "$destination");
		}
		return s;
	}

	@Override
	public final String formatRamp(final String prefix, final String nameFrom, final String refFrom,
			final String nameTo, final String refTo, final int arrivalSide, final boolean straight) {
		String s = "";
		if (straight) {
			// An index above 12 uses the rotthru token; otherwise a literal French sentence is
			// emitted.
			if (index > 12) {
				s += joinSteps(prefix, "rotthru");
			} else {
				s += (prefix + ",\"au rond-point, continuez tout droit\"\\");
			}
			if ((refFrom != null) && !refFrom.equals("")) {
				s += towardClause(prefix, nameFrom, refFrom);
			}
			// Skipped when refTo equals refFrom, so the same road is not named twice.
			if ((refTo != null) && !refTo.equals("") && !refTo.equals(refFrom)) {
				s += versClause(prefix, nameTo, refTo);
			}
		} else {
			s += joinSteps(prefix, "rotary");
			// The exit token is "o" plus the side number; for example, 3 gives "o3".
			s += joinSteps(prefix, "o" + arrivalSide);
			if ((refFrom != null) && !refFrom.equals("")) {
				s += towardClause(prefix, nameFrom, refFrom);
			}
			if ((refTo != null) && !refTo.equals("") && !refTo.equals(refFrom)) {
				s += versClause(prefix, nameTo, refTo);
			}
		}
		return s;
	}

	@Override
	public final String formatStep(final int laneSequence, final int laneTotal, final int laneCount,
			final boolean hasFut, final boolean isChange, final boolean laneDropStart) {
		String s = "";
		// When there is no lane change, the lanes to use are described; otherwise any merge is
		// described.
		if (!isChange) {
			s += ("" + "en utilisant ");
			if (Math.abs(laneSequence) >= 2) {
				if (Math.abs(laneTotal) == 1) {
					s += ("" + "la ");
					s += ("" + "voie");
				} else {
					s += ("" + "les ");
					s += ("" + (laneTotal + " voies"));
				}
				if (hasFut) {
					s += " à venir";
				}
				if (Math.abs(laneSequence) == 2) {
					// A sequence of magnitude 2 reads "une de"; a larger one reads "voie" followed
					// by the magnitude minus one.
					s += " une de ";
				} else if (Math.abs(laneSequence) > 2) {
					s += (" voie " + (Math.abs(laneSequence) - 1) + " de ");
				}
			}
			if (Math.abs(laneSequence) < 2) {
				if (Math.abs(laneTotal) == 1) {
					s += "la voie";
				} else {
					s += ("les " + laneTotal + " voies");
				}
			}
			// The sign of laneSequence picks the side; for example, 1 with laneTotal 1 gives "en
			// utilisant la voie de droite".
			if (laneSequence < 0) {
				s += " de gauche";
			} else if (laneSequence > 0) {
				s += " de droite";
			} else if (laneSequence == 0) {
				s += " du milieu";
			}
		} else {
			// A merge is phrased only when there are no future lanes and laneCount is non-zero;
			// for example, -2 without laneDropStart gives " et puis fusionner 2 voies vers la
			// droite".
			if (!hasFut) {
				if (laneCount != 0) {
					if (laneDropStart) {
						s += ("" + " en fusionnant");
					} else {
						s += ("" + " et puis fusionner");
					}
					if (Math.abs(laneCount) == 1) {
						s += " une voie";
					} else {
						s += (" " + Math.abs(laneCount) + " voies");
					}
					if (laneCount > 0) {
						s += " vers la gauche";
					} else if (laneCount < 0) {
						s += " vers la droite";
					}
				}
			}
		}
		return s;
	}

	@Override
	public final String formatKeep(final String str, final String refFrom, final String refTo,
			final String nameTo) {
		// Each argument goes through nullToEmpty before concatenation.
		return nullToEmpty(str) + nullToEmpty(refFrom) + nullToEmpty(refTo) + nullToEmpty(nameTo);
	}
}
