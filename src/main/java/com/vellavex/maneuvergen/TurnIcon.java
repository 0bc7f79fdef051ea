/*
 * Packs an icon into one int: type in bits 0-3, geometry in bits 4-19, exit in bits 20-23 and
 * subtype in bits 24-26. Example: 3145809 unpacks to type 1, geometry 5, exit 3 and subtype 0, and
 * pack returns 3145809 again.
 */
package com.vellavex.maneuvergen;

/**
 * A maneuver icon whose type, geometry, exit and subtype can be packed into one int.
 */
public final class TurnIcon {
	private final int type;
	private final int geometry;
	private final int exit;
	private int subtype;
	
	public TurnIcon(int type, int geometry, int exit) {
		this.type = type;
		this.geometry = geometry;
		this.exit = exit;
		this.subtype = 0;
	}
	
	public TurnIcon(int code) {
		// -1 and -2 are kept whole as the type. Their other fields still come from the shifts,
		// giving geometry 0xffff, exit 15 and subtype 7, and pack then returns the same -1 or -2.
		if (code == -1 || code == -2) {
			this.type = code; 
		} else {
			this.type = code & 0b01111;
		}
		this.geometry = (code >> 4) & 0xffff;
		this.exit = (code >> 20) & 0b01111;
		this.subtype = (code >> 24) & 0b0111;
	}
	
	public int pack() {
		return type | (geometry << 4) | (exit << 20) | (subtype << 24);
	}
	
	public String toString() {
		StringBuilder retvalue = new StringBuilder();
		retvalue.append("icon [");
		switch (type) {
		case 0:
			retvalue.append("0=straight");
			break;

		case 1:
			// For type 1, geometry bit 0 picks between the two labels.
			if ((this.geometry & 1) == 1) {
				retvalue.append("1=normal star");
			} else {
				retvalue.append("1=exit");
			}
			break;
			
		case 2:
			retvalue.append("2=round counterclock");
			break;
			
		case 3:
			retvalue.append("3=round clock");
			break;
			
		case 4:
			retvalue.append("4=legacy fork");
			break;

		case 15:
			retvalue.append("15=left uturn");
			break;
					
		case 14:
			retvalue.append("14=right uturn");
			break;
					
		default:
			retvalue.append(type + "=?");
		}
		retvalue.append(",exit=" + exit);
		// Geometry is printed as 16 binary digits, zero-padded on the left.
		retvalue.append(",geometry=" + String.format("%16s", Integer.toBinaryString(geometry)).replace(' ', '0'));
		if (subtype != 0) {
			retvalue.append(",subtype=" + subtype);
		}
		return retvalue.append("]").toString();
	}
	
}
