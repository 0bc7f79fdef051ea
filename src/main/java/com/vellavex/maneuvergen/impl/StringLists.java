/*
 * Four independent mutable string lists, each starting empty and non-null.
 */
package com.vellavex.maneuvergen.impl;

import java.util.ArrayList;
import java.util.List;

public final class StringLists {
	public List<String> primaryList = new ArrayList<String>();
	public List<String> secondaryList = new ArrayList<String>();
	public List<String> tertiaryList = new ArrayList<String>();
	public List<String> quaternaryList = new ArrayList<String>();
}
