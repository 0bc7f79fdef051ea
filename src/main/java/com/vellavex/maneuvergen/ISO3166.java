/*
 * Holds a fixed table of countries, territories and two placeholder rows, plus Canadian provinces
 * and US states that point to their country as parent; each row carries a numeric code, a
 * two-letter code, a display name, a car code, a phone prefix, a locale tag and a currency. Every
 * static lookup scans values() in declaration order and returns the first row that matches, so the
 * order of the rows decides the answer whenever a value repeats. The numeric, two-letter,
 * three-letter, car-code and name lookups throw IllegalArgumentException when nothing matches,
 * while the phone-prefix and caller-id lookups return null. All fields are final and set once by
 * one of three constructors, so rows never change after class loading.
 */
package com.vellavex.maneuvergen;

public enum ISO3166 {
	/**
	 * Most rows use the seven-argument form: numeric code, two-letter code, display name, car
	 * code, phone prefix, locale tag, currency. Rows built this way end up with a null
	 * three-letter code and a null parent.
	 */
	AFGHANISTAN(4, "AF", "Afghanistan", "", "", "en-GB", Currency.NO_CURRENCY),
	ALBANIA(8, "AL", "Albania", "AL", "", "en-GB", Currency.NO_CURRENCY),
	ALGERIA(12, "DZ", "Algeria", "", "", "en-GB", Currency.NO_CURRENCY),
	AMERICAN_SAMOA(16, "AS", "American Samoa", "", "", "en-GB", Currency.NO_CURRENCY),
	ANDORRA(20, "AD", "Andorra", "AND", "+376", "es-ES", Currency.EUR),
	ANGOLA(24, "AO", "Angola", "ANG", "", "en-GB", Currency.NO_CURRENCY),
	ANGUILLA(660, "AI", "Anguilla", "", "", "en-GB", Currency.NO_CURRENCY),
	ANTARCTICA(10, "AQ", "Antarctica", "", "", "en-GB", Currency.NO_CURRENCY),
	ANTIGUA_AND_BARBUDA(28, "AG", "Antigua and Barbuda", "", "", "en-GB", Currency.NO_CURRENCY),
	ARGENTINA(32, "AR", "Argentina", "", "", "es-ES", Currency.NO_CURRENCY),
	ARMENIA(51, "AM", "Armenia", "ARM", "", "en-GB", Currency.NO_CURRENCY),
	AUSTRALIA(36, "AU", "Australia", "", "+61", "en-GB", Currency.NO_CURRENCY),
	AUSTRIA(40, "AT", "Austria", "A", "+43", "de-DE", Currency.EUR),
	AZERBAIJAN(31, "AZ", "Azerbaijan", "", "", "en-GB", Currency.NO_CURRENCY),
	BAHRAIN(48, "BH", "Bahrain", "", "", "en-GB", Currency.NO_CURRENCY),
	BANGLADESH(50, "BD", "Bangladesh", "", "", "en-GB", Currency.NO_CURRENCY),
	BARBADOS(52, "BB", "Barbados", "", "", "en-GB", Currency.NO_CURRENCY),
	BELARUS(112, "BY", "Belarus", "BY", "+375","en-GB",Currency.NO_CURRENCY),
	BELIZE(84, "BZ", "Belize", "", "", "en-GB", Currency.NO_CURRENCY),
	BELGIUM(56, "BE", "Belgium", "B", "+32", "nl-NL",Currency.EUR),
	BENIN(204, "BJ", "Benin", "", "", "en-GB", Currency.NO_CURRENCY),
	BERMUDA(60, "BM", "Bermuda", "", "", "en-GB", Currency.NO_CURRENCY),
	BHUTAN(64, "BT", "Bhutan", "", "", "en-GB", Currency.NO_CURRENCY),
	BOLIVIA(68, "BO", "Bolivia", "", "", "en-GB", Currency.NO_CURRENCY),
	BOSNIA_AND_HERZEGOWINA(70, "BA", "Bosnia and Herzegowina", "BIH", "+387","en-GB", Currency.NO_CURRENCY),
	BOTSWANA(72, "BW", "Botswana", "", "", "en-GB", Currency.NO_CURRENCY),
	BOUVET_ISLAND(74, "BV", "Bouvet Island", "", "", "en-GB", Currency.NO_CURRENCY),
	BRAZIL(76, "BR", "Brazil", "", "","pt-PT", Currency.NO_CURRENCY),
	BRITISH_INDIAN_OCEAN_TERRITORY(86, "IO", "British Indian Ocean Territory", "", "", "en-GB", Currency.NO_CURRENCY),
	BRUNEI_DARUSSALAM(96, "BN", "Brunei Darussalam", "", "", "en-GB", Currency.NO_CURRENCY),
	BULGARIA(100, "BG", "Bulgaria", "BG", "+359", "en-GB", Currency.NO_CURRENCY),
	BURKINA_FASO(854, "BF", "Burkina Faso", "", "", "en-GB", Currency.NO_CURRENCY),
	BURUNDI(108, "BI", "Burundi", "", "", "en-GB", Currency.NO_CURRENCY),
	CAMBODIA(116, "KH", "Cambodia", "", "", "en-GB", Currency.NO_CURRENCY),
	CAMEROON(120, "CM", "Cameroon", "", "", "en-GB", Currency.NO_CURRENCY),
	
