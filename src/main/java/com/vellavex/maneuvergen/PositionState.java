/*
 * Holds x/y coordinates plus a direction and a speed. getXDegrees and getYDegrees divide by
 * 100,000, so 4512345 gives 45.12345. The coordinates are fixed at construction, and the
 * no-argument form uses 0, 0. Only direction has a setter, so speed stays 0 and toString always
 * shows it as 0.
 */
package com.vellavex.maneuvergen;

public final class PositionState {
	
	private int xCoordinate;
	private int yCoordinate;
	private int direction;
	private int speed;

	
	public PositionState() {
		this(0, 0);
	}
	
	public PositionState(int xCoordinate, int yCoordinate) {
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
	}
	
	public int getXCoordinate(){
		return xCoordinate;
	}

	public int getYCoordinate(){
		return yCoordinate;
	}
	
	public double getXDegrees() {
		return xCoordinate / 100000d;
	}

	public double getYDegrees() {
		return yCoordinate / 100000d;
	}

	
	@Override
	public String toString() {
		return "x=" + xCoordinate + ", y=" + yCoordinate + ", dir=" + direction + ", speed=" + speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
}
