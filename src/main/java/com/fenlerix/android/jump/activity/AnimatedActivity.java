/*
 * Applies custom window transitions to an activity. Opening uses a fade-in and closing uses a
 * fade-out, unless the four-argument constructor supplies other animation resources.
 */
package com.fenlerix.android.jump.activity;

import android.os.Bundle;

import com.fenlerix.android.app.jump.R;

public class AnimatedActivity extends JumpActivity {
	
	private int createEnterAnim = R.anim.fadein;
	private int createExitAnim = R.anim.no_anim;
	private int finishEnterAnim = R.anim.no_anim;
	private int finishExitAnim = R.anim.fadeout;
	
	public AnimatedActivity() {
		super();
	}
	
	public AnimatedActivity(int createEnterAnim, int createExitAnim, int finishEnterAnim, int finishExitAnim) {
		super();
		this.createEnterAnim = createEnterAnim;
		this.createExitAnim = createExitAnim;
		this.finishEnterAnim = finishEnterAnim;
		this.finishExitAnim = finishExitAnim;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(createEnterAnim, createExitAnim);
	}

	@Override
	public void finish() {
		super.finish();
		// This runs right after super.finish(), so these animations replace the default closing
		// transition.
		overridePendingTransition(finishEnterAnim, finishExitAnim);
	}
}
