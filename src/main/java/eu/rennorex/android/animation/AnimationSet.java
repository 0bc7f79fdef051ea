/*
 * Lets an animation set carry several animation listeners: it registers itself as the single
 * platform listener and forwards each start, repeat and end event to every added listener, in the
 * order they were added.
 */
package eu.rennorex.android.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener {

	public AnimationSet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	List<AnimationListener> listeners = new ArrayList<AnimationListener>();
	@Override
	public void setAnimationListener(AnimationListener listener) {
		// Null clears all listeners and unregisters this set, so a later non-null listener
		// registers the set again.
		if(listener == null) {
			super.setAnimationListener(null);
			listeners.clear();
		} else {
			// The set registers itself only for the first listener. A listener added twice
			// receives each event twice.
			if(listeners.size() == 0) {
				super.setAnimationListener(this);
			}
			listeners.add(listener);
		}
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		for(AnimationListener lst : listeners)  {
			lst.onAnimationEnd(animation);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		for(AnimationListener lst: listeners)  {
			lst.onAnimationRepeat(animation);
		}
	}
	@Override
	public void onAnimationStart(Animation animation) {
		for(AnimationListener lst: listeners)  {
			lst.onAnimationStart(animation);
		}
	}
}
