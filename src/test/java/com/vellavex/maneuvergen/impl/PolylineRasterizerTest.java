package com.vellavex.maneuvergen.impl;

import static org.junit.Assert.assertTrue;

import com.vellavex.maneuvergen.GeoPoint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PolylineRasterizerTest {

	@Test
	public void rastersPolylineThroughMercatorCells() {
		// Whole degrees, three degrees per cell: a vertex's cell is (lon / 3, Mercator y in
		// degrees / 3), floored; y(60) = 75.46, y(80) = 139.59, y(-45) = -50.50. The line ends
		// eastward in (20, -17), so its end cap reaches (22, -16) ahead of it.
		List<GeoPoint> line = Arrays.asList(new GeoPoint(0, 0), new GeoPoint(10, 60),
				new GeoPoint(20, 80), new GeoPoint(31, -45), new GeoPoint(61, -45));
		// 3.0 is the cell size in degrees. Every listed cell must be present, and the result may
		// hold more.
		List<GridPoint> cells = Arrays.asList(new PolylineRasterizer().rasterizePath(line, 3.0));
		// (8, 15) is crossed by the segment from (20, 80) to (31, -45), away from any vertex.
		for (GridPoint expected : new GridPoint[] { new GridPoint(0, 0), new GridPoint(3, 25),
				new GridPoint(6, 46), new GridPoint(10, -17), new GridPoint(8, 15), new GridPoint(22, -16) }) {
			assertTrue(expected + " in " + cells, cells.contains(expected));
		}
	}
}
