/*
 * Holds country lookups for routing: an ISO alpha-2 enum, a mapping from alpha-3 strings to that
 * enum, a routing category chosen per enum value, and a yes/no check on a set of alpha-3 strings.
 * A caller usually turns an alpha-3 string into a CountryCode with parseCountryCode and passes the
 * result to getRoutingCategory. isCommonwealth works directly on the alpha-3 string, so callers
 * must keep the raw string for it. All methods are static, keep no state and accept null.
 */
package com.vellavex.maneuvergen.lang;

/**
 * Static helpers only, with no fields, so calls need no setup and can happen in any order or from
 * any thread.
 */
public final class RoutingCountrySpecifics {

	/**
	 * ISO 3166-1 alpha-2 country codes, plus UNKNOWN for a country that is not known.
	 */
	public static enum CountryCode { UNKNOWN, AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI, SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, YE, YT, ZA, ZM, ZW };

	/**
	 * Picks a category number per country: CN and DE give 3, every other value gives 4, including
	 * UNKNOWN and null. For example, parseCountryCode("DEU") gives DE and then 3, while "FRA"
	 * gives FR and then 4.
	 */
	public static int getRoutingCategory(CountryCode countryCode) {
		// Starts at the fallback so that null and every value not listed below return 4 without a
		// separate branch.
		int routeCatogory = 4;
		// A switch on a null enum reference throws NullPointerException, so this guard is what
		// makes null return the fallback.
		if(countryCode != null) {
			switch (countryCode) {
			// The two labels fall through to one assignment; a further country that shares
			// category 3 needs only one more label here.
			case CN:
			case DE:
				routeCatogory = 3;
				break;
			// Leaves the fallback unchanged for every other constant, UNKNOWN included.
			default:
				break;
			}
		}
		// The only values this method can return are 3 and 4.
		return routeCatogory;
	}

	/**
	 * Takes the alpha-3 string, not a CountryCode, and returns true only for an exact,
	 * case-sensitive match with one of the labels below. For example, "GBR" gives true, "gbr" or "
	 * GBR" give false, and "DEU" gives false.
	 */
	public static boolean isCommonwealth(String countryCode /* Alpha-3 */) {
		// Stays false for null and for every string without a label, so a miss never throws.
		boolean isCommonwealth = false;
		// A switch on a null String throws NullPointerException, so null is filtered out first and
		// returns false.
		if(countryCode != null) {
			// A String switch compares with equals, so no trimming or case folding happens;
			// callers must pass upper-case codes with no spaces.
			switch (countryCode) {
			case "AIA":
			case "ATG":
			case "AUS":
			case "BHS":
			case "BGD":
			case "BRB":
			case "BMU":
			case "BTN":
			case "BWA":
			case "BRN":
			case "CYM":
			case "CXR":
			case "CCK":
			case "COK":
			case "CYP":
			case "DMA":
			case "TMP":
			case "FLK":
			case "FJI":
			case "GRD":
			case "GGY":
			case "GUY":
			case "HKG":
			case "IND":
			case "IDN":
			case "IRL":
			case "IMN":
			case "JAM":
			case "JPN":
			case "JEY":
			case "KEN":
			case "KIR":
			case "LSO":
			case "MAC":
			case "MWI":
			case "MYS":
			case "MDV":
			case "MLT":
			case "MUS":
			case "MSR":
			case "MOZ":
			case "NAM":
			case "NRU":
			case "NPL":
			case "NZL":
			case "NIU":
			case "NFK":
			case "PAK":
			case "PNG":
			case "PCN":
			case "SHN":
			case "KNA":
			case "WSM":
			case "SYC":
			case "SGP":
			case "SLB":
			case "ZAF":
			case "LKA":
			case "SUR":
			case "SWZ":
			case "TZA":
			case "THA":
			case "TKL":
			case "TON":
			case "TTO":
			case "TCA":
			case "TUV":
			case "UGA":
			case "GBR":
			case "VGB":
			case "VIR":
			case "ZMB":
			case "ZWE":
				// All the labels above fall through to this single assignment, so one more code
				// needs only one more case line, and Java rejects a duplicate label at compile
				// time.
				isCommonwealth = true;
				break;
			// Any unlisted string, including the empty string, ends here and leaves the result
			// false.
			default:
				break;
			}
		}
		// Returns the value as set above; nothing in the class caches or stores it.
		return isCommonwealth;
	}

