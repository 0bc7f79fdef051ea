/*
 * Mutable holder for a list of TextItemList objects; setItems stores the given reference.
 */
package com.vellavex.maneuvergen;

import java.util.ArrayList;

public final class ItemListHolder {
	
    ArrayList<TextItemList> items;

	public void setItems(ArrayList<TextItemList> items) {
		this.items = items;
	}
	
	public ArrayList<TextItemList> getItems() {
		return items;
	}

}