	/**
	 * CANADA is the first row carrying "+1", so getForCallerId resolves every number beginning
	 * "+1" to CANADA, whether it belongs to Canada or the United States.
	 */
	CANADA(124, "CA", "Canada", "CAN", "+1", "en-US", Currency.CAD),
	CAPE_VERDE(132, "CV", "Cape Verde", "", "", "en-GB", Currency.NO_CURRENCY),
	CAYMAN_ISLANDS(136, "KY", "Cayman Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	CENTRAL_AFRICAN_REPUBLIC(140, "CF", "Central African Republic", "", "", "en-GB", Currency.NO_CURRENCY),
	CHAD(148, "TD", "Chad", "", "", "en-GB", Currency.NO_CURRENCY),
	CHILE(152, "CL", "Chile", "", "", "es-ES", Currency.NO_CURRENCY),
	CHINA(156, "CN", "China", "", "", "zh-CN", Currency.RMB),
	CHRISTMAS_ISLAND(162, "CX", "Christmas Island", "", "", "en-GB", Currency.NO_CURRENCY),
	COCOS_ISLANDS(166, "CC", "Cocos Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	COLOMBIA(170, "CO", "Colombia", "", "", "es-ES", Currency.NO_CURRENCY),
	COMOROS(174, "KM", "Comoros", "", "", "en-GB", Currency.NO_CURRENCY),
	CONGO(178, "CG", "Congo", "", "", "en-GB", Currency.NO_CURRENCY),
	CONGO_DEMOCRATIC_REPUBLIC(180, "CD", "Democratic Republic of Congo", "", "", "en-GB", Currency.NO_CURRENCY),
	COOK_ISLANDS(184, "CK", "Cook Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	COSTA_RICA(188, "CR", "Costa Rica", "", "", "es-ES", Currency.NO_CURRENCY),
	/**
	 * The display name is stored in capitals, but toISO3166 compares ignoring case, so both
	 * "Croatia" and "CROATIA" resolve here; getName returns the capitalised form.
	 */
	CROATIA(191, "HR", "CROATIA", "HR", "+385", "en-GB", Currency.NO_CURRENCY),
	CYPRUS(196, "CY", "Cyprus", "", "", "en-GB", Currency.EUR),
	CZECH_REPUBLIC(203, "CZ", "Czech Republic", "CZ", "+420", "en-GB", Currency.CZK),
	DENMARK(208, "DK", "Denmark", "DK", "+45", "en-GB", Currency.DKK),
	DJIBOUTI(262, "DJ", "Djibouti", "", "", "en-GB", Currency.NO_CURRENCY),
	DOMINICA(212, "DM", "Dominica", "", "", "en-GB", Currency.NO_CURRENCY),
	DOMINICAN_REPUBLIC(214, "DO", "Dominican Republic", "", "", "en-GB", Currency.NO_CURRENCY),
	EAST_TIMOR(626, "TL", "East Timor", "", "", "en-GB", Currency.NO_CURRENCY),
	ECUADOR(218, "EC", "Ecuador", "", "", "es-ES", Currency.NO_CURRENCY),
	EGYPT(818, "EG", "Egypt", "ET", "", "en-GB", Currency.NO_CURRENCY),
	EL_SALVADOR(222, "SV", "El Salvador", "", "", "es-ES", Currency.NO_CURRENCY),
	EQUATORIAL_GUINEA(226, "GQ", "Equatorial Guinea", "", "", "en-GB", Currency.NO_CURRENCY),
	ERITREA(232, "ER", "Eritrea", "", "", "en-GB", Currency.NO_CURRENCY),
	ESTONIA(233, "EE", "Estonia", "", "", "en-GB", Currency.NO_CURRENCY),
	FALKLAND_ISLANDS(238, "FK", "Falkland Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	FAROE_ISLANDS(234, "FO", "Faroa Islands", "FR", "", "en-GB", Currency.NO_CURRENCY),
	FIJI(242, "FJ", "Fiji", "", "", "en-GB", Currency.NO_CURRENCY),
	FINLAND(246, "FI", "Finland", "FIN", "+358","en-GB", Currency.EUR),
	/**
	 * This row passes eight arguments ending in a Currency, which selects the constructor that
	 * takes a three-letter code, so "FRA" lands in threeLetterCode and "France" in fullName. Only
	 * FRANCE, GERMANY, ITALY, LIECHTENSTEIN and SWITZERLAND use this form, and they are the only
	 * rows for which getThreeLetterCode does not throw. A three-letter code added to another row
	 * must go third, before the name, or every later value shifts into the wrong field.
	 */
	FRANCE(250, "FR", "FRA", "France", "F", "+33","fr-FR", Currency.EUR),
	FRANCE_METROPOLITAN(249, "FX", "France Metropolitan", "", "", "fr-FR", Currency.NO_CURRENCY),
	FRENCH_POLYNESIA(258, "PF", "French Polynesia", "", "", "fr-FR", Currency.NO_CURRENCY),
	FRENCH_SOUTHERN_TERRITORIES(260, "TF", "French Southern Territories", "", "", "fr-FR", Currency.NO_CURRENCY),
	GABON(266, "GA", "Gabon", "GAB", "", "en-GB", Currency.NO_CURRENCY),
	GAMBIA(270, "GM", "Gambia", "", "", "en-GB", Currency.NO_CURRENCY),
	GEORGIA(268, "GE", "Georgia", "GEO", "","en-GB", Currency.NO_CURRENCY),
	/**
	 * GERMANY and FRANCE are the only rows getPostalCode answers for. It returns a hard-coded
	 * letter instead of reading carCode, although the letters it returns equal these two rows' car
	 * codes.
	 */
	GERMANY(276, "DE", "DEU", "Germany", "D", "+49","de-DE", Currency.EUR),
	GHANA(288, "GH", "Ghana", "", "", "en-GB", Currency.NO_CURRENCY),
	GIBRALTAR(292, "GI", "Gibraltar", "GBZ", "+350","en-GB", Currency.NO_CURRENCY),
	GREECE(300, "GR", "Greece", "GR", "+30", "en-GB",Currency.EUR),
	GREENLAND(304, "GL", "Greenland", "", "", "en-GB", Currency.NO_CURRENCY),
	GRENADA(308, "GD", "Grenada", "", "", "en-GB", Currency.NO_CURRENCY),
	GUADELOUPE(312, "GP", "Guadeloupe", "", "", "en-GB", Currency.NO_CURRENCY),
	GUAM(316, "GU", "Guam", "", "", "en-GB", Currency.NO_CURRENCY),
	GUATEMALA(320, "GT", "Guatemala", "", "", "es-ES", Currency.NO_CURRENCY),
	GUINEA(324, "GN", "Guinea", "", "", "en-GB", Currency.NO_CURRENCY),
	GUINEA_BISSAU(624, "GW", "Guinea Bissau", "", "", "en-GB", Currency.NO_CURRENCY),
	GUYANA(328, "GY", "Guyana", "", "", "en-GB", Currency.NO_CURRENCY),
	HAITI(332, "HT", "HAITI", "", "", "en-GB", Currency.NO_CURRENCY),
	HEARD_AND_MC_DONALD_ISLANDS(334, "HM", "Heard and McDonald Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	HONDURAS(340, "HN", "Honduras", "", "", "es-ES", Currency.NO_CURRENCY),
	HONG_KONG(344, "HK", "Hong Kong", "", "", "en-GB", Currency.NO_CURRENCY),
	HUNGARY(348, "HU", "Hungary", "H", "+36", "en-GB", Currency.NO_CURRENCY),
	ICELAND(352, "IS", "Iceland", "", "", "en-GB", Currency.NO_CURRENCY),
	INDIA(356, "IN", "India", "IND", "", "en-GB", Currency.NO_CURRENCY),
	INDONESIA(360, "ID", "Indonesia", "", "", "en-GB", Currency.NO_CURRENCY),
	IRAN(364, "IR", "Iran", "", "", "en-GB", Currency.NO_CURRENCY),
	IRAQ(368, "IQ", "Iraq", "", "", "en-GB", Currency.NO_CURRENCY),
	IRELAND(372, "IE", "Ireland", "IRL", "+353","en-GB", Currency.EUR),
	ISRAEL(376, "IL", "Israel", "", "", "en-GB", Currency.NO_CURRENCY),
	ITALY(380, "IT", "ITA", "Italy", "I", "+39","it-IT", Currency.EUR),
	JAMAICA(388, "JM", "Jamaica", "", "", "en-GB", Currency.NO_CURRENCY),
	JAPAN(392, "JP", "Japan", "", "", "en-GB", Currency.NO_CURRENCY),
	JORDAN(400, "JO", "Jordan", "", "", "en-GB", Currency.NO_CURRENCY),
	KAZAKHSTAN(398, "KZ", "Kazakhstan", "", "", "en-GB", Currency.NO_CURRENCY),
	KENIA(404, "KE", "Kenia", "", "", "en-GB", Currency.NO_CURRENCY),
	KIRIBATI(296, "KI", "Kiribati", "", "", "en-GB", Currency.NO_CURRENCY),
	KOREA(410, "KR", "Korea", "ROK", "", "en-GB", Currency.NO_CURRENCY),
	KUWAIT(414, "KW", "Kuwait", "", "", "en-GB", Currency.NO_CURRENCY),
	KYRGYZSTAN(417, "KG", "Kyrgystan", "", "", "en-GB", Currency.NO_CURRENCY),
	LESOTHO(426, "LS", "Lesotho", "", "", "en-GB", Currency.NO_CURRENCY),
	LATVIA(428, "LV", "Latvia", "", "", "en-GB", Currency.NO_CURRENCY),
	LIBERIA(430, "LR", "Liberia", "", "", "en-GB", Currency.NO_CURRENCY),
	LIBYAN_ARAB_JAMAHIRIYA(434, "LY", "Libyan Arab Jamhiriya", "LAR", "", "en-GB", Currency.NO_CURRENCY),
	LIECHTENSTEIN(438, "LI", "LIE", "Liechtenstein", "FL", "+423","de-DE", Currency.CHF),
	LITHUANIA(440, "LT", "Lithuania", "", "", "en-GB", Currency.NO_CURRENCY),
	LUXEMBOURG(442, "LU", "Luxembourg", "L", "+352","de-DE", Currency.EUR),
	MACAU(446, "MO", "Macau", "", "", "en-GB", Currency.NO_CURRENCY),
	MACEDONIA(807, "MK", "Macedonia", "", "+389", "en-GB", Currency.NO_CURRENCY),
	MALAWI(454, "MW", "Malawi", "", "", "en-GB", Currency.NO_CURRENCY),
	MALAYSIA(458, "MY", "Malaysia", "MAL", "+60", "en-GB",Currency.MYR),
	MALDIVES(462, "MV", "Maldives", "", "", "en-GB", Currency.NO_CURRENCY),
	MALI(466, "ML", "Mali", "", "", "en-GB", Currency.NO_CURRENCY),
	MALTA(470, "MT", "Malta", "M", "+356", "en-GB", Currency.EUR),
	MARSHALL_ISLANDS(584, "MH", "Marshall Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	MARTINIQUE(474, "MQ", "Martinique", "", "", "fr-FR",Currency.NO_CURRENCY),
	MAURITANIA(478, "MR", "Mauritania", "RIM", "", "en-GB", Currency.NO_CURRENCY),
	MAURITIUS(480, "MU", "Mauritius", "", "", "en-GB", Currency.NO_CURRENCY),
	MAYOTTE(175, "YT", "Mayotte", "", "", "en-GB", Currency.NO_CURRENCY),
	MEXICO(484, "MX", "Mexico", "MEX", "+52", "es-ES", Currency.MXN),
	MICRONESIA(583, "FM", "Micronesia", "", "", "en-GB", Currency.NO_CURRENCY),
	MOLDOVA(498, "MD", "Moldova", "", "", "en-GB", Currency.NO_CURRENCY),
	/**
	 * This numeric code is not shared with any other row, so forIntCode(492) returns MONACO.
	 */
	MONACO(492, "MC", "Monaco", "MC", "+377", "fr-FR", Currency.EUR),
	MONGOLIA(496, "MN", "Mongolia", "", "", "en-GB", Currency.NO_CURRENCY),
	MONTSERRAT(500, "MS", "Montserrat", "", "", "en-GB", Currency.NO_CURRENCY),
	MOROCCO(504, "MA", "Morocco", "", "", "en-GB", Currency.NO_CURRENCY),
	MOZAMBIQUE(508, "MZ", "Mozambique", "", "", "en-GB", Currency.NO_CURRENCY),
	MYANMAR(104, "MM", "Myanmar", "", "", "en-GB", Currency.NO_CURRENCY),
	NAMIBIA(516, "NA", "Namibia", "", "", "en-GB", Currency.NO_CURRENCY),
	NAURU(520, "NR", "Nauru", "", "", "en-GB", Currency.NO_CURRENCY),
	NEPAL(524, "NP", "Nepal", "", "", "en-GB", Currency.NO_CURRENCY),
	NETHERLANDS(528, "NL", "Netherlands", "NL", "+31", "nl-NL", Currency.EUR),
	NETHERLANDS_ANTILLES(530, "AN", "Netherlands Antilles", "", "", "en-GB", Currency.NO_CURRENCY),
	NEW_CALEDONIA(540, "NC", "New Caledonia", "", "", "en-GB", Currency.NO_CURRENCY),
	NEW_ZEALAND(554, "NZ", "New Zealand", "", "", "en-GB", Currency.NO_CURRENCY),
	NICARAGUA(558, "NI", "Nicaragua", "", "", "es-ES", Currency.NO_CURRENCY),
	NIGER(562, "NE", "Niger", "", "", "en-GB", Currency.NO_CURRENCY),
	NIGERIA(566, "NG", "Nigeria", "", "", "en-GB", Currency.NO_CURRENCY),
	NIUE(570, "NU", "Niue", "", "", "en-GB", Currency.NO_CURRENCY),
	NORFOLK_ISLAND(574, "NF", "Norfolk Island", "", "", "en-GB", Currency.NO_CURRENCY),
	NORTHERN_MARIANA_ISLANDS(580, "MP", "Northern Mariana Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	NORWAY(578, "NO", "Norway", "N", "+47", "en-GB",Currency.NOK),
	OMAN(512, "OM", "Oman", "", "", "en-GB", Currency.NO_CURRENCY),
	PAKISTAN(586, "PK", "Pakistan", "", "", "en-GB", Currency.NO_CURRENCY),
	PALAU(585, "PW", "Palau", "", "", "en-GB", Currency.NO_CURRENCY),
	PALESTINIAN_TERRITORY(275, "PS", "Palestinian Territory", "", "", "en-GB", Currency.NO_CURRENCY),
	PANAMA(591, "PA", "Panama", "", "", "es-ES", Currency.NO_CURRENCY),
	PAPUA_NEW_GUINEA(598, "PG", "Papua New Guinea", "", "", "en-GB", Currency.NO_CURRENCY),
	PARAGUAY(600, "PY", "Paraguay", "", "", "es-ES", Currency.NO_CURRENCY),
	PERU(604, "PE", "Peru", "", "", "es-ES", Currency.NO_CURRENCY),
	PHILIPPINES(608, "PH", "Philippines", "", "", "es-ES", Currency.NO_CURRENCY),
	PITCAIRN(612, "PN", "Pitcairn", "", "", "en-GB", Currency.NO_CURRENCY),
	POLAND(616, "PL", "Poland", "PL", "+48", "en-GB", Currency.PLN),
	PORTUGAL(620, "PT", "Portugal", "P", "+351", "es-ES", Currency.EUR),
	PUERTO_RICO(630, "PR", "Puerto Rico", "", "", "es-ES", Currency.USD),
	QATAR(634, "QA", "Qatar", "", "", "en-GB", Currency.NO_CURRENCY),
	REUNION(638, "RE", "Reunion", "", "", "en-GB", Currency.NO_CURRENCY),
	ROMANIA(642, "RO", "Romania", "RO","+40", "en-GB", Currency.NO_CURRENCY),
	RUSSIAN_FEDERATION(643, "RU", "Russian Federation", "RUS", "+7", "en-GB", Currency.NO_CURRENCY),
	RWANDA(646, "RW", "Rwanda", "", "", "en-GB", Currency.NO_CURRENCY),
	SAINT_KITTS_AND_NEVIS(659, "KN", "St. Kitts and Nevis", "", "", "en-GB", Currency.NO_CURRENCY),
	SAINT_LUCIA(662, "LC", "St. Lucia", "", "", "en-GB", Currency.NO_CURRENCY),
	SAINT_VINCENT_AND_THE_GRENADINES(670, "VC", "St. Vincent and the Grenadines", "", "", "en-GB", Currency.NO_CURRENCY),
	SAMOA(882, "WS", "Samoa", "", "", "en-GB", Currency.NO_CURRENCY),
	SAN_MARINO(674, "SM", "San Marino", "RSM", "+378","it-IT", Currency.EUR),
	SAO_TOME_AND_PRINCIPE(678, "ST", "Sao Tome and Principe", "", "", "en-GB", Currency.NO_CURRENCY),
	SAUDI_ARABIA(682, "SA", "Saudio Arabia", "KSA", "", "en-GB", Currency.NO_CURRENCY),
	SENEGAL(686, "SN", "Senegal", "", "", "en-GB", Currency.NO_CURRENCY),
	/**
	 * This row and YUGOSLAVIA both carry 891. forIntCode(891) stops at the first match in
	 * declaration order, so it returns SERBIA_AND_MONTENEGRO.
	 */
	SERBIA_AND_MONTENEGRO(891, "CS", "Serbia and Montenegro", "", "", "en-GB", Currency.NO_CURRENCY),
	SEYCHELLES(690, "SC", "Seychelles", "", "", "en-GB", Currency.NO_CURRENCY),
	SIERRA_LEONE(694, "SL", "Sierra Leone", "", "", "en-GB", Currency.NO_CURRENCY),
	SINGAPORE(702, "SG", "Singapore", "SGP", "", "en-GB", Currency.NO_CURRENCY),
	SLOVAKIA(703, "SK", "Slovakia", "SK", "+421","en-GB", Currency.EUR),
	SLOVENIA(705, "SI", "Slovenia", "SLO", "+386","en-GB", Currency.EUR),
	SOMALIA(706, "SO", "Somalia", "", "", "en-GB", Currency.NO_CURRENCY),
	SOUTH_AFRICA(710, "ZA", "South Africa", "", "", "en-GB", Currency.NO_CURRENCY),
	SOUTH_GEORGIA_AND_THE_SOUTH_SANDWICH_ISLANDS(239, "GS", "South Georgia and the South Sandwich Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	SPAIN(724, "ES", "Spain", "E", "+34", "es-ES",Currency.EUR),
	SRI_LANKA(144, "LK", "Sri Lanka", "", "", "en-GB", Currency.NO_CURRENCY),
	ST_HELENA(654, "SH", "St. Helena", "", "", "en-GB", Currency.NO_CURRENCY),
	ST_PIERRE_AND_MIQUELON(666, "PM", "St. Pierre And Miquelon", "", "", "en-GB", Currency.NO_CURRENCY),
	SUDAN(736, "SD", "Sudan", "", "", "en-GB", Currency.NO_CURRENCY),
	SURINAME(740, "SR", "Suriname", "", "", "en-GB", Currency.NO_CURRENCY),
	SVALBARD_AND_JAN_MAYEN_ISLANDS(744, "SJ", "Svalbard and Jan Mayen Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	SWAZILAND(748, "SZ", "Swaziland", "", "", "en-GB", Currency.NO_CURRENCY),
	SWEDEN(752, "SE", "Sweden", "S", "+46", "en-GB",Currency.SEK),
	SWITZERLAND(756, "CH", "CHE", "Switzerland", "CH", "+41","de-DE", Currency.CHF),
	SYRIAN_ARAB_REPUBLIC(760, "SY", "Syrian Arab Republic", "SYR", "", "en-GB", Currency.NO_CURRENCY),
	TAIWAN(158, "TW", "Taiwan", "", "", "en-GB", Currency.NO_CURRENCY),
	TAJIKISTAN(762, "TJ", "Tajikistan", "", "", "en-GB", Currency.NO_CURRENCY),
	THAILAND(764, "TH", "Thailand", "", "", "en-GB", Currency.NO_CURRENCY),
	TOGO(768, "TG", "Togo", "", "", "en-GB", Currency.NO_CURRENCY),
	TOKELAU(772, "TK", "Tokelau", "", "", "en-GB", Currency.NO_CURRENCY),
	TONGA(776, "TO", "Tonga", "", "", "en-GB", Currency.NO_CURRENCY),
	TRINIDAD_AND_TOBAGO(780, "TT", "Trinidad and Tobago", "", "", "en-GB", Currency.NO_CURRENCY),
	TUNISIA(788, "TN", "Tunisia", "", "", "en-GB", Currency.NO_CURRENCY),
	TURKEY(792, "TR", "Turkey", "", "", "en-GB", Currency.NO_CURRENCY),
	TURKMENISTAN(795, "TM", "Turkmenistan", "", "", "en-GB", Currency.NO_CURRENCY),
	TUVALU(798, "TV", "Tuvalu", "", "", "en-GB", Currency.NO_CURRENCY),
	UGANDA(800, "UG", "Uganda", "", "", "en-GB", Currency.NO_CURRENCY),
	UKRAINE(804, "UA", "Ukraine", "", "", "en-GB", Currency.NO_CURRENCY),
	UNITED_ARAB_EMIRATES(784, "AE", "United Arab Emirates", "", "", "en-GB", Currency.NO_CURRENCY),
	/**
	 * The stored display name is "Great Britain", so toISO3166("Great Britain") returns this row
	 * while toISO3166("United Kingdom") throws; car code "GB" and prefix "+44" also resolve here.
	 */
	UNITED_KINGDOM(826, "GB", "Great Britain", "GB","+44","en-GB", Currency.GBP),
	
	/**
	 * This row is declared before the state rows, which share its "+1" prefix and "USA" car code.
	 * forCarCode("USA") therefore returns UNITED_STATES and never a state; getForPhonePrefix("+1")
	 * returns CANADA, declared earlier with the same prefix.
	 */
	UNITED_STATES(840, "US", "United States", "USA","+1", "en-US", Currency.USD),
	
	UNITED_STATES_MINOR_OUTLYING_ISLANDS(581, "UM", "United States (Minor Outlying Islands)", "", "", "en-US", Currency.USD),
	URUGUAY(858, "UY", "Uruguay", "", "", "es-ES", Currency.NO_CURRENCY),
	UZBEKISTAN(860, "UZ", "Uzbekistan", "", "", "en-GB", Currency.NO_CURRENCY),
	VATICAN(336, "VA", "Vatican", "V", "+379","it-IT", Currency.EUR),
	VENEZUELA(862, "VE", "Venezuela", "", "", "es-ES", Currency.NO_CURRENCY),
	VIET_NAM(704, "VN", "Viet Nam", "", "", "en-GB", Currency.NO_CURRENCY),
	VIRGIN_ISLANDS_BRITISH(92, "VG", "Virgin Islands (British)", "", "", "en-GB", Currency.USD),
	VIRGIN_ISLANDS_US(850, "VI", "Virign Islands (US)", "", "", "en-US", Currency.USD),
	WALLIS_AND_FUTUNA_ISLANDS(876, "WF", "Wallis and Futuna Islands", "", "", "en-GB", Currency.NO_CURRENCY),
	WESTERN_SAHARA(732, "EH", "Western Sahara", "DAS", "", "en-GB", Currency.NO_CURRENCY),
	YEMEN(887, "YE", "Yemen", "", "", "en-GB", Currency.NO_CURRENCY),
	YUGOSLAVIA(891, "YU", "Yugoslavia", "", "", "en-GB", Currency.NO_CURRENCY),
	ZAMBIA(894, "ZM", "Zambia", "", "", "en-GB", Currency.NO_CURRENCY),
	ZIMBABWE(716, "ZW", "Zimbabwe", "", "", "en-GB", Currency.NO_CURRENCY),
	
	/**
	 * The two placeholder rows use negative codes that no other row uses and repeat their
	 * two-letter code as car code. So forIntCode(-1), forStringCode("XX") and forCarCode("xx") all
	 * give NO_COUNTRY, and -2 or "ZZ" give OTHER_COUNTRY.
	 */
	NO_COUNTRY(-1, "XX", "No Country", "XX", "", "en-GB", Currency.NO_CURRENCY),
	OTHER_COUNTRY(-2, "ZZ", "Other Countries", "ZZ", "", "en-GB", Currency.NO_CURRENCY),
	
	
	/*
	 * Canadian Provinces and subdivisions
	 */
	ALBERTA(186700, "CA-AB", "Alberta", "CA", "+1", "en-US", Currency.CAD,	CANADA),
	/**
	 * Province rows, ALBERTA included, use the constructor with a parent, so each has CANADA as
	 * parent and no three-letter code. Their codes run from 186700 to 186712 and their two-letter
	 * codes carry a "CA-" prefix, so forStringCode("ca-on") returns ONTARIO. They all share car
	 * code "CA", so forCarCode("CA") returns ALBERTA, the first of them; no phone lookup ever
	 * returns a province because CANADA comes earlier with the same "+1".
	 */
	BRITISH_COLUMBIA(186701, "CA-BC", "British Columbia", "CA", "+1", "en-US", Currency.CAD, CANADA),
	MANITOBA(186702, "CA-MB", "Manitoba", "CA", "+1", "en-US", Currency.CAD, CANADA),
	NEW_BRUNSWICK(186703, "CA-NB", "New Brunswick", "CA", "+1", "en-US", Currency.CAD, CANADA),
	NEWFOUNDLAND_AND_LABRADOR(186704, "CA-NL", "Newfoundland and Labrador", "CA", "+1", "en-US", Currency.CAD, CANADA),
	NOVA_SCOTIA(186705, "CA-NS", "Nova Scotia", "CA", "+1", "en-US", Currency.CAD, CANADA),
	ONTARIO(186706, "CA-ON", "Ontario", "CA", "+1", "en-US", Currency.CAD, CANADA),
	PRINCE_EDWARD_ISLAND(186707, "CA-PE", "Prince Edward Island", "CA", "+1", "en-US", Currency.CAD, CANADA),
	QUEBEC(186708, "CA-QC",	"Quebec", "CA", "+1", "fr-FR", Currency.CAD, CANADA),
	SASKATCHEWAN(186709, "CA-SK", "Saskatchewan", "CA", "+1", "en-US", Currency.CAD, CANADA),
	YUKON_TERRITORY(186710, "CA-YT", "Yukon Territory", "CA", "+1", "en-US", Currency.CAD, CANADA),
	NORTHWEST_TERRITORIES(186711, "CA-NT", "Northwest Territories", "CA", "+1", "en-US", Currency.CAD, CANADA),
	NUNAVUT(186712, "CA-NU", "Nunavut", "CA", "+1", "en-US", Currency.CAD, CANADA),

	/*
	 * US States and subdivisions
	 */
	ALABAMA(177600, "US-AL", "Alabama", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	/**
	 * State rows, ALABAMA included, have UNITED_STATES as parent, codes from 177600 to 177650 and
	 * two-letter codes prefixed "US-", so forIntCode(177642) and forStringCode("US-TX") both
	 * return TEXAS.
	 */
	ALASKA(177601, "US-AK", "Alaska", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	ARIZONA(177602, "US-AZ", "Arizona", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	ARKANSAS(177603, "US-AR", "Arkansas", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	CALIFORNIA(177604, "US-CA", "California", "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	COLORADO(177605, "US-CO", "Colorado", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	CONNECTICUT(177606, "US-CT", "Connecticut", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	DELAWARE(177607, "US-DE", "Delaware", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	FLORIDA(177608, "US-FL", "Florida" , "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	/**
	 * Its display name "Georgia" equals that of the country row GEORGIA, which is declared
	 * earlier. So toISO3166("Georgia") returns the country and never this state; this row is
	 * reachable only through forStringCode("US-GA") or forIntCode(177609).
	 */
	GEORGIA_US(177609, "US-GA", "Georgia", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	HAWAII(177610, "US-HI", "Hawaii", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	IDAHO(177611, "US-ID", "Idaho", "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	ILLINOIS(177612, "US-IL", "Illinois", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	INDIANA(177613, "US-IN", "Indiana", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	IOWA(177614, "US-IA", "Iowa", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	KANSAS(177615, "US-KS", "Kansas", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	KENTUCKY(177616, "US-KY", "Kentucky", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	LOUISIANA(177617, "US-LA", "Louisiana", "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	MAINE(177618, "US-ME", "Maine", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	MARYLAND(177619, "US-MD", "Maryland", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	MASSACHUSETTS(177620, "US-MA", "Massachusetts" , "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	MICHIGAN(177621, "US-MI", "Michigan", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	MINNESOTA(177622, "US-MN", "Minnesota", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	MISSISSIPPI(177623, "US-MS", "Mississippi", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	MISSOURI(177624, "US-MO", "Missouri", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	MONTANA(177625, "US-MT", "Montana", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	NEBRASKA(177626, "US-NE", "Nebraska" , "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	NEVADA(177627, "US-NV", "Nevada", "USA", "+1", "en-US", Currency.USD, UNITED_STATES), 
	NEW_HAMPSHIRE(177628, "US-NH", "New Hampshire" , "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	NEW_JERSEY(177629, "US-NJ", "New Jersey", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	NEW_MEXICO(177630, "US-NM", "New Mexico", "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	NEW_YORK(177631, "US-NY", "New York", "USA", "+1", "en-US", Currency.USD,  UNITED_STATES),
	NORTH_CAROLINA(177632, "US-NC", "North Carolina", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	NORTH_DAKOTA(177633, "US-ND", "North Dakota", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	OHIO(177634, "US-OH", "Ohio", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	OKLAHOMA(177635, "US-OK", "Oklahoma", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	OREGON(177636, "US-OR", "Oregon", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	PENNSYLVANIA(177637, "US-PA", "Pennsylvania", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	RHODE_ISLAND(177638, "US-RI", "Rhode Island", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	SOUTH_CAROLINA(177639, "US-SC", "South Carolina", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	SOUTH_DAKOTA(177640, "US-SD", "South Dakota", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	TENNESSEE(177641, "US-TN", "Tennessee", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	TEXAS(177642, "US-TX", "Texas", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	UTAH(177643, "US-UT", "Utah", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	VERMONT(177644, "US-VT", "Vermont", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	VIRGINIA(177645, "US-VA", "Virginia", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	WASHINGTON(177646, "US-WA", "Washington", "USA", "+1", "en-US",  Currency.USD, UNITED_STATES),
	WEST_VIRGINIA(177647, "US-WV", "West Virginia", "USA", "+1", "en-US",  Currency.USD,  UNITED_STATES),
	WISCONSIN(177648, "US-WI", "Wisconsin", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	WYOMING(177649, "US-WY", "Wyoming", "USA", "+1", "en-US", Currency.USD, UNITED_STATES),
	DISTRICT_OF_COLUMBIA(177650, "US-DC", "District of Columbia", "USA", "+1", "en-US", Currency.USD, UNITED_STATES);
	
	private final String fullName;
	/**
	 * Numeric code matched by forIntCode. It is not unique across rows, since 891 appears twice.
	 */
	private final int code;
	private final String twoLetterCode;
	/**
	 * Null on every row except the five built by the three-letter constructor. getThreeLetterCode
	 * throws when it is null, so forThreeLetterCode reads this field directly.
	 */
	private final String threeLetterCode;
	private final String carCode;
	private final String phonePrefix;
	/**
	 * Locale tag string such as "en-GB"; getDefaultLocale converts it on each call.
	 */
	private final String defaultLocale;
	private final Currency currency;
	/**
	 * CANADA or UNITED_STATES on subdivision rows; null on every other row.
	 */
	private final ISO3166 parent;

	/**
	 * Seven-argument form used by most rows. It delegates with a null three-letter code, so every
	 * field assignment for top-level rows happens in the constructor below.
	 */
	private ISO3166(int code, String two, String fullName, String carCode,
			String phonePrefix, String defaultLocale, Currency currency) {
		this(code, two, null, fullName, carCode, phonePrefix, defaultLocale, currency);
	}
	
	/**
	 * Enum constructors are private even without the modifier. Parent is always set to null here,
	 * so every row built through this constructor is top-level.
	 */
	ISO3166(int code, String two, String three, String fullName, String carCode,
			String phonePrefix, String defaultLocale, Currency currency) {
		this.fullName = fullName;
		this.code = code;
		this.twoLetterCode = two;
		this.threeLetterCode = three;
		this.carCode = carCode;
		this.phonePrefix = phonePrefix;
		this.defaultLocale = defaultLocale;
		this.currency = currency;
		this.parent = null;
	}
	
	
	/**
	 * Subdivision form. Its trailing ISO3166 parameter is what separates it from the three-letter
	 * form, which has the same argument count but ends in Currency. CANADA and UNITED_STATES are
	 * declared above all subdivision rows, so the parent passed in is already initialised when
	 * each subdivision is built.
	 */
	private ISO3166(int code, String two, String fullName, String carCode,
			String phonePrefix, String defaultLocale, Currency currency, ISO3166 parent) {
		this.fullName = fullName;
		this.code = code;
		this.twoLetterCode = two;
		this.threeLetterCode = null;
		this.carCode = carCode;
		this.phonePrefix = phonePrefix;
		this.defaultLocale = defaultLocale;
		this.currency = currency;
		this.parent = parent;
	}
	

	/**
	 * Returns the first row whose code equals the argument. It throws IllegalArgumentException
	 * when no row matches, so it never returns null: forIntCode(840) gives UNITED_STATES and
	 * forIntCode(0) throws.
	 */
	public static ISO3166 forIntCode(final int code) {
		ISO3166 iso = null;
		// values() returns a fresh copy of the constants array on each call, so every lookup walks
		// all rows from the top.
		for (ISO3166 isoCode : ISO3166.values()) {
			if (isoCode.getCode() == code) {
				iso = isoCode;
				break;
			}
		}
		if (iso == null) {
			throw new IllegalArgumentException("Unknown ISO country code: "
					+ code);
		}
		return iso;
	}

	/**
	 * Compares the argument with each row's two-letter code ignoring case, so "de" and "DE" both
	 * give GERMANY, and subdivision codes such as "US-NY" match too. A null argument equals no
	 * code, because equalsIgnoreCase returns false for null, so the call ends in the exception.
	 */
	public static ISO3166 forStringCode(final String twoLetter) {
		ISO3166 iso = null;
		for (ISO3166 isoCode : ISO3166.values()) {
			if (isoCode.getTwoLetterCode().equalsIgnoreCase(twoLetter)) {
				iso = isoCode;
				break;
			}
		}
		if (iso == null) {
			throw new IllegalArgumentException("Unknown ISO country code: "
					+ twoLetter);
		}
		return iso;
	}
	
	public static ISO3166 forThreeLetterCode(final String threeLetter) {
		ISO3166 iso = null;
		for (ISO3166 isoCode : ISO3166.values()) {
			// The argument is the receiver because most rows hold a null three-letter code.
			// equalsIgnoreCase(null) is simply false, while calling the method on the field would
			// throw NullPointerException. Only five rows can ever match, so
			// forThreeLetterCode("USA") throws even though "USA" is a car code; a null argument
			// throws NullPointerException here instead of the IllegalArgumentException below.
			if (threeLetter.equalsIgnoreCase(isoCode.threeLetterCode))
			{
				iso = isoCode;
				break;
			}
		}
		if (iso == null) {
			throw new IllegalArgumentException("Unknown ISO 3 letter code: "
					+ threeLetter);
		}
		return iso;
	}

	/**
	 * Car codes repeat across rows, so the first declared row wins; forCarCode("d") returns
	 * GERMANY. Every row has a non-null car code, so the call on getCarCode() cannot fail for
	 * these rows.
	 */
	public static ISO3166 forCarCode(final String carCode) {
		ISO3166 iso = null;
		for (ISO3166 isoCode : ISO3166.values()) {
			if (isoCode.getCarCode().equalsIgnoreCase(carCode)) {
				iso = isoCode;
				break;
			}
		}
		if (iso == null) {
			throw new IllegalArgumentException("Unknown car code: " + carCode);
		}
		return iso;
	}
	
	/**
	 * Matches display names ignoring case but otherwise exactly as stored, with no trimming or
	 * alias handling. toISO3166("germany") gives GERMANY, while " Germany" with a leading space
	 * throws.
	 */
	public static ISO3166 toISO3166(final String name) {
		ISO3166 iso = null;
		for (ISO3166 isoCode : ISO3166.values()) {
			if (isoCode.getName().equalsIgnoreCase(name)) {
				iso = isoCode;
				break;
			}
		}
		if (iso == null) {
			throw new IllegalArgumentException("Unknown country name: " + name);
		}
		return iso;
	}
	
	/**
	 * For the five three-letter rows this is the fourth constructor argument, not the third. It is
	 * also the key toISO3166 searches.
	 */
	public final String getName() {
		return fullName;
	}

	/**
	 * Matches the whole prefix string ignoring case and returns the first row; unlike the for*
	 * lookups, it returns null instead of throwing. The leading plus is part of the stored value,
	 * so "49" gives null while "+49" gives GERMANY. A null argument compares false with every row
	 * and also yields null.
	 */
	public static ISO3166 getForPhonePrefix(String phonePrefix) {
		for (ISO3166 each : values()) {
			if (each.getPhonePrefix().equalsIgnoreCase(phonePrefix)) {
				return each;
			}
		}
		// Not found
		return null;
	}

	/**
	 * Returns the first row in declaration order whose prefix starts the caller id; it does not
	 * search for the longest matching prefix, so row order decides. For example, "+441234" passes
	 * no earlier row and matches UNITED_KINGDOM's "+44", while "+12125550100" hits CANADA's "+1"
	 * first. Ids written without the plus, such as "0049...", match nothing and give null.
	 */
	public static ISO3166 getForCallerId(String callerId) {
		for (ISO3166 each : values()) {
			// Rows without a prefix are skipped: every string starts with the empty string, so
			// without this check the first such row would match any caller id. callerId must not
			// be null, since startsWith is called on it as soon as a row with a prefix is reached.
			if (each.getPhonePrefix() != null
					&& !each.getPhonePrefix().equals("")
					&& callerId.startsWith(each.getPhonePrefix())){
				return each;
			}
		}
		// Not found
		return null;
	}

	public final int getCode() {
		return code;
	}

	public final String getTwoLetterCode() {
		return twoLetterCode;
	}

	/**
	 * Throws UnsupportedOperationException for every row outside the five three-letter rows. The
	 * message concatenates the constant, and this enum does not override toString, so it reads
	 * "SPAIN does not support 3-letter code, yet".
	 */
	public final String getThreeLetterCode() {
		if (threeLetterCode == null) {
			throw new UnsupportedOperationException(this
					+ " does not support 3-letter code, yet");
		}
		return threeLetterCode;
	}

	/**
	 * Uses identity comparison on the two constants; every other row, subdivisions and
	 * placeholders included, throws UnsupportedOperationException.
	 */
	public final String getPostalCode() {
		if (this == GERMANY) {
			return "D";
		} else if (this == FRANCE) {
			return "F";
		} else {
			throw new UnsupportedOperationException(this
					+ " does not support postal code, yet");
		}
	}

	public final String getCarCode() {
		return carCode;
	}

	/**
	 * Holds the leading plus, as in "+33" for FRANCE. getForPhonePrefix compares against it whole,
	 * and getForCallerId treats it as a start-of-string match.
	 */
	public final String getPhonePrefix() {
		return phonePrefix;
	}

	public final Currency getCurrency() {
		return currency;
	}

	
	/**
	 * Callers must handle null here, because only subdivision rows have a parent. Walking up from
	 * ONTARIO gives CANADA, whose own parent is null.
	 */
	public final ISO3166 getParent() {
		return parent;
	}

	/**
	 * Converts the stored tag, such as "fr-FR" for QUEBEC, with Locale.toLocale on each call. The
	 * converted value is not stored on the row.
	 */
	public final Locale getDefaultLocale() {
		return Locale.toLocale(defaultLocale);
	}
	
}
