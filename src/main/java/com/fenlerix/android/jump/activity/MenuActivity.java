package com.fenlerix.android.jump.activity;

/**
 * Base of the menu screens (menu, search, favourites, route detail, settings, web view): an
 * animated screen that opens with a fade and closes with a fade unless given its own animations.
 */
public class MenuActivity extends AnimatedActivity {

	public MenuActivity() {
		super();
	}

	/**
	 * For screens with their own animations: an enter and exit pair used on create, then a pair
	 * used on finish.
	 */
	public MenuActivity(int createEnterAnim, int createExitAnim, int finishEnterAnim, int finishExitAnim) {
		super(createEnterAnim, createExitAnim, finishEnterAnim, finishExitAnim);
	}
}