	/**
	 * Maps an ISO 3166-1 alpha-3 string to the matching alpha-2 constant through one explicit case
	 * per code, and returns UNKNOWN for null or for any string without a case. Matching is exact
	 * and case-sensitive, so "deu" or "DEU " give UNKNOWN, not DE.
	 */
	public static CountryCode parseCountryCode(String countryCAlp3) {
		// UNKNOWN is both the starting value and the result of every miss, so callers never get
		// null back and can pass the result straight to getRoutingCategory.
		CountryCode cc = CountryCode.UNKNOWN;
		// Guards the String switch, which would throw NullPointerException on null.
		if(countryCAlp3 != null) {
		// This switch has no default label; a string that matches no case leaves cc at UNKNOWN.
		switch (countryCAlp3) {
		// Each case assigns one constant and breaks; a missing break would fall through and
		// overwrite cc with the next case's constant.
		case "AFG": cc = CountryCode.AF; break;
		// The alpha-2 code cannot be cut from the alpha-3 string by taking its first two letters:
		// "ALA" gives AX and "AUT" gives AT, while "AUS" gives AU. Each pair must be written out
		// in full.
		case "ALA": cc = CountryCode.AX; break;
		case "ALB": cc = CountryCode.AL; break;
		case "DZA": cc = CountryCode.DZ; break;
		case "ASM": cc = CountryCode.AS; break;
		case "AND": cc = CountryCode.AD; break;
		case "AGO": cc = CountryCode.AO; break;
		case "AIA": cc = CountryCode.AI; break;
		case "ATA": cc = CountryCode.AQ; break;
		case "ATG": cc = CountryCode.AG; break;
		case "ARG": cc = CountryCode.AR; break;
		case "ARM": cc = CountryCode.AM; break;
		case "ABW": cc = CountryCode.AW; break;
		case "AUS": cc = CountryCode.AU; break;
		case "AUT": cc = CountryCode.AT; break;
		case "AZE": cc = CountryCode.AZ; break;
		case "BHS": cc = CountryCode.BS; break;
		case "BHR": cc = CountryCode.BH; break;
		case "BGD": cc = CountryCode.BD; break;
		case "BRB": cc = CountryCode.BB; break;
		case "BLR": cc = CountryCode.BY; break;
		case "BEL": cc = CountryCode.BE; break;
		case "BLZ": cc = CountryCode.BZ; break;
		case "BEN": cc = CountryCode.BJ; break;
		case "BMU": cc = CountryCode.BM; break;
		case "BTN": cc = CountryCode.BT; break;
		case "BOL": cc = CountryCode.BO; break;
		case "BES": cc = CountryCode.BQ; break;
		case "BIH": cc = CountryCode.BA; break;
		case "BWA": cc = CountryCode.BW; break;
		case "BVT": cc = CountryCode.BV; break;
		case "BRA": cc = CountryCode.BR; break;
		// Another pair where the letters differ: "IOT" gives IO.
		case "IOT": cc = CountryCode.IO; break;
		case "BRN": cc = CountryCode.BN; break;
		case "BGR": cc = CountryCode.BG; break;
		case "BFA": cc = CountryCode.BF; break;
		case "BDI": cc = CountryCode.BI; break;
		case "CPV": cc = CountryCode.CV; break;
		case "KHM": cc = CountryCode.KH; break;
		case "CMR": cc = CountryCode.CM; break;
		case "CAN": cc = CountryCode.CA; break;
		// "CYM" gives KY, which shares no leading letters with its alpha-3 code.
		case "CYM": cc = CountryCode.KY; break;
		case "CAF": cc = CountryCode.CF; break;
		case "TCD": cc = CountryCode.TD; break;
		case "CHL": cc = CountryCode.CL; break;
		case "CHN": cc = CountryCode.CN; break;
		case "CXR": cc = CountryCode.CX; break;
		case "CCK": cc = CountryCode.CC; break;
		case "COL": cc = CountryCode.CO; break;
		case "COM": cc = CountryCode.KM; break;
		case "COD": cc = CountryCode.CD; break;
		case "COG": cc = CountryCode.CG; break;
		case "COK": cc = CountryCode.CK; break;
		case "CRI": cc = CountryCode.CR; break;
		case "CIV": cc = CountryCode.CI; break;
		case "HRV": cc = CountryCode.HR; break;
		case "CUB": cc = CountryCode.CU; break;
		case "CUW": cc = CountryCode.CW; break;
		case "CYP": cc = CountryCode.CY; break;
		case "CZE": cc = CountryCode.CZ; break;
		case "DNK": cc = CountryCode.DK; break;
		case "DJI": cc = CountryCode.DJ; break;
		case "DMA": cc = CountryCode.DM; break;
		case "DOM": cc = CountryCode.DO; break;
		case "ECU": cc = CountryCode.EC; break;
		case "EGY": cc = CountryCode.EG; break;
		case "SLV": cc = CountryCode.SV; break;
		case "GNQ": cc = CountryCode.GQ; break;
		case "ERI": cc = CountryCode.ER; break;
		case "EST": cc = CountryCode.EE; break;
		case "ETH": cc = CountryCode.ET; break;
		case "FLK": cc = CountryCode.FK; break;
		case "FRO": cc = CountryCode.FO; break;
		case "FJI": cc = CountryCode.FJ; break;
		case "FIN": cc = CountryCode.FI; break;
		case "FRA": cc = CountryCode.FR; break;
		case "GUF": cc = CountryCode.GF; break;
		case "PYF": cc = CountryCode.PF; break;
		case "ATF": cc = CountryCode.TF; break;
		case "GAB": cc = CountryCode.GA; break;
		case "GMB": cc = CountryCode.GM; break;
		case "GEO": cc = CountryCode.GE; break;
		// "DEU" gives DE, which is one of the two constants that getRoutingCategory maps to 3.
		case "DEU": cc = CountryCode.DE; break;
		case "GHA": cc = CountryCode.GH; break;
		case "GIB": cc = CountryCode.GI; break;
		case "GRC": cc = CountryCode.GR; break;
		case "GRL": cc = CountryCode.GL; break;
		case "GRD": cc = CountryCode.GD; break;
		case "GLP": cc = CountryCode.GP; break;
		case "GUM": cc = CountryCode.GU; break;
		case "GTM": cc = CountryCode.GT; break;
		case "GGY": cc = CountryCode.GG; break;
		case "GIN": cc = CountryCode.GN; break;
		case "GNB": cc = CountryCode.GW; break;
		case "GUY": cc = CountryCode.GY; break;
		case "HTI": cc = CountryCode.HT; break;
		case "HMD": cc = CountryCode.HM; break;
		// "VAT" gives VA; the cases follow no strict alphabetical order, so search for a code
		// before adding it, or the compiler will reject the duplicate label.
		case "VAT": cc = CountryCode.VA; break;
		case "HND": cc = CountryCode.HN; break;
		case "HKG": cc = CountryCode.HK; break;
		case "HUN": cc = CountryCode.HU; break;
		case "ISL": cc = CountryCode.IS; break;
		case "IND": cc = CountryCode.IN; break;
		// The break sits on its own line here, but the behaviour matches the one-line cases:
		// assign, then leave the switch.
		case "IDN": cc = CountryCode.ID;
			break;
		case "IRN": cc = CountryCode.IR; break;
		case "IRQ": cc = CountryCode.IQ; break;
		case "IRL": cc = CountryCode.IE; break;
		case "IMN": cc = CountryCode.IM; break;
		case "ISR": cc = CountryCode.IL; break;
		case "ITA": cc = CountryCode.IT; break;
		case "JAM": cc = CountryCode.JM; break;
		case "JPN": cc = CountryCode.JP; break;
		case "JEY": cc = CountryCode.JE; break;
		case "JOR": cc = CountryCode.JO; break;
		case "KAZ": cc = CountryCode.KZ; break;
		case "KEN": cc = CountryCode.KE; break;
		case "KIR": cc = CountryCode.KI; break;
		case "PRK": cc = CountryCode.KP; break;
		case "KOR": cc = CountryCode.KR;
			break;
		case "KWT": cc = CountryCode.KW; break;
		case "KGZ": cc = CountryCode.KG;
			break;
		case "LAO": cc = CountryCode.LA; break;
		case "LVA": cc = CountryCode.LV; break;
		case "LBN": cc = CountryCode.LB; break;
		case "LSO": cc = CountryCode.LS;
			break;
		case "LBR": cc = CountryCode.LR; break;
		case "LBY": cc = CountryCode.LY; break;
		case "LIE": cc = CountryCode.LI;
			break;
		case "LTU": cc = CountryCode.LT; break;
		case "LUX": cc = CountryCode.LU; break;
		case "MAC": cc = CountryCode.MO; break;
		case "MKD": cc = CountryCode.MK; break;
		case "MDG": cc = CountryCode.MG; break;
		case "MWI": cc = CountryCode.MW; break;
		case "MYS": cc = CountryCode.MY; break;
		case "MDV": cc = CountryCode.MV; break;
		case "MLI": cc = CountryCode.ML; break;
		case "MLT": cc = CountryCode.MT; break;
		case "MHL": cc = CountryCode.MH; break;
		case "MTQ": cc = CountryCode.MQ; break;
		case "MRT": cc = CountryCode.MR; break;
		case "MUS": cc = CountryCode.MU; break;
		case "MYT": cc = CountryCode.YT; break;
		case "MEX": cc = CountryCode.MX; break;
		case "FSM": cc = CountryCode.FM; break;
		case "MDA": cc = CountryCode.MD; break;
		case "MCO": cc = CountryCode.MC; break;
		case "MNG": cc = CountryCode.MN; break;
		case "MNE": cc = CountryCode.ME; break;
		case "MSR": cc = CountryCode.MS; break;
		case "MAR": cc = CountryCode.MA; break;
		case "MOZ": cc = CountryCode.MZ; break;
		case "MMR": cc = CountryCode.MM; break;
		case "NAM": cc = CountryCode.NA; break;
		case "NRU": cc = CountryCode.NR; break;
		case "NPL": cc = CountryCode.NP; break;
		case "NLD": cc = CountryCode.NL; break;
		case "NCL": cc = CountryCode.NC; break;
		case "NZL": cc = CountryCode.NZ; break;
		case "NIC": cc = CountryCode.NI; break;
		case "NER": cc = CountryCode.NE; break;
		case "NGA": cc = CountryCode.NG; break;
		case "NIU": cc = CountryCode.NU; break;
		case "NFK": cc = CountryCode.NF; break;
		case "MNP": cc = CountryCode.MP; break;
		case "NOR": cc = CountryCode.NO; break;
		case "OMN": cc = CountryCode.OM; break;
		case "PAK": cc = CountryCode.PK; break;
		case "PLW": cc = CountryCode.PW; break;
		case "PSE": cc = CountryCode.PS; break;
		case "PAN": cc = CountryCode.PA; break;
		case "PNG": cc = CountryCode.PG; break;
		case "PRY": cc = CountryCode.PY; break;
		case "PER": cc = CountryCode.PE; break;
		case "PHL": cc = CountryCode.PH; break;
		case "PCN": cc = CountryCode.PN; break;
		case "POL": cc = CountryCode.PL; break;
		case "PRT": cc = CountryCode.PT; break;
		case "PRI": cc = CountryCode.PR; break;
		case "QAT": cc = CountryCode.QA; break;
		case "REU": cc = CountryCode.RE; break;
		case "ROU": cc = CountryCode.RO; break;
		case "RUS": cc = CountryCode.RU; break;
		case "RWA": cc = CountryCode.RW; break;
		// "BLM" gives BL and "MAF" further down gives MF; both constants exist in the enum, so
		// each case resolves to a real value.
		case "BLM": cc = CountryCode.BL; break;
		case "SHN": cc = CountryCode.SH; break;
		case "KNA": cc = CountryCode.KN; break;
		case "LCA": cc = CountryCode.LC; break;
		case "MAF": cc = CountryCode.MF;
			break;
		case "SPM": cc = CountryCode.PM; break;
		case "VCT": cc = CountryCode.VC; break;
		case "WSM": cc = CountryCode.WS; break;
		case "SMR": cc = CountryCode.SM; break;
		case "STP": cc = CountryCode.ST; break;

		// Wrong input here gives UNKNOWN and throws nothing, so a typo in a case string quietly
		// turns that country into UNKNOWN.
		case "SAU": cc = CountryCode.SA; break;
		case "SEN": cc = CountryCode.SN;
			break;
		case "SRB": cc = CountryCode.RS; break;
		case "SYC": cc = CountryCode.SC; break;
		case "SLE": cc = CountryCode.SL; break;
		case "SGP": cc = CountryCode.SG;
			break;
		case "SXM": cc = CountryCode.SX; break;
		case "SVK": cc = CountryCode.SK; break;
		case "SVN": cc = CountryCode.SI;
			break;
		case "SLB": cc = CountryCode.SB; break;
		case "SOM": cc = CountryCode.SO; break;
		case "ZAF": cc = CountryCode.ZA; break;
		case "SGS": cc = CountryCode.GS;
			break;
		case "SSD": cc = CountryCode.SS; break;
		case "ESP": cc = CountryCode.ES; break;
		case "LKA": cc = CountryCode.LK; break;
		case "SDN": cc = CountryCode.SD;
			break;
		case "SUR": cc = CountryCode.SR; break;
		case "SJM": cc = CountryCode.SJ; break;
		case "SWZ": cc = CountryCode.SZ; break;
		case "SWE": cc = CountryCode.SE; break;
		case "CHE": cc = CountryCode.CH; break;
		case "SYR": cc = CountryCode.SY; break;
		case "TWN": cc = CountryCode.TW; break;
		case "TJK": cc = CountryCode.TJ; break;
		case "TZA": cc = CountryCode.TZ;
			break;
		case "THA": cc = CountryCode.TH; break;
		case "TLS": cc = CountryCode.TL; break;
		case "TGO": cc = CountryCode.TG;
			break;
		case "TKL": cc = CountryCode.TK; break;
		case "TON": cc = CountryCode.TO; break;
		case "TTO": cc = CountryCode.TT; break;
		case "TUN": cc = CountryCode.TN; break;
		case "TUR": cc = CountryCode.TR;
			break;
		case "TKM": cc = CountryCode.TM; break;
		case "TCA": cc = CountryCode.TC; break;
		case "TUV": cc = CountryCode.TV; break;
		case "UGA": cc = CountryCode.UG;
			break;
		case "UKR": cc = CountryCode.UA; break;
		case "ARE": cc = CountryCode.AE; break;
		// "GBR" gives GB; getRoutingCategory then returns 4, because only CN and DE get 3.
		case "GBR": cc = CountryCode.GB; break;
		case "UMI": cc = CountryCode.UM; break;
		case "USA": cc = CountryCode.US;
			break;
		case "URY": cc = CountryCode.UY; break;
		case "UZB": cc = CountryCode.UZ; break;
		case "VUT": cc = CountryCode.VU;
			break;
		case "VEN": cc = CountryCode.VE; break;
		case "VNM": cc = CountryCode.VN; break;
		case "VGB": cc = CountryCode.VG;
			break;
		case "VIR": cc = CountryCode.VI; break;
		case "WLF": cc = CountryCode.WF; break;
		case "ESH": cc = CountryCode.EH; break;
		case "YEM": cc = CountryCode.YE;
			break;
		case "ZMB": cc = CountryCode.ZM; break;
		// Last case; a new entry can go anywhere in the switch, since the order of the labels does
		// not change the result.
		case "ZWE": cc = CountryCode.ZW; break;
		}
		}

		// Returns the constant set by the matching case, or UNKNOWN when none matched.
		return cc;
	}

}
