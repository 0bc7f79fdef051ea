package com.vellavex.maneuvergen;

import java.util.ArrayList;

/**
 * Mutable holder for a list of TextItem entries; setEntries stores the given reference.
 */
public final class TextItemList {
	
    ArrayList<TextItem> entries;

	public void setEntries(ArrayList<TextItem> entries) {
		this.entries = entries;
	}
	
	public ArrayList<TextItem> getEntries() {
		return entries;
	}

}
