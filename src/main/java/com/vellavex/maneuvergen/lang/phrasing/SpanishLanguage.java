/*
 * Builds Spanish voice-prompt text for route maneuvers: turns, highway exits, roundabouts,
 * headings, lane guidance and arrival. Each format method joins fragments, either from the
 * inherited helpers or written inline as sound root, quoted phrase and quoted label ending in a
 * backslash. The inherited index field switches some wording, and zeroPattern strips every '0'
 * from sound roots in the highway and exit prompts.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class SpanishLanguage extends RoutingLanguage
{
	static final Pattern anschlussstellePattern;
	static final Pattern zeroPattern;

	public SpanishLanguage(String place,final int ruleNum)
	{
		super(LangCode.ES,place,ruleNum);
	}
	@Override
	public final String getEndPhrase()
	{
		return "Allison";
	}
	@Override
	public String getDirectionName(final int bearing)
	{
		return "\"durante " + Integer.toString(bearing) + " kilometros\"";
	}
	@Override
	public String getOrdinal(final int val)
	{
		return "\"durante " + Integer.toString(val) + " millas\"";
	}
	@Override
	public final String formatMerge(final String sound, final String place, final String roadname)
	{
		return sound + ",\"Salida a " + escapeRouteText(place) + "\",\"" + sanitizeLabel(roadname) + "\"\\";
	}
	@Override
	public final String formatDestination(final String sound, final String place, final String roadname)
	{
		return sound + ",\"Salida a " + escapeRouteText(place) + "\",\"" + sanitizeLabel(roadname) + "\"\\";
	}
	@Override
	public final String formatTurn(final String sound, final String roadname)
	{
		// Three fragments follow in order: continue, a currentroad step carrying the escaped road
		// name and speaking "$currentroad", and a comma.
		String IND = sound + ",continue,\"Continú" + "e\"\\";
		IND += sound + ",currentroad=\"" + escapeRouteText(roadname) + "\",\"$currentroad\"\\";
		IND += sound + ",comma\\";
		return IND;
	}
	private static String formatLocation(final String sound, final String place, final String roadname)
	{
		return sound + ",\"en " + escapeRouteText(place) + "\",\"" + sanitizeLabel(roadname) + "\"\\";
	}
	/**
	 * Every "hacia" fragment uses this; when index is at least 15, a '|' goes in front of the
	 * label.
	 */
	private String formatToward(final String sound, final String place, final String roadname)
	{
		String FT = sound + ",\"hacia " + escapeRouteText(place) + "\",\"";
		if (index >= 15)
		{
			FT += "|";
		}
		FT += sanitizeLabel(roadname) + "\"\\";
		return FT;
	}
	@Override
	public final String getSeparator()
	{
		return "Salida";
	}
	@Override
	public final String getStartPhrase()
	{
		return "en";
	}
	@Override
	public final String getUnitName()
	{
		return "hacia";
	}
	@Override
	public final String formatArrival(String soundroot,String tonextname, String tonextroad, String vianame, String viaroad, boolean forkhere, int arrivaldir, boolean motorway_onramp, boolean atsamename, String exitnumber, String exitname)
	{
		final String sy=soundroot;
		String result0 = sy;
		{
		// Here 8 means straight ahead, lower values go left and higher values go right. Without a
		// fork, 6 and 7 or 9 and 10 are slight, 1 and 2 or 14 and 15 are sharp, and 0 is a U-turn.
		// So 12 gives "right" and 4 gives "left".
		final String side = forkhere?arrivaldir > 8?"forkright":arrivaldir < 8?"forkleft":"straight":arrivaldir == 8?"straight":arrivaldir == 9 || arrivaldir == 10?"slightright":arrivaldir == 7 || arrivaldir == 6?"slightleft":arrivaldir == 14 || arrivaldir == 15?"sharpright":arrivaldir == 2 || arrivaldir == 1?"sharpleft":arrivaldir==0?"uturn":arrivaldir<8?"left":"right";
		result0=joinSteps(result0,side);
		}
		if (!motorway_onramp)
		{
			if (tonextroad != null && !tonextroad.equals(""))
			{
				// The next road is named in one of three ways. It can be a stay-on, a plain "en"
				// fragment when no distinct exit number exists, or an inline fragment with the
				// exit name and number. For example, "Madrid", exit "Centro", road "A-6" and
				// number "12" give "en Madrid: Centro" with the label "A-6 12".
				if(atsamename){
					final String s=sy;
					String result1 =result0 + joinSteps(s,"=tostayon");
					result1+=appendQuotedStep(sy, tonextname, tonextroad);
					result0 = result1;
				}
				else if (exitnumber == null || exitnumber.equals(tonextroad))
				{
					final String s=tonextname;
					result0 = result0+formatLocation(sy,s,tonextroad);
				}
				else
				{
					final String s=tonextname;
					result0 = result0 + (sy + ",\"en " + escapeRouteText(s) + "" + ((exitname == null)?"":": " + escapeRouteText(exitname)) + "\",\"" + sanitizeLabel(tonextroad) + ((exitnumber == null)?"":" " + sanitizeLabel(exitnumber)) + "\"\\");
				}
			}
			if (viaroad != null)
			{
				final String s0 = sy;
				final String s1 = vianame;
				final String s2 = viaroad;
				result0 =result0+formatToward(s0,s1,s2);
			}
		}
		else
		{
			if (tonextroad != null && !tonextroad.equals(""))
			{
				// an exit number, when present, replaces the road being entered
				if (exitnumber != null)
				{
					tonextname = exitname;
					tonextroad = exitnumber;
				}
				result0 += (tonextroad == null)?"":sy + ",\"a " + escapeRouteText(tonextname) + "\",\"" + sanitizeLabel(tonextroad) + "\"\\";
			}
			else
			{
				// With no road to name, only the on-ramp keyword is spoken.
				result0 += joinSteps(sy, "onramp");
			}
			if (viaroad != null)
			{
				final String s0 = sy;
				final String s1 = vianame;
				final String s2 = viaroad;
				String s=result0 + joinSteps(soundroot, "comma");
				s=s+formatToward(s0,s1,s2);
				result0 = s;
			}
		}
		
		return result0;
	}
	/**
	 * Without an exit: 0 is uturn, 11 to 15 right, 1 to 5 left, 6 and 7 keepleft, 8 straight, and
	 * every other value keepright. With an exit, the side form gives ontheright or ontheleft
	 * (empty at 8), and the other form gives exitright or exitleft (taketheexit at 8).
	 */
	private static String turnKeyword(final boolean isExit, final boolean isExitSide, final int arrivaldir){
		return (!isExit)?arrivaldir==0?"uturn":arrivaldir>10&&arrivaldir<16?"right": arrivaldir>0&&arrivaldir<6?"left":arrivaldir>8?"keepright":arrivaldir<8?"keepleft":"straight":isExitSide?arrivaldir>8?"ontheright":arrivaldir<8?"ontheleft":"":arrivaldir>8?"exitright":arrivaldir<8?"exitleft":"taketheexit";
	}
	@Override
	public final String formatHighway(String soundroot,String tonextname, String tonextroad, String vianame, String viaroad, String exitnumber, String exitname,
			boolean showexitname, String towardsroad, String towardsname, String viaroad_towards, String vianame_towards, boolean navisonicexits,
			boolean atsamename,boolean forceexit, boolean isExitSide, int arrivaldir)
	{
		// Missing toward values take the next-road and via values, so later steps only test the
		// toward fields.
		if (towardsroad == null)
		{
			final String fname5_towardsroad = tonextroad;
			final String fname6_towardsname = tonextname;
			towardsroad = fname5_towardsroad;
			towardsname = fname6_towardsname;
		}
		if (viaroad_towards == null)
		{
			final String fname7_viaroad_towards = viaroad;
			final String fname8_vianame_towards = vianame;
			viaroad_towards = fname7_viaroad_towards;
			vianame_towards = fname8_vianame_towards;
		}
		final String sy=soundroot;
		boolean atime = false;
		if (towardsroad != null)
		{
			// This case-sensitive test checks for the upper-case prefix. When it holds, the toward
			// road is spoken only after the take-exit step without navisonic exits, and the
			// closing "a" fragment is skipped.
			if (towardsroad.matches("ANSCHLUSSSTELLE .*"))
			{
				atime = true;
				// the stripped names are not kept; only the flag is used below
				anschlussstellePattern.matcher(towardsroad).replaceAll("");
				anschlussstellePattern.matcher(towardsname).replaceAll("");
			}
		}
		String result0;
		// With no exit number and no forced exit, a plain turn is spoken with zeros stripped from
		// the root. A stay-on or go-onto announcement of the toward road follows.
		if (exitnumber == null && !forceexit)
		{
			soundroot = zeroPattern.matcher(sy).replaceAll("");
			result0 = "" + joinSteps(soundroot,turnKeyword(false,false,arrivaldir));
			if (towardsroad != null && !towardsroad.equals(""))
			{
				if(atsamename){
					final String s=soundroot;
					String result1 =result0 + joinSteps(s,"=tostayon");
					result1+=joinSteps("0","=stayon");
					result1+=appendQuotedStep(sy, towardsname, towardsroad);
					result0 = result1;
				}
				else{
					final String s=soundroot;
					String result1 =result0 + joinSteps(s,"=togoonto");
					result1+=joinSteps("0","=goonto");
					result1+=appendQuotedStep(sy, towardsname, towardsroad);
					result0 = result1;
				}
			}
		}
		else
		{
			if (exitnumber != null)
			{
				// With navisonicexits, the turn keyword comes first, then a comma step with
				// "Salida" and the number. Otherwise the take-exit step leads, followed by the
				// optional toward road and exit name, with the exit-side keyword last.
				if (navisonicexits)
				{
					result0 = "";
					result0 = result0+joinSteps(sy,turnKeyword(false,false,arrivaldir));
					String s=("" + "" + "Salida "+exitnumber);
					result0 +=appendNamedStep(sy,"comma",s);
				}
				else
				{
					result0 = "";
					String s="Salida";
					result0 +=appendNamedStep(sy,"taketheexit=takeexit",s);
					if(atime){
						if (!(towardsroad == null || towardsroad.equals("")))result0 += appendQuotedStep(sy,towardsname,towardsroad);
					}
					if(showexitname){
						s=("" + "\""+ sanitizeLabel(exitname)+"\"");
						result0 += appendNamedStep(sy,s,exitnumber);
					}
					result0+=joinSteps(sy,turnKeyword(true,true,arrivaldir));
				}
			}
			else
			{
				// A forced exit without a number speaks only the turn keyword, in its exit form
				// when isExitSide is set.
				if (isExitSide)
				{
					result0 = "" + joinSteps(sy, turnKeyword(true,false,arrivaldir));
				}
				else
				{
					result0 = "" + joinSteps(sy, turnKeyword(false,false,arrivaldir));
				}
			}
			if(atime==false){
				if (!(towardsroad == null || towardsroad.equals("")))result0=result0 + (sy + ",\"a " + escapeRouteText(towardsname) + "\",\"" + sanitizeLabel(towardsroad) + "\"\\");
			}
		}
		if (viaroad_towards != null)
		{
			final String s = result0 + joinSteps(sy, "comma");
			// If the toward via road differs, one fragment speaks both. For example,
			// "Toledo"/"A-42" with "Getafe"/"M-45" gives "hacia Toledo: Getafe" and the label
			// "A-42 M-45", with '|' before M-45 when index is at least 15. If viaroad is null,
			// only the toward parts appear.
			result0 = s + ((viaroad_towards.equals(viaroad)) ? formatToward(sy, vianame_towards, viaroad_towards) :
					((viaroad_towards == null)?"":sy + ",\"hacia " + ((viaroad != null)?escapeRouteText(vianame) + ": ":"") + escapeRouteText(vianame_towards) + "\",\"" + ((viaroad != null)?escapeRouteText(viaroad) + " ":"") + ((index >= 15)?"|" :"") + sanitizeLabel(viaroad_towards) + "\"\\"));
		}
		return result0;
	}
	@Override
	public final String formatRoad(final Double direction, final String newnumber, final String newname, final String viaroad)
	{
		String naming_phrase = "";
		// Each lower threshold overwrites the pick before it, so 100 degrees ends at E and 350 at
		// N. Values below 22.5, negatives included, also give N.
		if (direction != null)
		{
			{
				String dirname = "N";
				String dirahead = "n";
				if (direction < 337.5)
				{
					dirname = "NW";
					dirahead = "nw";
				}
				if (direction < 292.5)
				{
					dirname = "W";
					dirahead = "w";
				}
				if (direction < 247.5)
				{
					dirname = "SW";
					dirahead = "sw";
				}
				if (direction < 202.5)
				{
					dirname = "S";
					dirahead = "s";
				}
				if (direction < 157.5)
				{
					dirname = "SE";
					dirahead = "se";
				}
				if (direction < 112.5)
				{
					dirname = "E";
					dirahead = "e";
				}
				if (direction < 67.5)
				{
					dirname = "NE";
					dirahead = "ne";
				}
				if (direction < 22.5)
				{
					dirname = "N";
					dirahead = "n";
				}
				naming_phrase = naming_phrase + appendNamedStep("0","c" + dirahead,dirname);
			}
		}
		// Values longer than four characters that start with ":EX/" are skipped. ":EX/" on its own
		// is still spoken, because only longer values are checked.
		if (newnumber != null && !newnumber.equals("") && ((newnumber).length() <= 4 || !(newnumber).substring(0, 4).equals(":EX/")))
		{
			{
				String s = ("" + "\"en " + escapeRouteText(newname) + "\"");
				String result2 = naming_phrase + appendNamedStep("0",s,"en " + newnumber);
				naming_phrase = result2;
			}
		}
		if (viaroad != null && !viaroad.equals(""))
		{
			{
				final String s = naming_phrase + joinSteps("0", "comma");
				naming_phrase = s + (joinSteps("0","\"hacia " + escapeRouteText(viaroad) + "\""));
			}
		}
		// An empty step always closes the phrase, even when nothing else was added.
		final String s = naming_phrase + joinSteps("0", "");
		naming_phrase = s;
		return naming_phrase;
	}
	/**
	 * 4 gives left, 12 gives right, and any other value gives an empty string.
	 */
	private static String sideText(final int isExitSide)
	{
		return (isExitSide == 4)?"a la izquierda":(isExitSide == 12)?"a la derecha":"";
	}
	@Override
	public final String formatExit(final int isExitSide, final String soundroot)
	{
		final String sy=soundroot;
		String _soundroot = zeroPattern.matcher(soundroot).replaceAll("");
		String IND = "";
		// Sides 4 and 12 speak the destination and then the side. Other values speak youwill and
		// youhave first, and only youwill uses the zero-stripped root.
		if (isExitSide == 4)
		{
			{
				IND +=appendNamedStep(sy,"destination","$destination");
				final String result3 = IND + appendNamedStep(sy,"isleft",sideText(isExitSide));
				IND = result3;
			}
		}
		else if (isExitSide == 12)
		{
			{
				IND +=appendNamedStep(sy,"destination","$destination");
				final String result3 = IND + appendNamedStep(sy,"isright",sideText(isExitSide));
				IND = result3;
			}
		}
		else
		{
			final String s = IND + joinSteps(_soundroot, "youwill");
			IND = s + joinSteps("0", "youhave");
			IND += appendNamedStep(sy,"destination","$destination");
		}
		return IND;
	}
	@Override
	public final String formatRamp(final String soundroot,
			final String tonextname,
			final String tonextroad,
			final String vianame,
			final String viaroad,
			final int arrivaldir,
			final boolean continues)
	{
		final String sy=soundroot;
		String result = "";
		if (continues)
		{
			// Going straight through uses the rotthru keyword when index is above 12, and a
			// spelled-out sentence otherwise.
			if (index > 12)
			{
				result = result + joinSteps(soundroot, "rotthru");
			}
			else
			{
				result = result + (soundroot + ",\"Siga todo recto por la rotonda\"\\");
			}
			if (tonextroad != null && !tonextroad.equals(""))
			{
				result=result+(formatLocation(soundroot,tonextname,tonextroad));
			}
			if (viaroad != null && !viaroad.equals("") && !viaroad.equals(tonextroad))
			{
				result=result+(formatToward(soundroot,vianame,viaroad));
			}
		}
		else
		{
			result=result+joinSteps(soundroot,"rotary");
			// The exit count is appended to the keyword, so arrivaldir 3 gives "o3".
			result=result+joinSteps(soundroot,"o"+arrivaldir);
			if (tonextroad != null && !tonextroad.equals(""))
			{
				result = result + (formatLocation(sy,tonextname,tonextroad));
			}
			if (viaroad != null && !viaroad.equals("") && !viaroad.equals(tonextroad))
			{
				result = result + (formatToward(sy,vianame,viaroad));
			}
		}
		return result;
	}
	@Override
	public final String formatStep(final int lane_offset, final int widegap, final int lane_nextoffset, final boolean is_npp, final boolean is_nnp, final boolean nnp_here)
	{
		String noncount = "";
		// For example, lane_offset -3 with widegap 2 gives "usando 2 carriles lane 2 de la
		// izquierda ". lane_offset 1 with widegap 1 gives "usando la derecha carril".
		if (!is_nnp)
		{
			if (is_npp)
			{
				noncount += "próximo, ";
			}
			noncount += "usando ";
			if (Math.abs(lane_offset) >= 2)
			{
				if (Math.abs(widegap) == 1)
				{
					noncount += "carril";
				}
				else
				{
					noncount += Integer.toString(widegap) + " carriles";
				}
				if (Math.abs(lane_offset) == 2)
				{
					noncount += " uno de ";
				}
				else if (Math.abs(lane_offset) > 2)
				{
					noncount += " lane " + Integer.toString(Math.abs(lane_offset) - 1) + " de ";
				}
			}
			if (lane_offset < 0)
			{
				noncount += "la izquierda ";
			}
			else if (lane_offset > 0)
			{
				noncount += "la derecha ";
			}
			else if (lane_offset == 0)
			{
				noncount += "la media ";
			}
			if (Math.abs(lane_offset) < 2)
			{
				if (Math.abs(widegap) == 1)
				{
					noncount += "carril";
				}
				else
				{
					noncount += Integer.toString(widegap) + " carriles";
				}
			}
		}
		else if (!is_npp && lane_nextoffset != 0)
		{
			if (nnp_here)
			{
				noncount += "con únase ";
			}
			else
			{
				noncount += "después, únase ";
			}
			if (lane_nextoffset > 0)
			{
				noncount += "la izquierda ";
			}
			else if (lane_nextoffset < 0)
			{
				noncount += "la derecha ";
			}
			if (Math.abs(lane_nextoffset) == 1)
			{
				noncount += "un carril";
			}
			else
			{
				noncount += Integer.toString(Math.abs(lane_nextoffset)) + " carriles";
			}
		}
		return noncount;
	}
	@Override
	public final String formatKeep(final String soundroot1, final String keep_phrase, final String soundroot2, final String follow_phrase)
	{
		return nullToEmpty(soundroot1) + nullToEmpty(keep_phrase) + nullToEmpty(soundroot2) + nullToEmpty(follow_phrase);
	}
	static
	{
		anschlussstellePattern = Pattern.compile("^(?i:ANSCHLUSSSTELLE) ");
		zeroPattern = Pattern.compile("0");
	}
}
