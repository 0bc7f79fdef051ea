/*
 * Fluent builder that adds drawables to one StateListDrawable, each tied to a single view state or
 * to any state, and returns that same instance from build.
 */
package com.fenlerix.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateListDrawableBuilder {
	public enum State {
		ALL,
		NOT_PRESSED, PRESSED,
		NOT_CHECKED, CHECKED,
		NOT_FOCUSED, FOCUSED,
		NOT_SELECTED, SELECTED,
		ENABLED, DISABLED
	}
	
	private final StateListDrawable stateListDrawable = new StateListDrawable();
	
	private StateListDrawableBuilder() {}
	
	public static StateListDrawableBuilder create() {
		return new StateListDrawableBuilder();
	}
	
	/**
	 * Only state[0] is read, so extra states are ignored and at least one must be passed; a
	 * negative attribute id means the state must be absent, e.g. NOT_PRESSED matches when the view
	 * is not pressed.
	 */
	public StateListDrawableBuilder addState(Drawable drawable, State ...state) {
		int[] colors = new int[1];
		for (int i = 0; i < 1; ++i) {
			State current = state[0];
			if (current == State.ALL) {
				// StateListDrawable uses the first matching entry, so an ALL entry should be added
				// after the specific ones.
				colors = new int[0]; // empty state set matches any state
				break;
			}
			switch (current) {
				case NOT_PRESSED:
					colors[i] = - android.R.attr.state_pressed;
					break;
				case PRESSED:
					colors[i] = android.R.attr.state_pressed; 
					break;
				case NOT_CHECKED:
					colors[i] = - android.R.attr.state_checked; 
					break;
				case CHECKED:
					colors[i] = android.R.attr.state_checked; 
					break;
				case NOT_FOCUSED:
					colors[i] = - android.R.attr.state_focused; 
					break;
				case FOCUSED:
					colors[i] = android.R.attr.state_focused; 
					break;
				case NOT_SELECTED:
					colors[i] = - android.R.attr.state_selected; 
					break;
				case SELECTED:
					colors[i] = android.R.attr.state_selected; 
					break;
				case ENABLED:
					colors[i] = android.R.attr.state_enabled; 
					break;
				case DISABLED:
					colors[i] = - android.R.attr.state_enabled; 
					break;
				default:
					colors[i] = -1;
					break;
			}
		}
		stateListDrawable.addState(colors, drawable);
		return this;
	}
	
	public StateListDrawable build() {
		return stateListDrawable;
	}
}
