package com.vellavex.navigation.util;

public final class CodeBits {

	// -1 and -2 are passed through, any other value is reduced to its low four bits
	public static int lowNibble(int d){
		if(d == -1){
			return -1;
		}else if(d == -2){
			return -2;
		}else{
			return d & 0x0F;
		}
	}
	
	/**
	 * Sets the bit given by bits 20–23 of rule, ORed with bits 4–19 shifted down; for example
	 * 0x00300050 gives 8 | 0x0005 = 13.
	 */
	public static int expandFlags(int rule) {  
		return 1 << (rule >> 20 & 0x0F) |(rule >> 4  & 0x0000FFFF);
	}

}
